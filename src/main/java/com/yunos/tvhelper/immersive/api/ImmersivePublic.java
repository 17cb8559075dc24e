/*
 * Groups the public types of the immersive API: enums for player state, display mode and control
 * actions; value classes for start info, snapshots and video details; and listener and callback
 * interfaces. IImmersive is the controller that the API hands out. Callers register
 * IImmersiveAvailListener and IImmersiveNowplayingListener with it to receive availability, start,
 * exit, snapshot, danmaku-toggle and detail events, and use its send methods to control the
 * player. ImmersivePlayerSnapshot extends ImmersiveStartInfo, so every snapshot also carries the
 * identifiers of what is playing.
 */
package com.yunos.tvhelper.immersive.api;

import android.text.TextUtils;

import java.util.ArrayList;

public class ImmersivePublic {

    public enum ImmersivePlayerStat {

        STATE_ERROR(false),
        STATE_IDLE(false),
        STATE_PREPARING(true),
        STATE_PREPARED(true),
        STATE_PLAYING(true),
        STATE_PAUSED(true),
        STATE_PLAYBACK_COMPLETED(true),
        STATE_LOADING(true);

        /**
         * False only for STATE_ERROR and STATE_IDLE; every other state counts as playing.
         */
        public final boolean mIsPlaying;

        ImmersivePlayerStat(boolean bPlaying) {
            mIsPlaying = bPlaying;
        }

        public static ImmersivePlayerStat fromValue(int val) {
            // The raw value is offset by one: -1 maps to STATE_ERROR, 0 to STATE_IDLE and 6 to
            // STATE_LOADING. Values outside -1..6 throw ArrayIndexOutOfBoundsException.
            return ImmersivePlayerStat.values()[val + 1];
        }

    }

    public enum ImmersivePlayerMode {

        UNKNOWN,
        FULLSCREEN,
        NON_FULLSCREEN;

        public static ImmersivePlayerMode fromValue(int val) {
            // Same offset: -1 maps to UNKNOWN, 0 to FULLSCREEN and 1 to NON_FULLSCREEN. Any other
            // value throws ArrayIndexOutOfBoundsException.
            return ImmersivePlayerMode.values()[val + 1];
        }

    }

    public enum ImmersivePlayerAction {

        /**
         * Each value is a distinct power of two (1, 2, 4, 8), so each action occupies its own bit.
         */
        STOP(1),
        PAUSE(2),
        PLAY(4),
        SEEK(8);

        public final int mVal;

        private ImmersivePlayerAction(int v) {
            mVal = v;
        }

    }

    public static class ImmersiveStartInfo {

        /**
         * All identifiers default to empty strings rather than null.
         */
        public String mPlayerPkg = "";
        public String mProgramId = "";
        public String mSequenceId = "";
        public String mFileId = "";

        public String mYkVideoId = "";

        public String toString() {
            return "pkg: " + mPlayerPkg + ", program id: " + mProgramId + ", sequence id: " + mSequenceId + ", file id: "
                    + mFileId + ", yk video id: " + mYkVideoId;
        }

    }

    public static class ImmersivePlayerSnapshot extends ImmersiveStartInfo {

        public boolean mHasVideoDetail;
        public String mVideoTitle;
        public int mDuration;
        public int mPosition;
        public int mVideoType;
        public int mVideoFrom;
        public ArrayList<String> mSupportDef;
        public int mCurDef;
        public ImmersivePlayerStat mStat = ImmersivePlayerStat.STATE_IDLE;

        // fullscreen or non-fullscreen player
        public ImmersivePlayerMode mPlayerMode = ImmersivePlayerMode.UNKNOWN;

        @Override
        public boolean equals(Object o) {
            // Equality uses only program id and sequence id, and both must be non-empty on this
            // object. For example, two snapshots with program "p1" and sequence "s1" are equal
            // even if their positions or states differ, while a snapshot with an empty program id
            // is never equal to anything, not even itself.
            if (null == o || !(o instanceof ImmersivePlayerSnapshot)) {
                return false;
            }

            ImmersivePlayerSnapshot r = (ImmersivePlayerSnapshot) o;
            if (!TextUtils.isEmpty(mProgramId) && mProgramId.equals(r.mProgramId)) {
                return !TextUtils.isEmpty(mSequenceId) && mSequenceId.equals(r.mSequenceId);
            }

            return false;
        }

        public String toString() {
            return super.toString() + " | " + "stat: " + mStat + ", title: " + mVideoTitle + ", type: " + mVideoType
                    + ", from: " + mVideoFrom + ", duration: " + mDuration + ", position: " + mPosition
                    + ", has detail: " + mHasVideoDetail
                    + ", mode: " + mPlayerMode;
        }

    }

    public static class ImmersiveVideoDetail {

        public boolean mSupportDanmaku;
        public String mPosterThumbnailUrl;

        public String toString() {
            return "poster: " + mPosterThumbnailUrl + ", support danmaku: " + mSupportDanmaku;
        }
    }

    public static interface IImmersiveAvailListener {

        public void onAvailable(String playerPkg);

        public void onUnavailable(String playerPkg);

    }

    public static interface IImmersiveNowplayingListener {

        public void onStartPlaying(ImmersiveStartInfo info);

        public void onExitPlaying();

        public void onPlayerSnapshot(ImmersivePlayerSnapshot snapshot);

        public void onDanmakuToggle(boolean on);

        public void onVideoDetail(ImmersiveVideoDetail videoDetailInfo);

    }

    public static interface IImmersive {

        public void registerAvailListener(IImmersiveAvailListener l);

        public void unregisterAvailListenerIf(IImmersiveAvailListener l);

        public void registerNowplayingListener(IImmersiveNowplayingListener l);

        public void unregisterNowplayingListenerIf(IImmersiveNowplayingListener l);

        public boolean isNowplaying();

        public void sendDanmakuMsg(String msg, String from);

        public boolean isDanmakuToggleOn();

        public void sendDanmakuToggleReq(boolean on);

        /**
         * The callback implements IImmersiveReqCb, so the same object can later be passed to
         * cancelReqIf().
         */
        public void setPlayerMediaData(String program, String sequence, IImmersiveReqCb.IImmersiveSetMediaDataCb cb);

        public void sendPlayerAction(ImmersivePlayerAction action, int value);

        public void cancelReqIf(IImmersiveReqCb cb);

    }

    /**
     * Common parent type of the request callbacks, which lets cancelReqIf() accept any of them.
     */
    public static interface IImmersiveReqCb {

        public static interface IImmersiveSetMediaDataCb extends IImmersiveReqCb {

            public void onImmersiveReqDone(String err);

        }


    }

}
