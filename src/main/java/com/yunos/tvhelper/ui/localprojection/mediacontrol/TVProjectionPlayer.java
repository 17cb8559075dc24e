/*
 * Forwards playback commands to the local-projection service and reports its state changes to one
 * registered TVProjectionPlayerCallBack. Each command calls the matching method on
 * LprojApiBu.api().projection() only if the service is available. Service events arrive through
 * mProjectStateListener, which is registered only while the IDC link is up. They are turned into
 * actionCallBackResult runnables posted on mHandler, so the callback runs on the constructing
 * thread's looper. A separate daemon thread drains a FIFO of Runnables guarded by notifyObject.
 * The constructor starts that thread, and destroy() stops it and unregisters the IDC listener.
 */
package com.yunos.tvhelper.ui.localprojection.mediacontrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.localprojection.api.LprojApiBu;
import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TVProjectionPlayer {
    /**
     * Codes passed as the first argument of actionResult; the state listener below emits
     * SET_MULTIMEDIAURI_ACTION, PLAY_ACTION, GET_POSITIONINFO_ACTION, SYNCHRONIZATION_STATUS,
     * PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION and PLAY_OCCUPIED.
     */
    public final static int SET_MULTIMEDIAURI_ACTION = 0;
    public final static int PLAY_ACTION = 1;
    public final static int PAUSE_ACTION = 2;
    public final static int STOP_ACTION = 3;
    public final static int SEEK_ACTION = 4;
    public final static int ZOOM_ACTION = 5;
    public final static int GET_POSITIONINFO_ACTION = 6;
    public final static int SYNCHRONIZATION_STATUS = 7;
    public final static int SET_NEXTAVTRANSPORT_URI = 8;
    public final static int GET_MEDIA_INFO = 9;
    public final static int GET_VOLUME = 10;
    public final static int SET_VOLUME = 11;
    public final static int PRELOAD_ACTION = 12;
    public final static int PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION = 13;
    public final static int PLAY_OCCUPIED = 14;//occupied
    /**
     * Inputs to getMediaContentType, which maps them onto the type codes that MediaItem.getType()
     * is compared against.
     */
    public static final int MEDIATYPEID_VIDEO = 0;
    public static final int MEDIATYPEID_IMAGE = 1;
    public static final int MEDIATYPEID_MUSIC = 2;
    private final String TAG = LogEx.tag(this);
    private Context mCtx;
    private String mCurrentPlayURL;
    private Handler mHandler;
    private TVProjectionPlayerCallBack mTVProjectionPlayerCallback;
    private String mMediaFileURI;
    /**
     * Last state reported to the callback; onPlaying, onPaused and onStopped compare against it to
     * drop repeated notifications of the same state.
     */
    private TransportState lastProjectionState = TransportState.NO_MEDIA_PRESENT;
    /**
     * Written by play() and read when a PLAY_ACTION result runs, to log the elapsed milliseconds.
     */
    private long mStartProjection = 0;//开启投屏操作的计时点
    /**
     * Pending actions in FIFO order; touched only while holding notifyObject.
     */
    List<Runnable> mTVActionList = new LinkedList<Runnable>();
    /**
     * Stop flag checked once per loop iteration of the worker; set by destroy() and
     * exitTVAction().
     */
    boolean bExitTVActionThread = false;
    Object notifyObject = new Object();
    TVActionHandlerThread mTVActionHandlerThread = new TVActionHandlerThread();

    /**
     * Holds notifyObject while running each action, so pushTVAction from another thread blocks
     * until the current action returns.
     */
    class TVActionHandlerThread extends Thread {
        public void run() {
            while (!bExitTVActionThread && !this.isInterrupted()) {
                synchronized (notifyObject) {
                    // An empty queue waits until pushTVAction, destroy or exitTVAction calls
                    // notify; the loop then rechecks the stop flag before pulling.
                    if (mTVActionList.size() == 0) {
                        try {
                            notifyObject.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "TVActionHandlerThread InterruptedException:" + e.toString());
                        }
                    } else {
                        Runnable targetRun = pullTVAction();
                        if (targetRun != null) {
                            targetRun.run();
                        }
                    }
                }
            }
        }
    }

    ;

    /**
     * One callback invocation packaged for mHandler; it reads mTVProjectionPlayerCallback when it
     * runs, so results posted before destroy() clears the callback are dropped.
     */
    private class actionCallBackResult implements Runnable {
        int ActionType_;
        boolean bSuccess_;
        String errMsg_;
        Object data_;

        actionCallBackResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
            this.ActionType_ = ActionType;
            this.bSuccess_ = bSuccess;
            this.errMsg_ = errMsg;
            this.data_ = data;
        }

        public void run() {
            if (mTVProjectionPlayerCallback != null) {
                mTVProjectionPlayerCallback.actionResult(ActionType_, bSuccess_, errMsg_, data_);
                // Measures time from the last play() call to the PLAY_ACTION result, which
                // onPrepared posts.
                if (ActionType_ == PLAY_ACTION) {
                    long end = System.currentTimeMillis();
                    long gap = (end - mStartProjection);
                    Log.i("Performance analyze", " local proejction  " + gap + "ms, connect result: " + bSuccess_);
                }
            }
        }
    }

    ;

    /**
     * Maps the item's type string "1", "2" or "3" to VIDEO, AUDIO or IMAGE; any other value stays
     * NULL. For audio, the thumbnail URL is the fourth setMedia argument. Unlike setMultimediaURI,
     * it neither stores the URI nor commits a UT event. It returns false only for a null type, and
     * true even when the service is unavailable.
     */
    public boolean setNextMultimediaURI(String nextMediaFileURI, MediaItem currentItem) {
        Log.i("TVProjectionPlayer", "setNextMultimediaURI:" + nextMediaFileURI);

        LprojPublic.MediaContentType contentType = LprojPublic.MediaContentType.NULL;
        String mediaCnt = null;
        String mediaTitle = null;

        // currentItem is dereferenced here, so it must not be null.
        String mediaType = currentItem.getType();
        if (mediaType == null) {
            return false;
        }
        if (mediaType.equalsIgnoreCase("1")) {
            contentType = LprojPublic.MediaContentType.VIDEO;
        } else if (mediaType.equalsIgnoreCase("2")) {
            contentType = LprojPublic.MediaContentType.AUDIO;
            String mediaThumbnailUrl = currentItem.getThumbnailUrl();
            if (mediaThumbnailUrl != null) {
                mediaCnt = mediaThumbnailUrl;
            }
        } else if (mediaType.equalsIgnoreCase("3")) {
            contentType = LprojPublic.MediaContentType.IMAGE;
        }
        mediaTitle = currentItem.getTitle();

        String uri = nextMediaFileURI;

        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().setMedia(contentType, uri, mediaTitle, mediaCnt);
        }
        Log.w(TAG, "setMedia url: " + uri + ", title: " + mediaTitle + ", thumbnail: " + mediaCnt);
        return true;
    }

    /**
     * The start time is recorded even when the service is unavailable and nothing is sent.
     */
    public boolean play() {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().play();
        }

        mStartProjection = System.currentTimeMillis();
        return true;
    }

    public boolean pause() {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().pause();
        }
        return true;
    }

    public boolean seek(int pos) {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().seek(pos);
        }
        return true;
    }

    public boolean stop() {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().stop();
        }
        return true;
    }

    public boolean setVolume(int volume) {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().setVolume(volume);
        }
        return true;
    }

    public boolean getVolume() {

        return true;
    }

    /**
     * The answer arrives later through onPlaybackInfo, which posts a GET_POSITIONINFO_ACTION
     * result with a PositionInfo.
     */
    public boolean getPositionInfo() {
        if (LprojApiBu.api().isAvailable()) {
            //get playerInfo
            LprojApiBu.api().projection().requestPlaybackInfo();
        }
        return true;
    }

    public boolean zoom(float scale, float pivotX, float pivotY) {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().zoom(scale, pivotX, pivotY);
        }
        return true;
    }

    /**
     * Always announces the content as IMAGE, whatever nextURI points to.
     */
    public boolean preload(int startPoint, String nextURI) {
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().preload(LprojPublic.MediaContentType.IMAGE, nextURI);
        }
        return true;
    }

    public boolean getMediaInfo() {

        return true;
    }

    public interface TVProjectionPlayerCallBack {
        public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object obj);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The state listener is not registered here; that waits for the IDC onEstablished event.
     */
    public TVProjectionPlayer(Context ctx) {
        this.mCtx = ctx;
        mHandler = new Handler();
        mbCurInTVMode = false;
        mTVActionHandlerThread.setDaemon(true);
        mTVActionHandlerThread.setName("tvProjectionPlayerThread");
        mTVActionHandlerThread.start();

        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
    }

    /**
     * The callback is cleared first, so results already posted on mHandler do nothing. The stop
     * flag is set before both notify and interrupt, so the worker exits whether it is waiting or
     * between iterations.
     */
    public void destroy() {
        mbCurInTVMode = false;
        mTVProjectionPlayerCallback = null;
        bExitTVActionThread = true;
        synchronized (notifyObject) {
            notifyObject.notify();
        }
        mTVActionHandlerThread.interrupt();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
    }

    /**
     * Appends at the tail and wakes the worker, which takes from the head, so actions run in push
     * order.
     */
    boolean pushTVAction(Runnable run) {
        synchronized (notifyObject) {
            boolean ret = mTVActionList.add(run);
            notifyObject.notify();
            return ret;
        }
    }

    Runnable pullTVAction() {
        synchronized (notifyObject) {
            if (!mTVActionList.isEmpty()) {
                return mTVActionList.remove(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Drops actions not yet taken; an action already running is unaffected.
     */
    synchronized boolean clearTVAction() {
        synchronized (notifyObject) {
            if (!mTVActionList.isEmpty()) {
                mTVActionList.clear();
            }
            return true;
        }
    }

    /**
     * Unlike destroy(), this neither interrupts the thread nor unregisters listeners; the worker
     * stops at its next loop check, after any running action returns.
     */
    void exitTVAction() {
        synchronized (notifyObject) {
            bExitTVActionThread = true;
            notifyObject.notify();
        }
    }

    public void setCallBack(TVProjectionPlayerCallBack callback) {
        mTVProjectionPlayerCallback = callback;
    }

    private boolean mbCurInTVMode;

    public void setTVMode(boolean bSet) {
        mbCurInTVMode = bSet;
    }

    public boolean isTVMode() {
        return mbCurInTVMode;
    }

    /**
     * Returns the URI stored by the last setMultimediaURI call, or null before the first call.
     */
    String getSetedMultimediaURI() {
        return mMediaFileURI;
    }

    ;

    /**
     * The URI is stored before the null-type check, so a false return still changes
     * getSetedMultimediaURI. After sending the media, it commits a SUCC_PROJECTION UT event. Its
     * "class" property is picture for "3", music for "2", and local for "1" or any other value.
     */
    public boolean setMultimediaURI(String URI, MediaItem currentItem, int mediaTypeId) {
        mMediaFileURI = URI;
        LprojPublic.MediaContentType contentType = LprojPublic.MediaContentType.NULL;
        String mediaCnt = null;
        String mediaTitle = null;


        String mediaType = currentItem.getType();
        if (mediaType == null) {
            return false;
        }
        if (mediaType.equalsIgnoreCase("1")) {
            contentType = LprojPublic.MediaContentType.VIDEO;
        } else if (mediaType.equalsIgnoreCase("2")) {
            contentType = LprojPublic.MediaContentType.AUDIO;
            String mediaThumbnailUrl = currentItem.getThumbnailUrl();
            if (mediaThumbnailUrl != null) {
                mediaCnt = mediaThumbnailUrl;
            }
        } else if (mediaType.equalsIgnoreCase("3")) {
            contentType = LprojPublic.MediaContentType.IMAGE;
        }
        mediaTitle = currentItem.getTitle();
        LogEx.i(TAG, "set media info  type:" + contentType + " mediaTitle:" + mediaTitle + " uri:" + mMediaFileURI);
        if (LprojApiBu.api().isAvailable()) {
            LprojApiBu.api().projection().setMedia(contentType, mMediaFileURI, mediaTitle, mediaCnt);
        }

        //add ut
        Properties properties = new Properties();
        if (mediaType.equalsIgnoreCase("3")) {
            properties.setProperty("class", "picture");//投放照片
        } else if (mediaType.equalsIgnoreCase("2")) {
            properties.setProperty("class", "music");//投放音频类文件
        } else {
            properties.setProperty("class", "local");//投放视频类文件
        }

        // Properties rejects null values with NullPointerException, so the item id must be
        // non-null here, while a null title is replaced by "unknown" below.
        properties.setProperty("item_id", currentItem.getId());

        if (currentItem.getTitle() == null) {
            properties.setProperty("item_name", "unknown");//投放的文件名字
        } else {
            properties.setProperty("item_name", currentItem.getTitle());//投放的文件名字
        }

        SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_PROJECTION, properties);

        return true;
    }

    public boolean updateTransportInfo() {
        return true;
    }

    /**
     * Example: MEDIATYPEID_IMAGE (1) returns 3, the same code setMultimediaURI reads as "3" for
     * IMAGE; unknown ids give 0.
     */
    private int getMediaContentType(int type) {
        switch (type) {
            case MEDIATYPEID_VIDEO:
                return 1;
            case MEDIATYPEID_IMAGE:
                return 3;
            case MEDIATYPEID_MUSIC:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Example: 3725 gives hour 1, min 125/60 = 2, sec 5, so the result is "01:02:05". Hours are
     * not capped, so 360000 gives "100:00:00".
     */
    private String formatTime(int nSec) {
        int hour = nSec / 3600;
        int min = (nSec - hour * 3600) / 60;
        int sec = nSec % 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Ties the state listener's registration to the IDC connection: it is added on each
     * established link and removed on disconnect.
     */
    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            if (LprojApiBu.api().isAvailable()) {
                LprojApiBu.api().projection().registerStateListener(mProjectStateListener);
            }
        }

        @Override
        public void onDisconnected() {
            if (LprojApiBu.api().isAvailable()) {
                LprojApiBu.api().projection().unregisterStateListener(mProjectStateListener);
            }
        }
    };

    private LprojPublic.IStateListener mProjectStateListener = new LprojPublic.IStateListener() {
        @Override
        public void onPrepared() {
            // The state is set to PLAYING before the callback check, so a following onPlaying is
            // ignored. Three results are posted in order: status PLAYING, URI set, then
            // PLAY_ACTION, which logs the timing. The server-info reply is only logged in
            // onServerInfo.
            lastProjectionState = TransportState.PLAYING;
            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            if (LprojApiBu.api().isAvailable()) {
                LprojApiBu.api().projection().requestServerInfo();
            }

            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PLAYING));
            mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, true, null, null));
            mHandler.post(new actionCallBackResult(PLAY_ACTION, true, null, null));
            LogEx.i(TAG, "media projection prepared.");
        }

        @Override
        public void onPlaying() {
            LogEx.i(TAG, "media projection onPlaying.");
            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            // This returns before updating the state when no callback is set, whereas onPaused and
            // onStopped update the state first. Without a callback, a later onPlaying is therefore
            // not deduplicated.
            if (lastProjectionState == TransportState.PLAYING) {
                return;
            }

            lastProjectionState = TransportState.PLAYING;

            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PLAYING));
            LogEx.i(TAG, "media projection playing.");
        }

        @Override
        public void onPaused() {
            // Example: two onPaused calls in a row post only one PAUSED_PLAYBACK status; an
            // onPlaying or onStopped in between resets this.
            if (lastProjectionState == TransportState.PAUSED_PLAYBACK) {
                return;
            }
            lastProjectionState = TransportState.PAUSED_PLAYBACK;

            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PAUSED_PLAYBACK));
            LogEx.i(TAG, "media projection paused.");
        }

        @Override
        public void onLoading() {
            LogEx.i(TAG, "media projection loading.");
        }

        @Override
        public void onStopped() {
            if (lastProjectionState == TransportState.STOPPED) {
                return;
            }

            lastProjectionState = TransportState.STOPPED;

            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.STOPPED));
            LogEx.i(TAG, "media projection stopped.");
        }

        // No deduplication here: each completion posts a request to play the next item.
        @Override
        public void onCompleted() {
            LogEx.i(TAG, "media projection onCompleted.");
            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            mHandler.post(new actionCallBackResult(PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION, true, null, null));
        }

        @Override
        public void onOccupied() {
            LogEx.i(TAG, "media projection onOccupied.");
            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            mHandler.post(new actionCallBackResult(PLAY_OCCUPIED, true, null, null));
        }

        @Override
        public void onError(LprojPublic.ErrorType error) {
            LogEx.i(TAG, "media projection onError.");
        }

        // Duration and position are divided by 1000 before formatting, with integer truncation.
        // Example: duration 125000 becomes "00:02:05", and position 1999 becomes "00:00:01". The
        // stored mMediaFileURI is passed, not the url argument.
        @Override
        public void onPlaybackInfo(String url, int duration, int position, int mode) {
            LogEx.i(TAG, "onPlaybackInfo name :" + url + " duration:" + duration);

            if (mTVProjectionPlayerCallback == null) {
                return;
            }

            PositionInfo pos = new PositionInfo(0,
                    formatTime(duration / 1000),
                    mMediaFileURI,
                    formatTime(position / 1000),
                    formatTime(0));

            mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, true, null, pos));
        }

        @Override
        public void onServerInfo(Map<String, String> infos) {
            LogEx.i(TAG, "onServerInfo:");
        }
    };
}
