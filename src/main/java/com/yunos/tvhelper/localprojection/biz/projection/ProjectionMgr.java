/*
 * Keeps one process-wide projection manager that owns a MediaProjectionClientImpl. The public
 * command methods pass their arguments unchanged to the client. The client's state callbacks come
 * back through a single delegate that fans each one out to every registered listener. The delegate
 * is handed to the client in the constructor, so callbacks flow from the client to the delegate
 * and then to the listener list. createInst must run before getInst; freeInst drops the static
 * instance and then empties the listener list, after which getInst fails its check until
 * createInst runs again.
 */
package com.yunos.tvhelper.localprojection.biz.projection;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.localprojection.biz.client.MediaProjectionClientImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectionMgr
        implements LprojPublic.IProjection {
    // ===========================================================
    // Fields
    // ===========================================================

    public static ProjectionMgr mInst;

    // forwards every state change to all registered listeners
    private LprojPublic.IStateListener mStateNotifyDelegate = new LprojPublic.IStateListener() {

        @Override
        public void onPrepared() {
            // The list is copy-on-write, so a listener may register or unregister from inside a
            // callback without disturbing the loop.
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onPrepared();
            }
        }

        @Override
        public void onPlaying() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onPlaying();
            }
        }

        @Override
        public void onPaused() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onPaused();
            }
        }

        @Override
        public void onLoading() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onLoading();
            }
        }

        @Override
        public void onStopped() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onStopped();
            }
        }

        @Override
        public void onCompleted() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onCompleted();
            }
        }

        @Override
        public void onOccupied() {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onOccupied();
            }
        }

        // The same ErrorType value goes to each listener in turn, in the order they registered.
        @Override
        public void onError(LprojPublic.ErrorType et) {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onError(et);
            }
        }

        @Override
        public void onPlaybackInfo(String contentUrl, int contentLength, int contentSeek,
                                   int contentVolume) {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onPlaybackInfo(contentUrl, contentLength, contentSeek, contentVolume);
            }
        }

        // Every listener gets the same Map reference, so a change one listener makes to it is seen
        // by the listeners called after it.
        @Override
        public void onServerInfo(Map<String, String> platform) {
            for (LprojPublic.IStateListener stateListener : mStateListeners) {
                stateListener.onServerInfo(platform);
            }
        }
    };

    /**
     * Shared by the register methods and the delegate. Iteration works on a snapshot, so a
     * listener added during a callback is only called from the next callback on, and listeners are
     * called in the order they registered.
     */
    private List<LprojPublic.IStateListener> mStateListeners = new CopyOnWriteArrayList<LprojPublic.IStateListener>();

    /**
     * Created once in the constructor and never replaced; closeObj leaves it, and its link to the
     * delegate, in place.
     */
    private MediaProjectionClientImpl mProjectClient;

    // ===========================================================
    // Constructors
    // ===========================================================

    public static void createInst() {
        // A second createInst without a freeInst in between fails this check.
        AssertEx.logic("createInst", null == mInst);

        mInst = new ProjectionMgr();
    }

    public static ProjectionMgr getInst() {
        // Fails before createInst or after freeInst; haveInst lets a caller test first without
        // tripping it.
        AssertEx.logic("createInst", null != mInst);

        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static void freeInst() {
        if (null != mInst) {
            // The static field is cleared before closeObj, so while listeners are being dropped
            // haveInst already reports false and getInst no longer hands out the closing instance.
            ProjectionMgr inst = mInst;

            mInst = null;

            inst.closeObj();
        }
    }

    public ProjectionMgr() {
        mProjectClient = new MediaProjectionClientImpl();

        mProjectClient.setProjectionStateListener(mStateNotifyDelegate);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void closeObj() {
        // Only the listeners are dropped. If the client still reports states afterwards, the
        // delegate loops over an empty list and nobody is called.
        mStateListeners.clear();
    }

    // ===========================================================
    // Inherited Methods
    // ===========================================================

    @Override
    public void registerStateListener(LprojPublic.IStateListener l) {
        // contains uses equals, so registering the same listener, or one equal to it, a second
        // time fails this check.
        AssertEx.logic("registerStateListener", !mStateListeners.contains(l));

        mStateListeners.add(l);
    }

    @Override
    public void unregisterStateListener(LprojPublic.IStateListener l) {
        // Unregistering a listener that was never registered, or was already removed, fails this
        // check; remove then drops the single equal entry.
        AssertEx.logic("unregisterStateListener", mStateListeners.contains(l));

        mStateListeners.remove(l);
    }

    /**
     * This and the command methods after it hold no state and check nothing; each only calls the
     * client's method of the same name with the same arguments.
     */
    @Override
    public void setServerInfo(String serverIP, int serverPort) {

        mProjectClient.setServerInfo(serverIP, serverPort);
    }

    @Override
    public void requestPlaybackInfo() {

        mProjectClient.requestPlaybackInfo();
    }

    @Override
    public void requestServerInfo() {

        mProjectClient.requestServerInfo();
    }

    @Override
    public void setMedia(LprojPublic.MediaContentType contentType, String contentUrl, String contentTitle,
                         String contentPic) {

        mProjectClient.setMedia(contentType, contentUrl, contentTitle, contentPic);
    }

    @Override
    public void play() {

        mProjectClient.play();
    }

    @Override
    public void pause() {

        mProjectClient.pause();
    }

    @Override
    public void setVolume(int volume) {

        mProjectClient.setVolume(volume);
    }

    @Override
    public void setRate(int rate) {

        mProjectClient.setRate(rate);
    }

    @Override
    public void stop() {

        mProjectClient.stop();
    }

    @Override
    public void seek(int sec) {

        mProjectClient.seek(sec);
    }

    @Override
    public void preload(LprojPublic.MediaContentType contentType, String contentUrl) {

        mProjectClient.preload(contentType, contentUrl);
    }

    @Override
    public void zoom(float disX, float disY, float scale) {
        mProjectClient.zoom(disX, disY, scale);
    }

}
