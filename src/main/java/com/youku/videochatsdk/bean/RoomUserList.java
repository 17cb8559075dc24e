/*
 * Describes a room member list. result holds User entries, and each User has public string fields
 * for its record id, room, user and RTC ids, contact and device details, and creation and
 * modification times.
 */
package com.youku.videochatsdk.bean;

import java.util.ArrayList;

public class RoomUserList {
    public ArrayList<User> result;

    public static class User {
        public String id;
        public String roomId;
        public String userId;
        public String rtcUid;
        public String phone;
        public String avatar;
        public String username;
        public String device;
        public String utdid;
        public String gmtCreate;
        public String gmtModified;

        @Override
        public String toString() {
            // Leaves out utdid, gmtCreate and gmtModified. Null fields print as "null".
            return "User id:" + id
                    + ",roomId:" + roomId
                    + ",userId:" + userId
                    + ",rtcUid:" + rtcUid
                    + ",phone:" + phone
                    + ",avatar:" + avatar
                    + ",username:" + username
                    + ",device:" + device
                    ;
        }
    }
}
