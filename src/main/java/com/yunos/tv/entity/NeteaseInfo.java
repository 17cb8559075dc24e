/*
 * Carries a signature and a video id, read from a Gson JsonReader stream or an Android Parcel. The
 * constructor is private, so instances come from readFromReader or the Parcel Creator. Both Parcel
 * sides use the same order: signature, then videoId.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;

public class NeteaseInfo implements Serializable, Parcelable {
    public String signature;
    public String videoId;

    public static final Parcelable.Creator<NeteaseInfo> CREATOR = new Parcelable.Creator<NeteaseInfo>() {

        @Override
        public NeteaseInfo[] newArray(int size) {
            return new NeteaseInfo[size];
        }

        @Override
        public NeteaseInfo createFromParcel(Parcel source) {
            return new NeteaseInfo(source);
        }
    };

    private NeteaseInfo() {

    }

    /**
     * Keys other than signature and videoId are skipped; a key that never appears leaves its field
     * null.
     */
    public static NeteaseInfo readFromReader(JsonReader reader) throws IOException {
        NeteaseInfo model = new NeteaseInfo();
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "signature":
                    model.signature = reader.nextString();
                    break;
                case "videoId":
                    model.videoId = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return model;
    }

    /**
     * A null string written by writeString reads back as null here, so unset fields stay unset.
     */
    protected NeteaseInfo(Parcel in) {
        signature = in.readString();
        videoId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signature);
        dest.writeString(videoId);
    }
}
