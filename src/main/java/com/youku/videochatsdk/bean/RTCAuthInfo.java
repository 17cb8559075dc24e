/*
 * Holds the room token answer as fastjson fills it in ParserJsonUtils. The outer object only wraps
 * the data part, whose fields carry what joining the RTC channel needs, and the list of users
 * invited to the room.
 */
package com.youku.videochatsdk.bean;

import java.util.ArrayList;

/** The room token answer: what joining the RTC channel needs, and the users invited. */
public class RTCAuthInfo {
    /**
     * Null until ParserJsonUtils sets it. That method only returns an instance whose data is
     * already set.
     */
    public RTCAuthInfo_Data data;

    /**
     * Has public fields plus getters and setters with matching names, so fastjson can fill it
     * either way. A key missing from the answer leaves its field at the Java default: null, or 0
     * for timestamp.
     */
    public static class RTCAuthInfo_Data {
        public String appid;
        public String userid;
        public String nonce;
        public long timestamp;
        public String token;
        public String[] gslb;
        public String roomId;
        /**
         * Starts as an empty list, so an answer without this key still gives callers a list to
         * iterate.
         */
        public ArrayList<SubUserInfo> inviteUserBOList = new ArrayList<SubUserInfo>();

        public String getAppid() { return appid; }
        public void setAppid(String appid) { this.appid = appid; }
        public String getUserid() { return userid; }
        public void setUserid(String userid) { this.userid = userid; }
        public String getNonce() { return nonce; }
        public void setNonce(String nonce) { this.nonce = nonce; }
        public long getTimestamp() { return timestamp; }
        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String[] getGslb() { return gslb; }
        public void setGslb(String[] gslb) { this.gslb = gslb; }
        public String getRoomId() { return roomId; }
        public void setRoomId(String roomId) { this.roomId = roomId; }
        public ArrayList<SubUserInfo> getInviteUserBOList() { return inviteUserBOList; }
        public void setInviteUserBOList(ArrayList<SubUserInfo> list) { this.inviteUserBOList = list; }
    }

    /** One invited user. */
    public static class SubUserInfo {
        /**
         * Every field is a plain string copied from the answer; none is checked or required here.
         */
        public String id;
        public String phone;
        public String username;
        public String avatar;
        public String province;
        public String city;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getProvince() { return province; }
        public void setProvince(String province) { this.province = province; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }
}
