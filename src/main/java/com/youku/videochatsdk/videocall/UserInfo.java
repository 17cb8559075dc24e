/*
 * Holds the local user's call session: identity and room strings, two audio flags, and an int call
 * state. The state is meant to be one of the three constants below. The is* helpers compare
 * against those constants, and clear() returns everything to its reset value. There is no
 * synchronization, so shared instances rely on their callers for thread safety.
 */
package com.youku.videochatsdk.videocall;

public class UserInfo {


    private String mRTCUserId = "";     // 本端用户ID
    private String mUserUtdid = "";     // 本端用户设备ID
    private String mUserName;           // 本端用户昵称
    private String mPhone;
    private String mRoomId;
    private String mOttToken;

    // 是否开启本端音频采集
    private boolean mIsAudioCapture = true;
    // 是否开启本端音频播放
    private boolean mIsAudioPlay = true;

    /**
     * Starts idle. setmCurrentState accepts any int, not only the three constants.
     */
    private int mCurrentState = STATE_IDLE;
    public final static int STATE_IDLE = 0;
    public final static int RING_PLAYING = 1;
    public final static int VIDEO_CHATING = 2;

    public int getmCurrentState() {
        return mCurrentState;
    }

    public void setmCurrentState(int mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    public boolean isUserRingPlaying() {
        return mCurrentState == RING_PLAYING;
    }

    public boolean isUserVideoChating(){
        return mCurrentState == VIDEO_CHATING;
    }

    /**
     * True for any value other than STATE_IDLE. For example, a state of 5 counts as busy while
     * isUserRingPlaying and isUserVideoChating both return false.
     */
    public boolean isBusy() {
        return mCurrentState != STATE_IDLE;
    }

    public boolean isUserIdel() {
        return mCurrentState == STATE_IDLE;
    }

    public String getmRTCUserId() {
        return mRTCUserId;
    }

    public void setmRTCUserId(String mRTCUserId) {
        this.mRTCUserId = mRTCUserId;
    }

    public String getmUserUtdid() {
        return mUserUtdid;
    }

    public void setmUserUtdid(String mUserUtdid) {
        this.mUserUtdid = mUserUtdid;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }


    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }


    public String getmRoomId() {
        return mRoomId;
    }

    public void setmRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
    }


    public String getmOttToken() {
        return mOttToken;
    }

    public void setmOttToken(String mOttToken) {
        this.mOttToken = mOttToken;
    }

    public boolean ismIsAudioCapture() {
        return mIsAudioCapture;
    }

    public void setmIsAudioCapture(boolean mIsAudioCapture) {
        this.mIsAudioCapture = mIsAudioCapture;
    }

    public boolean ismIsAudioPlay() {
        return mIsAudioPlay;
    }

    public void setmIsAudioPlay(boolean mIsAudioPlay) {
        this.mIsAudioPlay = mIsAudioPlay;
    }

    /**
     * Resets the strings to "" rather than to their initial null, so after clear() getmUserName,
     * getmPhone and the other getters return "" instead of null. Both audio flags go back to true
     * and the state to idle.
     */
    public void clear(){
        this.mRTCUserId = "";
        this.mUserUtdid = "";
        this.mUserName = "";
        this.mPhone = "";
        this.mRoomId = "";
        this.mOttToken = "";
        this.mIsAudioCapture = true;
        this.mIsAudioPlay = true;
        this.mCurrentState = STATE_IDLE;
    }

}
