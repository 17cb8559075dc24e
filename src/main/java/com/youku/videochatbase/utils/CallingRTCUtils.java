/*
 * Converts between RTC user ids and plain user ids, and serializes contact records into a JSON
 * array string. An RTC id is recognized by containing an underscore, and the plain user id is the
 * part before the first underscore.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatsdk.bean.RemoteUserBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallingRTCUtils {

    /**
     * True only for a non-empty id containing at least one underscore, so "123_tv" qualifies and
     * "123" does not.
     */
    public static boolean checkIsRTCUserId(String rtcUserId) {
        return !TextUtils.isEmpty(rtcUserId)&&rtcUserId.contains("_");
    }
    /**
     * Uses the same test as checkIsRTCUserId and cuts at the first underscore, so "123_tv_2"
     * becomes "123". Null, empty or underscore-free input is returned unchanged.
     */
    public static String callingConvertRTCUserIdToUid(String rtcUserId) {
        String userID = rtcUserId;
        if (!TextUtils.isEmpty(rtcUserId)&&rtcUserId.contains("_")) {// 判断是不是rtc的id
           userID = rtcUserId.substring(0,rtcUserId.indexOf("_"));
           return userID;
        }
        return userID;
    }
    public static void checkRtcUserIdWidthUseid(String rtcUserId,RemoteUserBean remoteUser){

    }
    public static void checkUserIdWithRtcUserId(RemoteUserBean remoteUser1,RemoteUserBean remoteUser2){

    }
    public static void checkUserIdWithRtcUserId(String rtcUserId1,String rtcUserId2){

    }
    public static void checkUserIdWithRtcUserId(String remoteUserId,RemoteUserBean remoteUser){

    }

    /**
     * Builds one JSON object per record in list order, with the record's id written under the key
     * "userId". A null or empty list yields "".
     */
    public static String convertRecordInfo(ArrayList<ContactRecord> records){

        if (records != null && records.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                for(int i = 0;i < records.size();i++){
                    ContactRecord record = records.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("phoneNo",record.phoneNo);
                    jsonObject.put("dialStatus",record.dialStatus);
                    jsonObject.put("dialLength",record.dialLength);
                    jsonObject.put("dialDate",record.dialDate);
                    jsonObject.put("dialOut",record.dialOut);
                    jsonObject.put("userId",record.id);
                    jsonObject.put("nickName",record.nickName);
                    jsonArray.put(i, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a JSONException stopped the loop, the objects added before it are still
            // serialized here.
            return jsonArray.toString();
        }else{
            return "";
        }
    }
}
