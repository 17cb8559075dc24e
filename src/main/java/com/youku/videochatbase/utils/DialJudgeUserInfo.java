/*
 * Works out who a dialed number belongs to and who is in an RTC room, delivering results through
 * callbacks. checkRequestUserIdValid tries the local contact list first and falls back to an MTop
 * token request only when no contact with an id matches the phone number. requestRoomUser fetches
 * a room's member list. Every branch of both methods, including error callbacks and parse
 * failures, ends by handing a result to the callback.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatsdk.apiData.ApiData;
import com.youku.videochatsdk.bean.RTCAuthInfo;
import com.youku.videochatsdk.bean.RoomUserList;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 校验号码等身份信息
 */
public class DialJudgeUserInfo {
    public static String TAG = "DialJudgeUserInfo";
    //接口回调
    public interface UserInfo {
        void OnUserInfo(ContactRecord contactRecord);
    }
    /**
     * A null listener is tolerated; the record is passed as it is, whether or not it was filled
     * in.
     */
    private static void sendUserInfo(ContactRecord contactRecord, UserInfo userInfo) {
        if (userInfo != null) {
            userInfo.OnUserInfo(contactRecord);
        }
    }

    /**
     * 判断拨打电话号码有效性
     */
    public static void checkRequestUserIdValid(final ContactRecord dialRecord,final UserInfo userInfo) {
        if (dialRecord == null) {
            sendUserInfo(dialRecord, userInfo);
            return;
        }
        // A local contact counts only if it has a non-empty id; a phone match without an id still
        // goes to the server.
        ContactRecord contactInfo = ContactManager.getInstance().getContactInfoByPhone(dialRecord.phoneNo);
        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.id)) {
            VCLog.d(TAG, "checkUserIdValid from contact record.id : " + contactInfo.id);
            DialUtils.addContactRecordToDialRecord(dialRecord, contactInfo);
            sendUserInfo(dialRecord, userInfo);
            return;
        }
        VCLog.d(TAG, "checkUserIdValid from server");
        MtopRequest mMtopRequest = new MtopRequest();
        mMtopRequest.setApiName("mtop.youku.tvvideocall.rtc.room.token");
        mMtopRequest.setVersion("1.0");
        // The request carries an empty first argument and the dialed phone number; the reply's
        // data is read as a list of invited users with phone and id.
        mMtopRequest.setData(ApiData.getTokenData("",dialRecord.phoneNo));
        MTopSDK.startRequest(mMtopRequest, new MTopSDK.OnMTopCallbackListener() {
            @Override
            public void onSuccess(MtopResponse response) {
                if (response == null) {
                    sendUserInfo(dialRecord, userInfo);
                    return;
                }
                String ret = response.getRetCode();
                String responseJson;
                // Uses the raw body bytes when present, otherwise the response's toString text;
                // either one then goes to the JSON parser.
                if (response.getBytedata() != null) {
                    responseJson = new String(response.getBytedata());
                } else {
                    responseJson = response.toString();
                }
                try {
                // Only a retCode of exactly "SUCCESS" is parsed here, while requestRoomUser
                // accepts any letter case.
                if ("SUCCESS".equals(ret)) {
                    // A missing "data" object throws inside the try; the exception is logged and
                    // the unchanged record is still delivered below.
                    String DataString = JSON.parseObject(responseJson).getJSONObject("data").toJSONString();
                    if (!TextUtils.isEmpty(DataString)) {
                        RTCAuthInfo.RTCAuthInfo_Data data = JSON.parseObject(DataString, RTCAuthInfo.RTCAuthInfo_Data.class);
                        if (data != null && data.inviteUserBOList != null && data.inviteUserBOList.size() > 0) {
                            for (RTCAuthInfo.SubUserInfo info : data.inviteUserBOList) {
                                // Takes the first invited user whose phone equals the dialed
                                // number and whose id is non-empty. A phone match with an empty id
                                // is skipped and the search continues.
                                if (info != null && dialRecord.phoneNo.equals(info.phone)) {
                                    if (!TextUtils.isEmpty(info.id)) {
                                        VCLog.d(TAG, "checkUserIdValid info.id  : " + info.id);
                                        DialUtils.addContactRecordToUserInfo(dialRecord, info);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
                }catch (Exception e) {
                    VCLog.d(TAG, "checkUserIdValid Exception " + e.getMessage());
                }
                // Reached on every success-path outcome: match found, no match, non-success code
                // or parse failure.
                sendUserInfo(dialRecord, userInfo);
            }
            @Override
            public void onNormalError(MtopResponse response) {
                VCLog.e(TAG, "checkUserIdValid onNormalError");
                sendUserInfo(dialRecord, userInfo);
            }

            @Override
            public void onSystemError(MtopResponse response) {
                VCLog.e(TAG, "checkUserIdValid onSystemError ");
                sendUserInfo(dialRecord, userInfo);
            }
        });
    }

    /**
     * 接口回调
     */
    public interface RoomCallback {
        void roomUserCallback(ArrayList<RoomUserList.User> userList);
    }
    /**
     * Requests the room's members and calls back with an empty list on a null response, a
     * non-success code, an error callback or a parse failure.
     */
    public static void requestRoomUser(String roomId,final RoomCallback roomCallback) {
        VCLog.d(TAG, "requestRoomUser roomId : " + roomId);
        MTopSDK.getRoomList(roomId, new MTopSDK.OnMTopCallbackListener() {
            @Override
            public void onSuccess(MtopResponse response) {
                RoomUserList roomUserList = null;
                if (response == null) {
                    sendRoomCallback(null, roomCallback);
                    return;
                }
                String ret = response.getRetCode();
                String responseJson;
                if (response.getBytedata() != null) {
                    responseJson = new String(response.getBytedata());
                } else {
                    responseJson = response.toString();
                }
                VCLog.d(TAG, "requestRoomUser responseJson  : " + responseJson);
                // Case-insensitive, so "success" and "SUCCESS" are both accepted here.
                if ("SUCCESS".equalsIgnoreCase(ret)) {
                    try {
                        String DataString = JSON.parseObject(responseJson).getJSONObject("data").toJSONString();
                        if (!TextUtils.isEmpty(DataString)) {
                            roomUserList = JSON.parseObject(DataString, RoomUserList.class);
                        }
                        } catch (Exception e) {
                            VCLog.d(TAG, "requestRoomUser Exception " + e.getMessage());
                        }
                    }
                sendRoomCallback(roomUserList, roomCallback);
            }
            @Override
            public void onNormalError(MtopResponse response) {
                sendRoomCallback(null, roomCallback);
            }

            @Override
            public void onSystemError(MtopResponse response) {
                sendRoomCallback(null, roomCallback);
            }
        });
    }

    /**
     * 接口回调
     */
    private static void sendRoomCallback(RoomUserList roomUserList, RoomCallback roomCallback) {
        // Copies into a new list so the callback never receives null; a null roomUserList or a
        // null or empty result gives an empty list.
        ArrayList<RoomUserList.User> users = new ArrayList<RoomUserList.User>();
        if (roomUserList != null  && roomUserList.result != null&& roomUserList.result.size() > 0) {
            users.addAll(roomUserList.result);
        }
        if (roomCallback != null) {
            roomCallback.roomUserCallback(users);
        }
    }
}
