/*
 * Plain record with public string fields plus getters and setters, used both for contacts and for
 * dial history. It travels between components as a Parcelable, where the parcel constructor must
 * read the string fields in exactly the order writeToParcel writes them, and it is also
 * Serializable for copying. All values, dates and lengths included, are kept as text, so any
 * comparison on them is textual.
 */
package com.youku.videochatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One contact (friend list, table contact_record_cache) or one dial record (table
 * dial_record_cache). Handed between the video chat screens as a Parcelable; copied by
 * serialization (CommonUtils.deepCopy).
 */
public class ContactRecord implements Parcelable, Serializable {
    /**
     * Fixed so serialized copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public fields are read and written directly as well as through the accessors.
     */
    public String id;
    public String rtcUserId;
    public String phoneNo;
    public String nickName;
    public String userName;
    public String avatarUrl;
    public String province;
    public String city;
    public String address;
    public String phoneDate;
    public String dialOut;
    public String dialStatus;
    public String dialDate;
    public String dialLength;
    public String ytid;
    public String count;
    /**
     * Only the exact text "1" marks a group record; any other value, null included, does not.
     */
    public String multi;
    public String reserve1;
    public String reserve2;
    public String reserve3;
    /** "1" marks the signed-in user's own record in the contact list. */
    public String mySelfMobile;
    /** The contact answers on a TV (known once the call is set up). */
    public boolean isOTTDevice;

    /**
     * Leaves every field null and isOTTDevice false.
     */
    public ContactRecord() {
    }

    /**
     * Sets only phoneNo; everything else stays null.
     */
    public ContactRecord(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * Sets the six listed fields; the dial fields stay null.
     */
    public ContactRecord(String id, String phoneNo, String nickName, String avatarUrl, String province, String city) {
        this.id = id;
        this.phoneNo = phoneNo;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.province = province;
        this.city = city;
    }

    /**
     * Reads the 21 strings in writeToParcel's order; adding a field means adding it at the same
     * position in both, or every later field shifts.
     */
    protected ContactRecord(Parcel in) {
        id = in.readString();
        rtcUserId = in.readString();
        phoneNo = in.readString();
        nickName = in.readString();
        userName = in.readString();
        avatarUrl = in.readString();
        province = in.readString();
        city = in.readString();
        address = in.readString();
        phoneDate = in.readString();
        dialOut = in.readString();
        dialStatus = in.readString();
        dialDate = in.readString();
        dialLength = in.readString();
        ytid = in.readString();
        count = in.readString();
        multi = in.readString();
        reserve1 = in.readString();
        reserve2 = in.readString();
        reserve3 = in.readString();
        mySelfMobile = in.readString();
    }

    /**
     * Null fields are written as they are; Parcel writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(rtcUserId);
        dest.writeString(phoneNo);
        dest.writeString(nickName);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(phoneDate);
        dest.writeString(dialOut);
        dest.writeString(dialStatus);
        dest.writeString(dialDate);
        dest.writeString(dialLength);
        dest.writeString(ytid);
        dest.writeString(count);
        dest.writeString(multi);
        dest.writeString(reserve1);
        dest.writeString(reserve2);
        dest.writeString(reserve3);
        dest.writeString(mySelfMobile);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework finds this static CREATOR field by name to rebuild records and
     * arrays of them.
     */
    public static final Creator<ContactRecord> CREATOR = new Creator<ContactRecord>() {
        @Override
        public ContactRecord createFromParcel(Parcel in) {
            return new ContactRecord(in);
        }

        @Override
        public ContactRecord[] newArray(int size) {
            return new ContactRecord[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRtcUserId() { return rtcUserId; }
    public void setRtcUserId(String rtcUserId) { this.rtcUserId = rtcUserId; }
    public String getPhoneNo() { return phoneNo; }
    public void setPhoneNo(String phoneNo) { this.phoneNo = phoneNo; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    /**
     * The dial fields, address and phoneDate have setters only; read them through the public
     * fields.
     */
    public void setAddress(String address) { this.address = address; }
    public void setPhoneDate(String phoneDate) { this.phoneDate = phoneDate; }
    public void setDialOut(String dialOut) { this.dialOut = dialOut; }
    public void setDialStatus(String dialStatus) { this.dialStatus = dialStatus; }
    public void setDialDate(String dialDate) { this.dialDate = dialDate; }
    public void setDialLength(String dialLength) { this.dialLength = dialLength; }
    public String getMySelfMobile() { return mySelfMobile; }
    public void setMySelfMobile(String mySelfMobile) { this.mySelfMobile = mySelfMobile; }

    /** A group call record (multi "1"). */
    public boolean checkMultiRecord() {
        // Constant first, so a null multi gives false without a null check.
        return "1".equals(multi);
    }

    @Override
    public String toString() {
        // Lists only identity and dial fields; userName, avatar and location are left out.
        return "ContactRecord{id=" + id + ", rtcUserId=" + rtcUserId + ", phoneNo=" + phoneNo + ", nickName=" + nickName
                + ", dialOut=" + dialOut + ", dialStatus=" + dialStatus + ", dialDate=" + dialDate + ", multi=" + multi + "}";
    }
}
