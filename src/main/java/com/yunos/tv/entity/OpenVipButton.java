/*
 * Holds the two picture URLs, subtitle and title of a button, filled from an org.json object, a
 * Gson JsonReader stream, two URL arguments or an Android Parcel. All four fields go through the
 * Parcel in the order picUrl, picUrlBig, subTitle, title, on both the write side and the read
 * side.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开通会员按钮
 */
public class OpenVipButton implements Parcelable, Serializable {
    public String   picUrl      ;   // string picUrl 	 	图片url
    public String   picUrlBig   ;   // string picUrlBig	 	大图url
    public String   subTitle    ;   // string subTitle 	副标题
    public String   title;          // string title 	 	标题

    /**
     * Builds through the no-argument constructor and assigns fields in writeToParcel order;
     * inserting a field on one side only would shift every later string.
     */
    public static final Parcelable.Creator<OpenVipButton> CREATOR = new Parcelable.Creator<OpenVipButton>() {
        public OpenVipButton createFromParcel(Parcel source) {
            OpenVipButton si = new OpenVipButton();
            si.picUrl = source.readString();
            si.picUrlBig = source.readString();
            si.subTitle = source.readString();
            si.title = source.readString();

            return si;

        }

        public OpenVipButton[] newArray(int size) {
            return new OpenVipButton[size];
        }
    };

    /**
     * Sets only the picture URLs; subTitle and title stay null.
     */
    public OpenVipButton(String picurl, String picurlbig) {
        picUrl = picurl;
        picUrlBig = picurlbig;
    }

    public OpenVipButton() {

    }

    /**
     * optString turns each missing key into an empty string, so none of the four fields is null
     * afterwards.
     */
    public OpenVipButton(JSONObject obj) {
        picUrl = obj.optString("picUrl");
        picUrlBig = obj.optString("picUrlBig");
        subTitle = obj.optString("subTitle");
        title = obj.optString("title");
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(picUrlBig);
        dest.writeString(subTitle);
        dest.writeString(title);
    }

    private int StringToInt(String number) {
        int num = 0;
        try {
            num = Integer.valueOf(number);
        } catch (Exception e) {
        }
        return num;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Known keys must hold strings or numbers, because JsonReader.nextString rejects other tokens;
     * unknown keys are skipped, and absent ones leave their field null.
     */
    public static OpenVipButton readFromReader(JsonReader reader) throws IOException {
        OpenVipButton model = new OpenVipButton();
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "picUrl":
                    model.picUrl = reader.nextString();
                    break;
                case "picUrlBig":
                    model.picUrlBig = reader.nextString();
                    break;
                case "subTitle":
                    model.subTitle = reader.nextString();
                    break;
                case "title":
                    model.title = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return model;
    }

}
