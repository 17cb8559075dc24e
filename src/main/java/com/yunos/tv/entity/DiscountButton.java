/*
 * Holds the two picture URLs of a discount button and moves them between org.json, a Gson
 * JsonReader stream and an Android Parcel. Every one of these paths fills or carries only picUrl
 * and picUrlBig; subTitle and title are declared but none of the paths here set them.
 * writeToParcel and the CREATOR must keep the same field order.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 特惠按钮
 */
public class DiscountButton implements Parcelable, Serializable {
    public String   picUrl      ;   // string picUrl 	 	图片url
    public String   picUrlBig   ;   // string picUrlBig	 	大图url
    public String   subTitle    ;   // string subTitle 	副标题
    public String   title;          // string title 	 	标题

    /**
     * Reads the two strings back in the order writeToParcel wrote them: picUrl first, then
     * picUrlBig.
     */
    public static final Parcelable.Creator<DiscountButton> CREATOR = new Parcelable.Creator<DiscountButton>() {
        public DiscountButton createFromParcel(Parcel source) {
            DiscountButton si = new DiscountButton();
            si.picUrl = source.readString();
            si.picUrlBig = source.readString();
            return si;

        }

        public DiscountButton[] newArray(int size) {
            return new DiscountButton[size];
        }
    };

    public DiscountButton() {

    }

    /**
     * optString gives an empty string for a missing key, so an absent URL ends up as "" here
     * rather than null.
     */
    public DiscountButton(JSONObject obj) {
        picUrl = obj.optString("picUrl");
        picUrlBig = obj.optString("picUrlBig");
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(picUrlBig);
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
     * Expects the reader to be at the start of an object; any key other than picUrl or picUrlBig
     * is skipped, so extra fields in the payload do no harm.
     */
    public static DiscountButton readFromReader(JsonReader reader) throws IOException {
        DiscountButton model = new DiscountButton();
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
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return model;
    }
}
