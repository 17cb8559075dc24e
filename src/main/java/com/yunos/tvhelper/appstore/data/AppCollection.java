/*
 * Holds one app category's code, display name and three image strings, and travels between
 * components as a Parcelable, as AppCategoryFragment does through its arguments Bundle. isValid
 * accepts it only when catCode and name both pass StrUtil.isValidStr.
 */
package com.yunos.tvhelper.appstore.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class AppCollection implements Parcelable {
    private String tag() {
        return LogEx.tag(this);
    }

    public String catCode;
    public String name;
    public String icon;
    public String iconFocus;
    public String background;

    /**
     * Checks catCode before name, so when both fail only the catCode error is logged; icon,
     * iconFocus and background are never checked.
     */
    public boolean isValid() {
        boolean bSucc = false;
        if (!StrUtil.isValidStr(this.catCode)) {
            LogEx.e(tag(), "empty catCode");
        } else if (!StrUtil.isValidStr(this.name)) {
            LogEx.e(tag(), "empty name");
                 } else {
                bSucc = true;
            }
        return bSucc;
    }

    public AppCollection() {
    }

    private AppCollection(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel exactly, because Parcel strings are read
        // back by position; reordering or adding a field on only one side shifts every later value
        // into the wrong field.
        dest.writeString(this.catCode);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.iconFocus);
        dest.writeString(this.background);
    }

    private void readFromParcel(Parcel in) {
        this.catCode = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.iconFocus = in.readString();
        this.background = in.readString();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel; each one goes
     * through the private constructor and readFromParcel.
     */
    public static final Creator<AppCollection> CREATOR = new Creator<AppCollection>() {
        @Override
        public AppCollection createFromParcel(Parcel in) {
            return new AppCollection(in);
        }

        @Override
        public AppCollection[] newArray(int size) {
            return new AppCollection[size];
        }
    };

}
