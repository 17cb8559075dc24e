/*
 * Holds an episode's external video id and web address, and moves them three ways: built from
 * streamed JSON by readFromReader, written to and read from a Parcel, and through Java
 * serialization. The Parcel order is extVideoStrId then webUrl in both writeToParcel and the
 * Parcel constructor, so a new field must go in at the same place in both.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Serializable;

/**
 * Where an episode plays: its external video id and web page.
 */
public class PlayInfo implements Parcelable, Serializable {
    public String extVideoStrId;
    public String webUrl;

    public PlayInfo() {
    }

    protected PlayInfo(Parcel in) {
        extVideoStrId = in.readString();
        webUrl = in.readString();
    }

    /** Reads one play-info object; null for a JSON null. */
    public static PlayInfo readFromReader(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        PlayInfo info = new PlayInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed and the field is left null, so nextString never meets a null
            // token, which would make it throw.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if ("extVideoStrId".equals(name)) {
                info.extVideoStrId = reader.nextString();
            } else if ("webUrl".equals(name)) {
                info.webUrl = reader.nextString();
            } else {
                // Unknown names are skipped together with their whole value, nested or not, so
                // extra server keys don't break reading.
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extVideoStrId);
        dest.writeString(webUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel in) {
            return new PlayInfo(in);
        }

        @Override
        public PlayInfo[] newArray(int size) {
            return new PlayInfo[size];
        }
    };
}
