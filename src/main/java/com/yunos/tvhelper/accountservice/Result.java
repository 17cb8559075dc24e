/*
 * Holds a token refresh outcome and moves it through a Parcel. writeToParcel writes the message,
 * data and status code in that order. readFromParcel, used by the Parcel constructor and by
 * CREATOR, reads them back in the same order, so a field added to one must be added to the other
 * at the same place.
 */
package com.yunos.tvhelper.accountservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a token refresh as the account service reports it: the server's message, data and
 * status code. Travels to the caller's IRemoteServiceCallback.
 */
public class Result implements Parcelable {

    private String mResultMsg;
    private String mResultData;
    /**
     * 0 until set or read from a parcel.
     */
    private int mResultStatusCode;

    public Result() {
    }

    public Result(Parcel source) {
        readFromParcel(source);
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setResultMsg(String msg) {
        mResultMsg = msg;
    }

    public String getResultData() {
        return mResultData;
    }

    public void setResultData(String data) {
        mResultData = data;
    }

    public int getResultStatusCode() {
        return mResultStatusCode;
    }

    public void setResultStatusCode(int code) {
        mResultStatusCode = code;
    }

    @Override
    public String toString() {
        // Leaves out the result data, as in "[msg: ok, status: 200]".
        return "[msg: " + mResultMsg + ", status: " + mResultStatusCode + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        mResultMsg = source.readString();
        mResultData = source.readString();
        mResultStatusCode = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResultMsg);
        dest.writeString(mResultData);
        dest.writeInt(mResultStatusCode);
    }

    /**
     * Used by the callback's Stub to rebuild a Result from the incoming parcel after its presence
     * flag.
     */
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
