/*
 * Shared data types and callback interfaces for the interactive-marketing API: player states,
 * video details, the yay request and response pair, and now-playing snapshots. The detail and
 * snapshot holders reset themselves when constructed, so their strings start empty rather than
 * null and their numbers start at zero. Callers get the IImktObserver, IImktYay and
 * IImktNowplaying implementations through IImktApi and receive results through the listener and
 * callback interfaces declared here.
 */
package com.yunos.tvhelper.interactivemarketing.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class ImktPublic {

    // player state
    public enum ImktPlayerStat {
        /**
         * Only ERROR and IDLE count as not playing. PAUSED, LOADING and PLAYBACK_COMPLETED still
         * report mIsPlaying as true.
         */
        STATE_ERROR(false), STATE_IDLE(false), STATE_PREPARING(true), STATE_PREPARED(true),
        STATE_PLAYING(true), STATE_PAUSED(true), STATE_PLAYBACK_COMPLETED(true), STATE_LOADING(true);

        // member
        public final boolean mIsPlaying;

        ImktPlayerStat(boolean bIsPlaying) {
            this.mIsPlaying = bIsPlaying;
        }
    }

    // video detail
    public static class ImktVideoDetail {

        // member
        public String mGlbProgId;
        public String mSeqId;
        public String mTitle;
        public String mPicUrl;
        public int mDuration;

        {
            // The instance initializer runs reset(), so each new detail starts with empty strings
            // and a duration of 0 instead of nulls.
            reset();
        }

        public void reset() {
            mGlbProgId = "";
            mSeqId = "";
            mTitle = "";
            mPicUrl = "";
            mDuration = 0;
        }

        @Override
        public String toString() {
            return "glb program id: " + mGlbProgId + ", seq id: " + mSeqId + ", title: " + mTitle +
                    ", pic: " + mPicUrl + ", duration: " + mDuration;
        }

    }

    // imkt observer
    public static interface IImktAvailListener {

        void onImktAvailable();
        void onImktUnavailable();

    }

    public static interface IImktObserver {

        boolean isAvailable();

        void registerAvailListener(IImktAvailListener listener);
        void unregisterAvailListenerIf(IImktAvailListener listener);

    }

    // yay
    public static class ImktYayResp {

        // member
        public String mUrl;
        public String mUrlTitle;
        public String mUrlId;
        public ImktVideoDetail mVideoDetail;

        public boolean hasUrl() {
            // A response counts as carrying a URL only when StrUtil.isValidStr accepts mUrl.
            return StrUtil.isValidStr(mUrl);
        }

        public boolean hasVideo() {
            return mVideoDetail != null;
        }

        public boolean hasSth() {
            // True when either a URL or a video detail is present. A response holding only a title
            // or an id counts as empty.
            return hasUrl() || hasVideo();
        }

        @Override
        public String toString() {
            return "url: " + mUrl + ", title: " + mUrlTitle + ", id: " + mUrlId +
                    ", video detail: " + (mVideoDetail != null ? mVideoDetail.toString() : "NULL");
        }

    }

    public static interface IImktYayCb {

        void onImktYayResp(@NonNull ImktYayResp resp);

    }

    public static interface IImktYay {

        void sendReq(IImktYayCb cb);
        void cancelReqIf();

    }

    // nowplaying
    public static class ImktPlayerSnapshot {

        // member
        public int mPos;
        public ImktPlayerStat mStat;

        {
            // Each snapshot starts at position 0 in STATE_IDLE, which maps to mIsPlaying false.
            this.reset();
        }

        public void reset() {
            mPos = 0;
            mStat = ImktPlayerStat.STATE_IDLE;
        }

        @Override
        public String toString() {
            return "pos: " + mPos + ", stat: " + mStat;
        }

    }

    public static interface IImktNowplayingListener {

        void onStartPlaying(ImktVideoDetail detail);
        void onPlayerSnapshot(ImktVideoDetail detail, ImktPlayerSnapshot snapshot);
        void onExitPlaying();

    }

    public static interface IImktNowplaying {

        @Nullable
        ImktVideoDetail getNowplayingVideoDetail();

        void registerListener(IImktNowplayingListener listener);
        void unregisterListenerIf(IImktNowplayingListener listener);


    }

}
