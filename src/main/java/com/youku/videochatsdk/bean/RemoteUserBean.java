/*
 * Holds the mutable state of one chat participant. This covers the app user id and the id reported
 * by RTC callbacks, profile data (phone, name, avatar), the view and canvas used to render video,
 * and local, chat, camera and mute flags. Both constructors set the flags to false, type to 0 and
 * currentTime to the creation moment. copyValue makes one bean take over every field of another.
 */
package com.youku.videochatsdk.bean;

import com.alivc.rtc.AliRtcEngine;

import org.webrtc.sdk.SophonSurfaceView;

public class RemoteUserBean {
    public SophonSurfaceView mCameraSurface;
    public String mUserId;
    public String rtcUserId;//rtc回调中的userId
    public String mPhone;
    public String mUserName;
    public String avatarUrl;
    public boolean isLocal;
    public boolean startChat;
    public boolean cameraClose;
    public boolean mute;
    /**
     * Holds epoch milliseconds as a decimal string, taken from System.currentTimeMillis when the
     * bean is built, unless setCurrentTime replaces it.
     */
    public String currentTime;

    /**
     * Both fields are reachable only through their accessors and copyValue. type starts at 0, and
     * text stays null until set.
     */
    private int type;
    private String text;

    public AliRtcEngine.AliVideoCanvas canvas;

    /**
     * Only the two ids are taken from the arguments. Phone, name, avatar, text, surface and canvas
     * stay null.
     */
    public RemoteUserBean(String mUserId,String mRtcUserId) {
        this.mUserId = mUserId;
        this.rtcUserId = mRtcUserId;
        this.type = 0;
        this.isLocal = false;
        this.startChat = false;
        this.cameraClose = false;
        this.mute = false;
        this.currentTime = String.valueOf(System.currentTimeMillis());

    }

    /**
     * The ids are set to empty strings rather than null, so code that reads them directly gets ""
     * from this constructor.
     */
    public RemoteUserBean() {
        this.type = 0;
        this.mUserId = "";
        this.rtcUserId = "";
        this.isLocal = false;
        this.startChat = false;
        this.cameraClose = false;
        this.mute = false;
        this.currentTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        // Leaves out avatarUrl, type, text, the surface and the canvas. Null fields print as
        // "null".
        return "mUserId:" + mUserId + " ,rtcUserId:" + rtcUserId + " ,mPhone:" + mPhone + " ,mUserName:" + mUserName + " ,isLocal:" + isLocal + " ,startChat:" + startChat + " ,cameraClose:" + cameraClose +" ,mute:" + mute +" ,currentTime:" + currentTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }



    public boolean isCameraClose() {
        return cameraClose;
    }

    public void setCameraClose(boolean cameraClose) {
        this.cameraClose = cameraClose;
    }

    public boolean isStartChat() {
        return startChat;
    }

    public void setStartChat(boolean startChat) {
        this.startChat = startChat;
    }

    public String getRtcUserId() {
        return rtcUserId;
    }

    public void setRtcUserId(String rtcUserId) {
        this.rtcUserId = rtcUserId;
    }

    public SophonSurfaceView getmCameraSurface() {
        return mCameraSurface;
    }

    public void setmCameraSurface(SophonSurfaceView mCameraSurface) {
        this.mCameraSurface = mCameraSurface;
    }

    public AliRtcEngine.AliVideoCanvas getCanvas() {
        return canvas;
    }

    public void setCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        this.canvas = canvas;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Does nothing if either bean is null. Otherwise it assigns all fourteen fields, so dest
     * becomes field-for-field equal to src. References are copied, not duplicated, so afterwards
     * both beans share the same surface and canvas objects.
     */
    public static void copyValue(RemoteUserBean src,RemoteUserBean dest){
        if(dest == null || src == null)
            return;
        dest.mCameraSurface = src.mCameraSurface;
        dest.cameraClose = src.cameraClose;
        dest.mUserId = src.mUserId;
        dest.isLocal = src.isLocal;
        dest.text = src.text;
        dest.mute = src.mute;
        dest.canvas = src.canvas;
        dest.avatarUrl = src.avatarUrl;
        dest.mUserName = src.mUserName;
        dest.type = src.type;
        dest.mPhone = src.mPhone;
        dest.startChat = src.startChat;
        dest.currentTime = src.currentTime;
        dest.rtcUserId = src.rtcUserId;
    }
}
