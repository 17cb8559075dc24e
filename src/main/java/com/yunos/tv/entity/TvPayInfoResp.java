/*
 * Holds a programme's pay flags and two purchase lists kept as raw JSON text. It is built from a
 * JSONObject and moved between components as a Parcel. The Parcel holds the two booleans as ints
 * 1/0, then the two strings, and the Parcel constructor reads them back in that order.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The pay state of a programme: whether it is paid and bought, and the purchase buttons and hints
 * (as JSON array text).
 */
public class TvPayInfoResp implements Parcelable {
    public boolean isPay;
    public boolean isPurchased;
    public String playerRightList;
    public String playerBarList;

    public TvPayInfoResp(JSONObject json) {
        // A null object leaves the flags false and the list texts null, while an object with
        // missing keys gives empty texts.
        if (json != null) {
            isPay = json.optBoolean("isPay", false);
            isPurchased = json.optBoolean("isPurchased", false);
            // optString turns an array value into its JSON text, so [{"buyType":1}] is stored as
            // that string, ready to be parsed later.
            playerRightList = json.optString("playerRightList", "");
            playerBarList = json.optString("playerBarList", "");
        }
    }

    protected TvPayInfoResp(Parcel in) {
        isPay = in.readInt() != 0;
        isPurchased = in.readInt() != 0;
        playerRightList = in.readString();
        playerBarList = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isPay ? 1 : 0);
        dest.writeInt(isPurchased ? 1 : 0);
        dest.writeString(playerRightList);
        dest.writeString(playerBarList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TvPayInfoResp> CREATOR = new Creator<TvPayInfoResp>() {
        @Override
        public TvPayInfoResp createFromParcel(Parcel in) {
            return new TvPayInfoResp(in);
        }

        @Override
        public TvPayInfoResp[] newArray(int size) {
            return new TvPayInfoResp[size];
        }
    };
}
