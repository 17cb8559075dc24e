/*
 * Builds the JSON request bodies for device, token, invite, friend, room and logout calls by
 * formatting arguments into fixed templates with String.format. Each argument is inserted verbatim
 * between quotes with no escaping, so a null argument appears as the text null. Most bodies use
 * the fixed ottPid "OTT_DEFAULT", while the friend calls take ottPid from the caller.
 */
package com.youku.videochatsdk.apiData;

import com.youku.videochatsdk.utils.AliRtcConstants;
import com.youku.videochatsdk.utils.VCSystemProUtils;

public class ApiData {

    /**
     * Apart from the three arguments, the appkey and ottPid come from AliRtcConstants, and a uuid
     * is obtained from VCSystemProUtils on every call.
     */
    public static String getUpdateDeviceInfoData(String stoken, String deviceType, String  utdid) {
        return String.format("{\"stoken\":\"%s\",\"device\":\"%s\",\"utdid\":\"%s\",\"appkey\":\"%s\",\"ottPid\":\"%s\",\"uuid\":\"%s\"}",stoken,deviceType,utdid, AliRtcConstants.mAppkey,AliRtcConstants.OTTPID, VCSystemProUtils.getUUID());
    }

    public static String getTokenData(String roomId,String userIdList) {
        // A null or empty roomId requests a token for the given user list. Otherwise the room id
        // is sent and userIdList is ignored. For example, ("r1", "x") gives
        // {"roomType":"2","roomId":"r1","ottPid":"OTT_DEFAULT"}.
        if (roomId == null || roomId.equalsIgnoreCase(""))
            return String.format("{\"roomType\":\"%s\", \"toPhoneList\":\"%s\",\"ottPid\":\"%s\"}", "2", userIdList, "OTT_DEFAULT");
        else
            return String.format("{\"roomType\":\"%s\",\"roomId\":\"%s\",\"ottPid\":\"%s\"}", "2", roomId, "OTT_DEFAULT");
    }

    /**
     * The invite body puts the recipients under "toPhoneList". The other notify bodies below use
     * "toUserIdList".
     */
    public static String getInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toPhoneList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "invite");
    }
    /**
     * The agree, reject, busy, uninvite, cancel and timeout bodies share one layout and differ
     * only in their notifyMsgType value.
     */
    public static String getAgreeInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "agree_invite");
    }
    public static String getRejectInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "reject_invite");
    }
    public static String getBusyInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "busy_invite");
    }
    public static String getUnInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "uninvite");
    }
    public static String getCancelInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "cancel_invite");
    }

    /**
     * Carries no recipient list, only the room id and the "room_destroy" type.
     */
    public static String getRoomDestroyData(String roomId) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId, "room_destroy");
    }

    public static String getTimeoutUnInviteData(String roomId,String userIdList) {
        return String.format("{\"ottPid\":\"%s\",\"roomId\":\"%s\",\"toUserIdList\":\"%s\",\"notifyMsgType\":\"%s\"}", "OTT_DEFAULT",roomId,userIdList, "timeout_uninvite");
    }


    /**
     * The friend request bodies take ottPid as an argument instead of using "OTT_DEFAULT".
     */
    public static String getAddFreindsData(String token,String phoneNumber,String remarkName,String ottPid) {
        return String.format("{\"phone\":\"%s\",  \"stoken\":\"%s\", \"remarkFriendName\":\"%s\",  \"ottPid\":\"%s\"}",phoneNumber ,token ,remarkName, ottPid);
    }
    public static String getFreindsListData(String token,String ottPid) {
        return String.format("{\"stoken\":\"%s\", \"ottPid\":\"%s\"}",token, ottPid);
    }

    public static String getRemoveFriendData(String token,String phoneNumber,String ottPid) {
        return String.format("{\"stoken\":\"%s\", \"phone\":\"%s\", \"ottPid\":\"%s\"}", token, phoneNumber, ottPid);
    }

    public static String getRoomMembers(String roomId) {
        return String.format("{\"roomId\":\"%s\",\"ottPid\":\"%s\"}",roomId,"OTT_DEFAULT");
    }

    public static String getRoomHistoryList(String ottToken) {
        return String.format("{\"ottToken\":\"%s\"}",ottToken );
    }

    /**
     * Has no arguments and always yields the same text, with the key written in lower case as
     * "ottpid" and the device fixed to "OTT_TV".
     */
    public static String getDeviceLogout() {
        return String.format("{\"ottpid\":\"%s\",\"device\":\"%s\"}","OTT_DEFAULT", "OTT_TV");
    }
}
