/*
 * Public facade for the immersive playback feature. Its abstract methods report which player
 * module is active, send media data and player actions to a module by package name, and manage two
 * kinds of listeners. The static getInst, createInst and freeInstIf all delegate to
 * ImmersiveMgrImpl. Basic listeners receive video info, image URL, position and playing-state
 * updates. Advanced listeners hear about modules going online or offline and about set-media
 * results.
 */
package com.yunos.lib.tvhelperengine.immersive;

public abstract class ImmersiveMgr {

    /**
     * Each action constant is a distinct bit: stop 1, pause 2, play 4, seek 8.
     */
    public final static int PLAYER_STOP = 1 << 0;
    public final static int PLAYER_PAUSE = 1 << 1;
    public final static int PLAYER_PLAY = 1 << 2;
    public final static int PLAYER_SEEK = 1 << 3;

    public enum VideoPlayerStateEnum {
        STATE_ERROR,
        STATE_IDLE,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_PLAYING,
        STATE_PAUSED,
        STATE_PLAYBACK_COMPLETED,
        STATE_LOADING;

        /**
         * Shifts the incoming value by one, so -1 maps to STATE_ERROR, 0 to STATE_IDLE and 3 to
         * STATE_PLAYING at index 4. Only -1 through 6 fall in range; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        static VideoPlayerStateEnum fromValue(int val) {
            return VideoPlayerStateEnum.values()[val + 1];
        }
    }

    public abstract boolean isImmersiveModuleOnline(String name);

    public abstract String getActivedPlayerPackageName();

    public abstract void setPlayerMediaData(String modulePackageName, String jsonStr);

    public abstract String getNowplayingProgramId();

	public abstract void sendPlayerAction(String modulePackageName, int actionType, int position);

    /**
     * Non-static inner class, so each instance must be created through an enclosing ImmersiveMgr
     * instance.
     */
    public class BaseVideoInfo {
        public String mModulePackageName;
        public boolean mHasVideoDetail;

        public int mVideoType;
        public String mProgramId;
        public String mSequenceId;
        public int mPosition;
        public int mDuration;
        public int mVideoFrom;
        public String mVideoTitle;
    }

    public interface IImmersiveBasicListener {
        void onNewVideoInfo(BaseVideoInfo videoInfo);

        void onExitPlaying();

        void onUpdateVideoImageUrl(String imageUrl);

        void onUpdateVideoPosition(int position, int duration);

        void onPlayingStateChanged(VideoPlayerStateEnum state);
    }

    public interface IImmersiveAdvancedListener {
        void onImmersiveModuleOnline(String name, int run_mode);

        void onImmersiveModuleOffline(String name);

        void onSetMediaDataResult(String modulePackageName, String requestId);
    }

    public abstract void registerBasicListener(IImmersiveBasicListener listener);

    public abstract void unregisterBasicListener(IImmersiveBasicListener listener);

    public abstract void registerAdvancedListener(IImmersiveAdvancedListener listener);

    public abstract void unregisterAdvancedListener(IImmersiveAdvancedListener listener);

    public static ImmersiveMgr getInst() {
        return ImmersiveMgrImpl.getInst();
    }

    public static void createInst() {
        ImmersiveMgrImpl.createInst();
    }

    public static void freeInstIf() {
        ImmersiveMgrImpl.freeInstIf();
    }
}
