/*
 * Projects media to a TV in one of two ways: over DLNA (UPnP AVTransport and RenderingControl
 * through a cling ControlPoint), or through a MediaProjectionClient when the projection device has
 * no DLNA device. DLNA commands are wrapped as Runnables, queued with pushTVAction and run one at
 * a time on a daemon worker thread. Cling results, GENA LastChange events and
 * MediaProjectionClient state callbacks all report back by posting actionCallBackResult objects to
 * a Handler, which calls the single TVProjectionPlayerCallBack with a command code.
 * setMultimediaURI must run first, because it fixes isDlnaDev, the AVTransport service and the
 * instance ID that later commands read.
 */
package com.yunos.tvhelper.mediacontrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.tv.mediaprojection.client.MediaProjectionClient;
import com.yunos.tv.mediaprojection.client.ProjectionStateNotifyDelegate;
import com.yunos.tv.mediaprojection.core.MediaConstants;
import com.yunos.tvhelper.R;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.CommonCmd;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.SetNextAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.common.util.Exceptions;

/**
 * Implements ProjectionStateNotifyDelegate so the MediaProjectionClient reports its playback state
 * here. The on* methods below are that delegate and are driven only by the non-DLNA path.
 */
public class TVProjectionPlayer implements ProjectionStateNotifyDelegate {

    private static String TAG = "tvhelper";

    /**
     * Used only to load localized error messages for failure results.
     */
    private Context mCtx;

    /**
     * Command codes passed as the first argument of TVProjectionPlayerCallBack.actionResult, so
     * the listener can tell which request or event a result belongs to.
     */
    public static final int PLAY_ACTION = 1;
    public static final int PAUSE_ACTION = 2;
    public static final int STOP_ACTION = 3;
    public static final int SEEK_ACTION = 4;
    public static final int ZOOM_ACTION = 5;
    public static final int GET_POSITIONINFO_ACTION = 6;
    public static final int SYNCHRONIZATION_STATUS = 7;
    public static final int SET_NEXTAVTRANSPORT_URI = 8;
    public static final int GET_MEDIA_INFO = 9;
    public static final int GET_VOLUME = 10;
    public static final int SET_VOLUME = 11;
    public static final int PRELOAD_ACTION = 12;
    public static final int PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION = 13;
    /**
     * Reported once a media URI has been accepted, by SetTVURIAction on DLNA or by onPrepared on
     * the MediaProjectionClient path.
     */
    public static final int SET_MULTIMEDIAURI_ACTION = 0;
    /**
     * Media type IDs given to setMultimediaURI. They become the AVTransport instance ID as well,
     * so a video uses instance 0 and an image uses instance 1.
     */
    public static final int MEDIATYPEID_VIDEO = 0;
    public static final int MEDIATYPEID_IMAGE = 1;
    public static final int MEDIATYPEID_MUSIC = 2;

    /**
     * Drives non-DLNA devices. The constructor registers this player as its state delegate.
     */
    private MediaProjectionClient yunosProjectionClient = new MediaProjectionClient();

    /**
     * Current GENA subscription to AVTransport events. setMultimediaURI replaces it when the
     * registry no longer holds the recorded subscription, and stop() ends it.
     */
    private AVTransportCallback mAVTransportCallback;
    /**
     * Last URI given to setMultimediaURI. getSetedMultimediaURI returns it, and onPlaybackInfo
     * uses it as the track URI of the PositionInfo it builds.
     */
    private String mMediaFileURI;
    private String mCurrentPlayURL;
    /**
     * Set by setTVMode and cleared by destroy. Every DLNA command method except setMultimediaURI
     * refuses to queue work while this is false.
     */
    private boolean mbCurInTVMode;
    /**
     * AVTransport service of the current DLNA device. setMultimediaURI sets it to null for
     * non-DLNA devices.
     */
    private Service mService;
    private Service mRenderingControlService;
    private ControlPoint mControlPoint;
    /**
     * Last state reported from the MediaProjectionClient callbacks. It suppresses repeated
     * SYNCHRONIZATION_STATUS posts when the client sends the same state twice.
     */
    private TransportState lastProjectionState = TransportState.NO_MEDIA_PRESENT;
    /**
     * Handler through which every result reaches the listener. It runs on the thread that
     * constructed the player.
     */
    private Handler mHandler;
    private TVProjectionPlayerCallBack mTVProjectionPlayerCallback;
    /**
     * Instance ID sent with every AVTransport and RenderingControl action, and used to filter
     * LastChange events. It is taken from the mediaTypeId of the last setMultimediaURI call.
     */
    private UnsignedIntegerFourBytes mInstanceId;

    /**
     * Timestamp taken by play(). actionCallBackResult subtracts it from the current time to log
     * how long the PLAY_ACTION result took.
     */
    private long mStartProjection = 0;

    /**
     * Maps a service ID to the GENA subscription ID recorded by AVTransportCallback.established.
     * setMultimediaURI looks it up to decide whether a new subscription is needed.
     */
    private Map<ServiceId, String> mSubscriptions;

    /**
     * Chosen by each setMultimediaURI call that finds a projection device, and false before the
     * first one. Every other command method uses it to pick the DLNA queue or the
     * MediaProjectionClient.
     */
    private boolean isDlnaDev;

    /**
     * Looks up the current projection device once so the services and control point are ready. If
     * there is no device or no DLNA device, they stay null until setMultimediaURI finds one.
     */
    public TVProjectionPlayer(Context ctx) {
        mCtx = ctx;
        // A Handler created without arguments binds to the Looper of the constructing thread, so
        // the player must be built on a thread that has one. All listener callbacks then run on
        // that thread.
        mHandler = new Handler();

        DeviceItem dev = null;
        dev = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();

        if (dev != null && dev.getDLNADevice() != null) {
            mService = dev.getDLNADevice().findService(new UDAServiceType("AVTransport"));
            mRenderingControlService = dev.getDLNADevice().findService(new UDAServiceType("RenderingControl"));
        } else {
            mService = null;
            mRenderingControlService = null;
        }

        AndroidUpnpService upnpService = DevMgr.getAdvancedDevMgrInterface().getUpnpService();
        if (upnpService != null)
            mControlPoint = upnpService.getControlPoint();
        else
            mControlPoint = null;

        mbCurInTVMode = false;
        // The worker is a daemon so it cannot keep the process alive. It is started here, so
        // queued actions can run as soon as the player exists.
        mTVActionHandlerThread.setDaemon(true);
        mTVActionHandlerThread.setName("tvProjectionPlayerThread");
        mTVActionHandlerThread.start();
        mSubscriptions = new LinkedHashMap<ServiceId, String>();
        yunosProjectionClient.setStateNofityDelegate(TVProjectionPlayer.this);
    }

    /**
     * Clears TV mode and the listener first, so results still queued on the Handler find no
     * listener and are dropped by actionCallBackResult.run.
     */
    public void destroy() {
        mbCurInTVMode = false;
        mTVProjectionPlayerCallback = null;

        // The flag, not the interrupt, is what reliably ends the worker loop. Catching
        // InterruptedException around wait clears the interrupted status, and the loop then
        // re-checks bExitTVActionThread.
        bExitTVActionThread = true;
        synchronized (notifyObject) {
            notifyObject.notify();
        }
        mTVActionHandlerThread.interrupt();
    }

    /**
     * FIFO queue of pending DLNA actions, shared by callers and the worker thread. It is read and
     * written only while notifyObject is held.
     */
    List<Runnable> mTVActionList = new LinkedList<Runnable>();
    /**
     * Once set, the worker leaves its loop at the next check, even if actions are still queued.
     */
    boolean bExitTVActionThread = false;
    /**
     * Lock guarding mTVActionList, and the monitor the worker waits on until an action or an exit
     * request arrives.
     */
    Object notifyObject = new Object();

    /**
     * Appends the action at the tail and wakes the worker, so actions run in the order they were
     * pushed. The result is that of List.add, which a LinkedList returns as true.
     */
    boolean pushTVAction(Runnable tvaction) {
        synchronized (notifyObject) {
            boolean bret = this.mTVActionList.add(tvaction);
            notifyObject.notify();
            return bret;
        }
    }

    /**
     * Removes and returns the oldest queued action, or null when the queue is empty. The worker
     * calls it while already holding notifyObject, which is allowed because Java monitors are
     * reentrant.
     */
    Runnable pullTVAction() {
        Runnable tvaction = null;

        synchronized (notifyObject) {
            if (!mTVActionList.isEmpty())
                tvaction = mTVActionList.remove(0);

            return tvaction;
        }
    }

    /**
     * Drops every pending action but cannot stop one that is already running. It returns true in
     * all cases.
     */
    synchronized boolean clearTVAction()
    {
        synchronized (notifyObject)
        {
            if (!mTVActionList.isEmpty())
                mTVActionList.clear();
        }
        return true;
    }

    /**
     * Asks the worker to stop after its current action. Actions still queued are left unrun.
     */
    void exitTVAction() {
        synchronized (notifyObject) {
            bExitTVActionThread = true;
            notifyObject.notify();
        }
    }

    TVActionHandlerThread mTVActionHandlerThread = new TVActionHandlerThread();

    /**
     * Worker loop. It sleeps while the queue is empty, and otherwise takes one action and runs it
     * before looking at the exit flag again.
     */
    class TVActionHandlerThread extends Thread {
        @Override
        public void run() {

            while (!bExitTVActionThread && !isInterrupted()) {
                synchronized (notifyObject) {
                    // When the queue is empty the worker waits. pushTVAction, exitTVAction and
                    // destroy all notify on the same monitor to wake it.
                    if (mTVActionList.size() == 0) {
                        try {
                            notifyObject.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "TVActionHandlerThread InterruptedException:" + e.toString());
                        }
                    } else {
                        // The action runs while notifyObject is still held, so pushTVAction and
                        // clearTVAction on other threads, including cling event callbacks, block
                        // until run returns.
                        Runnable tv = pullTVAction();
                        if (tv != null)
                            tv.run();
                    }
                }
            }
        }
    }

    @Override
    public void onPrepared() {

        lastProjectionState = TransportState.PLAYING;
        if (mTVProjectionPlayerCallback != null) {
            yunosProjectionClient.requestServerInfo();
            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PLAYING));
            mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, true, null, null));
            mHandler.post(new actionCallBackResult(PLAY_ACTION, true, null, null));
        }
        Log.d(TAG, "media projection prepared.");
    }

    @Override
    public void onPlaying() {
        if (mTVProjectionPlayerCallback != null) {
            if (lastProjectionState != TransportState.PLAYING) {
                mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PLAYING));
                lastProjectionState = TransportState.PLAYING;
            }
            Log.d(TAG, "media projection playing.");
        }
    }

    @Override
    public void onPaused() {
        if (lastProjectionState != TransportState.PAUSED_PLAYBACK) {
            if (mTVProjectionPlayerCallback != null)
                mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.PAUSED_PLAYBACK));

            lastProjectionState = TransportState.PAUSED_PLAYBACK;
        }
        Log.d(TAG, "media projection paused.");
    }

    @Override
    public void onLoading() {
        Log.d(TAG, "media projection loading.");
    }

    @Override
    public void onStopped() {

        if (lastProjectionState != TransportState.STOPPED) {
            if (mTVProjectionPlayerCallback != null)
                mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, TransportState.STOPPED));

            lastProjectionState = TransportState.STOPPED;
        }
        Log.d(TAG, "media projection stopped.");
    }

    @Override
    public void onCompleted() {
        Log.i("TVProjectionPlayer", "media projection completed.");
        if (mTVProjectionPlayerCallback != null)
            mHandler.post(new actionCallBackResult(PLAY_NEXT_ITEM_FOR_YUNOS_PROJECTION, true, null, null));
    }

    @Override
    public void onOccupied() {
        Log.d(TAG, "media projection onOccupied.");
    }

    @Override
    public void onError(ErrorType type) {

        switch (type) {
        // Posted without checking for a listener. actionCallBackResult.run performs that check
        // when it executes, so no result is delivered if none is set.
        case CONNECT_FAILED:
        case CONNECT_TIMEOUT:
        {
            String errMsg = this.mCtx.getString(R.string.network_ischange_stopprojection);
            mHandler.post(new actionCallBackResult(PLAY_ACTION, false, errMsg, null));
            break;
        }
        case CONNECT_BREAK:
        case PLAYER_ERROR:
            if (mTVProjectionPlayerCallback != null) {
                String errMsg = this.mCtx.getString(R.string.tv_projection_error);
                mHandler.post(new actionCallBackResult(PLAY_ACTION, false, errMsg, null));
            }
            break;
        default:
            break;
        }

        Log.d(TAG, "media projection error, type: " + type);
    }

    @Override
    public void onPlaybackInfo(String id, int duration, int postion, int state) {
        PositionInfo posInfo = new PositionInfo(0, formatTime(duration / 1000), mMediaFileURI, formatTime(postion / 1000), "00:00:00");
        if (mTVProjectionPlayerCallback != null)
            mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, true, null, posInfo));

        Log.d(TAG, "onPlaybackInfo, name: " + id + ", duration: " + duration + ", pos:" + postion + ", rate:" + state
                + posInfo.getTrackDuration() + "  " + posInfo.getRelTime());
    }

    @Override
    public void onServerInfo(Map<String, String> infoMap) {
        Log.d(TAG, "onServerInfo, info: " + infoMap);
    }

    /**
     * Queued by AVTransportCallback.eventReceived so that LastChange processing runs on the worker
     * thread, in order with the queued commands.
     */
    private class updateTVStatus implements Runnable {

        LastChange mLastChange;

        updateTVStatus(LastChange lc) {
            mLastChange = lc;
        }

        @Override
        public void run() {
            // A LastChange may carry values for several instances. Only the instance whose ID
            // matches the one set by setMultimediaURI is acted on, so an image projection
            // (instance 1) ignores events for instance 0.
            for (UnsignedIntegerFourBytes instanceId : mLastChange.getInstanceIDs()) {

                if (instanceId.equals(mInstanceId)) {
                    Log.i(TAG, "Processing LastChange event values for instance: " + instanceId);

                    // A new transport state is forwarded as SYNCHRONIZATION_STATUS with the
                    // TransportState value. This is the same code updateTransportInfo uses, so the
                    // listener handles pushed and polled states alike.
                    AVTransportVariable.TransportState ts = mLastChange.getEventedValue(instanceId,
                            AVTransportVariable.TransportState.class);
                    if (ts != null) {
                        Log.i(TAG, "AVTransport service state changed to: "
                                + String.valueOf(ts
                                        .getValue()));

                        if (mTVProjectionPlayerCallback != null)
                        {
                            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null, ts.getValue()));
                        }
                    }

                    AVTransportVariable.CurrentTrackURI currenttracturi = mLastChange.getEventedValue(instanceId,
                            AVTransportVariable.CurrentTrackURI.class);
                    if (currenttracturi != null) {
                        Log.i(TAG, "AVTransport service CurrentTrackURI changed to: " + String.valueOf(currenttracturi
                                .getValue()));

                        // Keeps the renderer's current track URI as reported by the event.
                        mCurrentPlayURL = currenttracturi.getValue().toString();
                    }

                }
            }
        }
    }

    /**
     * GENA subscription to the AVTransport service. It records its subscription ID and turns each
     * LastChange event into an updateTVStatus action.
     */
    private class AVTransportCallback extends SubscriptionCallback {

        public AVTransportCallback(Service service) {
            super(service);
        }

        /**
         * A subscription failure is only logged. No result reaches the listener, and state updates
         * then arrive only through explicit queries.
         */
        @Override
        protected void failed(GENASubscription subscription,
                UpnpResponse responseStatus, Exception exception,
                String defaultMsg) {
            Log.e(TAG, defaultMsg);
        }

        @Override
        protected void established(GENASubscription sub) {
            Log.i(TAG, "AVTransport:Subscription with service established, listening for events.");
            if (sub != null)
                mSubscriptions.put(service.getServiceId(), sub.getSubscriptionId());
        }

        @Override
        protected void ended(GENASubscription subscription,
                CancelReason reason, UpnpResponse responseStatus) {
            Log.i(TAG, "AVTransport:Subscription with service ended." + ((reason != null) ? "Reason: " + reason : ""));
        }

        @Override
        protected void eventReceived(GENASubscription sub) {

            Log.i(TAG, "Event received, sequence number: " + sub.getCurrentSequence());

            LastChange lastChange;

            try {
                // Throws if the event has no LastChange variable, because toString is called on
                // the lookup result. The catch below turns that into a dropped event as well.
                lastChange = new LastChange(
                        new AVTransportLastChangeParser(),
                        sub.getCurrentValues().get("LastChange").toString());
                Log.w(TAG, sub.getCurrentValues().get("LastChange").toString());
            } catch (Exception ex) {
                Log.e(TAG, "Error parsing LastChange event content: " + ex);
                Log.e(TAG, "Cause: " + Exceptions.unwrap(ex));
                return;
            }
            // Processing is handed to the worker rather than done on the cling event thread. This
            // call can block while the worker is running an action.
            pushTVAction(new updateTVStatus(lastChange));

        }

        @Override
        protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
            Log.w(TAG, "Events missed (" + numberOfMissedEvents + "), consider restarting this control point!");
        }
    }

    /**
     * One shared instance delays sending the URI. setMultimediaURI cancels any pending post before
     * replacing the action, so rapid calls collapse into the last one. For example, calls at 0 ms
     * and 200 ms lead to a single SetAVTransportURI queued at about 700 ms.
     */
    class DelayedSetMultimediaURI implements Runnable {

        SetTVURIAction action;

        void setTVURIAction(SetTVURIAction a) {
            action = a;
        }

        @Override
        public void run() {
            Log.d(TAG, "[DelayedSetMultimediaURI] :" + action.toString());
            pushTVAction(action);
        }

    }

    DelayedSetMultimediaURI mDelayedSetURI = new DelayedSetMultimediaURI();

    /**
     * Only one listener is kept, so setting a new one replaces the previous one. Passing null
     * silences every later result.
     */
    public void setCallBack(TVProjectionPlayerCallBack cb) {
        mTVProjectionPlayerCallback = cb;
    }

    /**
     * Leaving TV mode also clears the projection device. isTVMode then reports false, and
     * setMultimediaURI fails until a device is set again.
     */
    public void setTVMode(boolean bTVMode) {
        mbCurInTVMode = bTVMode;

        if (!mbCurInTVMode)
            DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);

    }

    /**
     * True only when TV mode is on and a projection device is currently selected.
     */
    public boolean isTVMode() {
        return mbCurInTVMode && DevMgr.getAdvancedDevMgrInterface()
                .getProjectionDevice() != null;
    }

    /**
     * Receives every result on the Handler thread. The value depends on the code: a TransportState
     * for SYNCHRONIZATION_STATUS, a PositionInfo for GET_POSITIONINFO_ACTION, a MediaInfo for
     * GET_MEDIA_INFO, an Integer for GET_VOLUME and the requested Long for SET_VOLUME. Failures
     * carry a null value and usually a message.
     */
    public interface TVProjectionPlayerCallBack {
        public void actionResult(int commandtype, boolean bsuccess, String resultStr, Object value);
    }

    /**
     * Carries one result from a worker, cling or client thread to the Handler thread, where the
     * listener is called.
     */
    private class actionCallBackResult implements Runnable {

        int ActionType_;
        boolean bSuccess_;
        String errMsg_;
        Object data_;

        actionCallBackResult(int ActionType, boolean bSuccess, String errMsg,
                Object data) {
            ActionType_ = ActionType;
            bSuccess_ = bSuccess;
            errMsg_ = errMsg;
            data_ = data;
        }

        @Override
        public void run() {
            // The listener is read again here because destroy or setCallBack(null) may have
            // cleared it after the result was posted.
            if (mTVProjectionPlayerCallback != null) {
                mTVProjectionPlayerCallback.actionResult(ActionType_, bSuccess_,
                        errMsg_, data_);

                // For play results, logs the time since play() stamped mStartProjection, whether
                // the play succeeded or failed.
                if (ActionType_ == TVProjectionPlayer.PLAY_ACTION) {
                    Log.i("Performance analyze", " local proejction  " + (System.currentTimeMillis() - mStartProjection)
                            + "ms, connect result: " + bSuccess_);
                }
            }
        }
    }

    /**
     * Chooses the DLNA or MediaProjectionClient path for this device and starts sending the URI.
     * It returns false when no projection device is selected, or when a DLNA device lacks
     * AVTransport or a control point, in which case the projection device is also cleared.
     */
    public boolean setMultimediaURI(final String MediaFileURI, final String URIMetaData, int mediaTypeId) {
        boolean bret = false;
        mMediaFileURI = MediaFileURI;

        // The media type becomes the instance ID used by every later action and by LastChange
        // filtering.
        mInstanceId = new UnsignedIntegerFourBytes(mediaTypeId);
        DeviceItem dev = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();
        if (dev != null) {

            // Decided again on every call, so switching between a DLNA device and a
            // MediaProjectionClient device takes effect here. All other command methods follow
            // whatever this last set.
            isDlnaDev = false;
            if (dev.getDLNADevice() != null)
                isDlnaDev = true;

            if (isDlnaDev && dev != null) {
                mService = dev.getDLNADevice().findService(new UDAServiceType("AVTransport"));
            } else
                mService = null;

            if (isDlnaDev) {
                AndroidUpnpService upnpService = DevMgr.getAdvancedDevMgrInterface().getUpnpService();
                if (upnpService != null)
                    mControlPoint = upnpService.getControlPoint();
                else
                    mControlPoint = null;

                // Without the AVTransport service or a control point, DLNA projection cannot work.
                // The device is dropped so isTVMode turns false.
                if (mService == null || mControlPoint == null)
                {
                    DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                    return bret;
                }

                String subscriptionID = mSubscriptions.get(mService.getServiceId());

                // Subscribes again only when no subscription was recorded for this service or the
                // registry no longer knows it. A URI change on a live subscription keeps the
                // existing event stream.
                if (subscriptionID == null || upnpService.getRegistry().getRemoteSubscription(subscriptionID) == null) {

                    // Unsubscribe from any eventing on this service and all
                    // devices
                    if (mAVTransportCallback != null) {
                        // The old subscription is ended on a new thread, so this call does not
                        // wait for it. The field is then replaced with the new callback.
                        final AVTransportCallback oldCallback = mAVTransportCallback;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                oldCallback.end();
                            }
                        }).start();
                    }

                    mAVTransportCallback = new AVTransportCallback(mService);
                    mControlPoint.execute(mAVTransportCallback);
                }

                // Pending commands for the previous media are dropped, and any delayed URI not yet
                // queued is cancelled, so only this URI is sent after 500 ms.
                clearTVAction();
                mHandler.removeCallbacks(mDelayedSetURI);
                mDelayedSetURI.setTVURIAction(new SetTVURIAction(MediaFileURI, URIMetaData));
                mHandler.postDelayed(mDelayedSetURI, 500L);
            } else
                setMediaForYunosProjection(MediaFileURI, URIMetaData);

            // True means the request was accepted. On DLNA, the outcome arrives later as a
            // SET_MULTIMEDIAURI_ACTION result.
            return true;
        }

        return bret;
    }

    /**
     * Returns the URI from the last setMultimediaURI call, even if sending it later failed.
     */
    String getSetedMultimediaURI()
    {
        return mMediaFileURI;
    }
    /**
     * On DLNA, queues SetNextAVTransportURI so the renderer can move to this item after the
     * current one. Without DLNA, the media is replaced immediately through
     * setMediaForYunosProjection, and completion is signalled by onCompleted instead.
     */
    public boolean setNextMultimediaURI(final String MediaFileURI, final String URIMetaData) {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            Log.i("TVProjectionPlayer", "setNextMultimediaURI dlna:" + MediaFileURI + "\nmetaData:" + URIMetaData);
            pushTVAction(new SetNextAVTransportURIAction(MediaFileURI, URIMetaData));
        } else {
            Log.i("TVProjectionPlayer", "setNextMultimediaURI:" + MediaFileURI);
            setMediaForYunosProjection(MediaFileURI, URIMetaData);
        }

        return true;
    }

    /**
     * Worker-side action that sends SetAVTransportURI for the stored URI and metadata, and reports
     * the outcome as SET_MULTIMEDIAURI_ACTION.
     */
    private class SetTVURIAction implements Runnable {
        private String mUri;
        private String mMetaData;

        SetTVURIAction(String uri, String metaData) {
            mUri = uri;
            mMetaData = metaData;
        }

        @Override
        public void run() {
            try {
                URI.create(mUri);

            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "TVProjectionController SetTVURIAction: Invalid URI, can't Projection:" + mUri);
            }

            mControlPoint.execute(new SetAVTransportURI(getInstanceId(), mService, mUri, mMetaData) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, "SetTVURIAction success:" + mUri);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {

                    // A null message is replaced with an empty string so the log line and the
                    // listener get text.
                    if (defaultMsg == null)
                        defaultMsg = "";

                    Log.e(TAG, "SetTVURIAction failed:" + defaultMsg);

                    // Without a UPnP response the request never reached the device, so the
                    // listener is given the localized pairing error instead of the cling message.
                    if (operation == null)
                        defaultMsg = mCtx.getString(R.string.pair_error);

                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_MULTIMEDIAURI_ACTION, false, defaultMsg, null));
                }

            });
        }

        public String toString() {
            return "Uri:" + mUri + " metaData:" + mMetaData;
        }

    }

    /**
     * Worker-side action that queues the following track on the renderer. Its results use the
     * SET_NEXTAVTRANSPORT_URI code, and cling's message is passed through unchanged.
     */
    private class SetNextAVTransportURIAction implements Runnable {
        private String mUri;
        private String mMetaData;

        SetNextAVTransportURIAction(String uri, String metaData) {
            mUri = uri;
            mMetaData = metaData;
        }

        @Override
        public void run() {
            try {
                URI.create(mUri);

            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "TVProjectionController SetNextAVTransportURIAction: Invalid URI, can't Projection:" + mUri);
            }

            mControlPoint.execute(new SetNextAVTransportURI(getInstanceId(), mService, mUri, mMetaData) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, "SetTVURIAction success:" + mUri);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_NEXTAVTRANSPORT_URI, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {

                    if (defaultMsg == null)
                        defaultMsg = "";

                    Log.e(TAG, "SetTVURIAction failed:" + defaultMsg);

                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_NEXTAVTRANSPORT_URI, false, defaultMsg, null));
                }
            });
        }

        public String toString() {
            return "Uri:" + mUri + " metaData:" + mMetaData;
        }

    }

    /**
     * Returns false only on the DLNA path, when the service, the control point or TV mode is
     * missing. The MediaProjectionClient path always returns true, and its outcome arrives through
     * the delegate callbacks.
     */
    public boolean play() {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new PlayAction());
        } else
            yunosProjectionClient.play();

        // Stamped on both paths, after queuing, so the PLAY_ACTION log measures from the request
        // to the delivered result.
        mStartProjection = System.currentTimeMillis();

        return true;
    }

    /**
     * Same guard as play(). On DLNA the PAUSE_ACTION result comes from PauseAction, and on the
     * other path the change comes through onPaused.
     */
    public boolean pause() {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new PauseAction());
        } else
            yunosProjectionClient.pause();

        return true;
    }

    /**
     * The target is in milliseconds. On DLNA, SeekAction truncates it to whole seconds; on the
     * other path, the raw value goes to the client.
     */
    public boolean seek(int seektime) {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new SeekAction(seektime));
        } else {
            yunosProjectionClient.seek(seektime);
        }

        return true;
    }

    /**
     * On DLNA, stopping takes precedence over anything pending. The delayed URI is cancelled and
     * the queue cleared, so StopAction is the next action the worker runs.
     */
    public boolean stop() {
        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            mHandler.removeCallbacks(mDelayedSetURI);
            clearTVAction();

            pushTVAction(new StopAction());

            // Ends the current subscription on a new thread. Once the registry no longer holds it,
            // the next setMultimediaURI subscribes again.
            if (mAVTransportCallback != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mAVTransportCallback.end();
                    }
                }).start();
        } else {
            yunosProjectionClient.stop();
        }

        return true;
    }

    /**
     * On DLNA the reply is a GET_POSITIONINFO_ACTION result carrying cling's PositionInfo. On the
     * other path, the client answers through onPlaybackInfo with a PositionInfo built locally.
     */
    public boolean getPositionInfo() {
        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new GetPositionInfoAction());
        } else {
            yunosProjectionClient.requestPlaybackInfo();
        }

        return true;
    }

    /**
     * Only the DLNA path queries anything. For other devices it returns true without producing a
     * result.
     */
    public boolean getMediaInfo()
    {
        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new GetMediaInfoAction());
        }

        return true;
    }

    /**
     * Zoom factor and focus position are forwarded unchanged. On DLNA they travel inside a JSON
     * CommonCmd built by ZoomAction.
     */
    public boolean zoom(float zoom, float scalePosX, float scalePosY) {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new ZoomAction(zoom, scalePosX, scalePosY));
        } else
            yunosProjectionClient.zoom(zoom, scalePosX, scalePosY);

        return true;
    }

    /**
     * On DLNA the URL, MIME type and metadata are sent as a JSON CommonCmd. The
     * MediaProjectionClient path passes only the URL, always as IMAGE content.
     */
    public boolean preload(String url, String mime, String metaData) {

        if (isDlnaDev) {
            if (mService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new PreloadAction(url, mime, metaData));
        } else
            yunosProjectionClient.preload(MediaConstants.MediaContentType.IMAGE, url);

        return true;
    }

    /**
     * The guard comes before the path check. A non-DLNA device, whose mService is null, gets
     * false, and no query is made for it in any case.
     */
    public boolean updateTransportInfo()
    {
        if (mService == null || mControlPoint == null || !mbCurInTVMode)
            return false;

        if (isDlnaDev)
        {
            pushTVAction(new updateTransportInfo());
        }

        return true;
    }

    /**
     * Looks up RenderingControl again on every call, so a device change since the constructor is
     * picked up. The volume result arrives as SET_VOLUME.
     */
    public boolean setVolume(int value)
    {
        if (isDlnaDev) {
            DeviceItem dev = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();
            if (dev == null)
                return false;
            // The service found here is stored in the field that SetVolumeAction and
            // GetVolumeAction read when they run.
            mRenderingControlService = dev.getDLNADevice().findService(new UDAServiceType("RenderingControl"));
            if (mRenderingControlService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new SetVolumeAction(value));
        } else {
            yunosProjectionClient.setVolume(value);
        }

        return true;
    }

    /**
     * Same lookup as setVolume. Non-DLNA devices get true and no GET_VOLUME result.
     */
    public boolean getVolume()
    {
        if (isDlnaDev) {
            DeviceItem dev = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();
            if (dev == null)
                return false;
            mRenderingControlService = dev.getDLNADevice().findService(new UDAServiceType("RenderingControl"));
            if (mRenderingControlService == null || mControlPoint == null || !mbCurInTVMode)
                return false;

            pushTVAction(new GetVolumeAction());
        }

        return true;
    }

    /**
     * Returns the instance ID set by the last setMultimediaURI. Actions read it when they run, not
     * when they are queued.
     */
    private UnsignedIntegerFourBytes getInstanceId() {
        return mInstanceId;
    }

    /**
     * Sends Play for the current instance and reports PLAY_ACTION. The failure message from cling
     * goes to the listener as it is.
     */
    private class PlayAction implements Runnable {
        @Override
        public void run() {
            mControlPoint.execute(new Play(getInstanceId(), mService) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, "PlayAction success");

                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(PLAY_ACTION, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    Log.e(TAG, "PlayAction failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(PLAY_ACTION, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Sends Pause and reports PAUSE_ACTION with cling's message on failure.
     */
    private class PauseAction implements Runnable {
        @Override
        public void run() {
            mControlPoint.execute(new Pause(getInstanceId(), mService) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, " PauseAction  success");
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(PAUSE_ACTION, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
                    Log.e(TAG, "PauseAction  failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(PAUSE_ACTION, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Sends Stop and reports STOP_ACTION. It is pushed by stop() only after the queue has been
     * cleared.
     */
    private class StopAction implements Runnable {
        @Override
        public void run() {
            mControlPoint.execute(new Stop(getInstanceId(), mService) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, "StopAction success");
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(STOP_ACTION, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation,
                        String defaultMsg) {
                    Log.e(TAG, "StopAction  failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(STOP_ACTION, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Seek sent with REL_TIME-style text built from whole seconds.
     */
    private class SeekAction implements Runnable {

        private String target;

        public SeekAction(int sendTarget) {
            // Milliseconds are truncated to seconds before formatting, so 90500 becomes 90 seconds
            // and the extra 500 ms are lost.
            target = ModelUtil.toTimeString(sendTarget / 1000);
        }

        @Override
        public void run() {
            mControlPoint.execute(new Seek(getInstanceId(), mService,
                    target) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, "SeekAction success");
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SEEK_ACTION, true, null, null));
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation,
                        String defaultMsg) {
                    Log.e(TAG, "SeekAction failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SEEK_ACTION, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Sends zoom as a JSON command through the generic CommonCmd action and reports ZOOM_ACTION.
     */
    private class ZoomAction implements Runnable {

        double zoomValue;
        double scalePosXValue;
        double scalePosYValue;

        public ZoomAction(float zoom, float scalePosX, float scalePosY) {
            zoomValue = zoom;
            scalePosXValue = scalePosX;
            scalePosYValue = scalePosY;
        }

        @Override
        public void run() {
            try {

                // Keys Command_Type, Zoom_Scale, Zoom_Scale_PosX and Zoom_Scale_PosY form the
                // command text the renderer receives.
                JSONObject commontype = new JSONObject();
                commontype.put("Command_Type", "Zoom");
                commontype.put("Zoom_Scale", zoomValue);
                commontype.put("Zoom_Scale_PosX", scalePosXValue);
                commontype.put("Zoom_Scale_PosY", scalePosYValue);

                mControlPoint.execute(new CommonCmd(getInstanceId(),
                        mService, commontype.toString()) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        Log.i(TAG, "ZoomAction success");
                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(ZOOM_ACTION, true, null, null));
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {
                        Log.e(TAG, "ZoomAction failed:" + defaultMsg);

                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(ZOOM_ACTION, false, defaultMsg, null));
                    }
                });
            } catch (Exception e) {
                // Errors while building or submitting the command, such as JSONException for a NaN
                // or infinite value, are only logged. No ZOOM_ACTION result reaches the listener.
                Log.i(TAG, "ZoomAction failed!" + e.toString());
            }

        }
    }

    /**
     * Sends a Preload JSON command through CommonCmd and reports PRELOAD_ACTION.
     */
    private class PreloadAction implements Runnable {

        String url;
        String mime;
        String metaData;

        public PreloadAction(String url, String mime, String metaData) {
            this.url = url;
            this.mime = mime;
            this.metaData = metaData;
        }

        @Override
        public void run() {
            try {

                // Command_Type is Preload, and the URL, MIME type and metadata go in their own
                // keys. A null value makes JSONObject.put remove that key instead of storing it.
                JSONObject commontype = new JSONObject();
                commontype.put("Command_Type", "Preload");
                commontype.put("Preload_URL", url);
                commontype.put("Preload_MIME", mime);
                commontype.put("Preload_MetaData", metaData);

                mControlPoint.execute(new CommonCmd(getInstanceId(),
                        mService, commontype.toString()) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        Log.i(TAG, "PreloadAction success");

                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(PRELOAD_ACTION, true, null, null));
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {
                        Log.e(TAG, "PreloadAction failed:" + defaultMsg);

                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(PRELOAD_ACTION, false, defaultMsg, null));
                    }
                });
            } catch (Exception e) {
                // As in ZoomAction, an exception here is logged and no PRELOAD_ACTION result is
                // posted.
                Log.i(TAG, "PreloadAction failed!" + e.toString());
            }

        }
    }

    /**
     * Queries position and passes cling's PositionInfo unchanged as the GET_POSITIONINFO_ACTION
     * value.
     */
    private class GetPositionInfoAction implements Runnable {

        @Override
        public void run() {
            try {
                mControlPoint.execute(new GetPositionInfo(getInstanceId(), mService) {

                    @Override
                    public void received(ActionInvocation actionInvocation,
                            PositionInfo positionInfo) {

                        Log.d(TAG, positionInfo.toString());

                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, true, null, positionInfo));
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {
                        Log.e(TAG, "GetPositionInfoAction failed:" + defaultMsg);
                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(GET_POSITIONINFO_ACTION, false, defaultMsg, null));
                    }
                });
            } catch (Exception ex) {
                // Exceptions thrown while submitting are logged and no result is posted, so the
                // listener must not wait indefinitely for a reply.
                Log.e(TAG, "GetPositionInfoAction in exception:" + ex.toString());
                ex.printStackTrace();
            }

        }
    }

    /**
     * Queries media info and delivers cling's MediaInfo as the GET_MEDIA_INFO value.
     */
    private class GetMediaInfoAction implements Runnable {
        @Override
        public void run() {

            try {
                mControlPoint.execute(new GetMediaInfo(getInstanceId(), mService) {

                    @Override
                    public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
                        Log.d(TAG, "GetMediaInfoAction received:" + mediaInfo.toString());

                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(GET_MEDIA_INFO, true, null, mediaInfo));
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {
                        Log.e(TAG, "GetMediaInfoAction failed:" + defaultMsg);
                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(GET_MEDIA_INFO, false, defaultMsg, null));
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, "GetMediaInfoAction in exception:" + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Polls the transport state and delivers it as SYNCHRONIZATION_STATUS, the same code
     * LastChange events use. Failure posts that code with success false.
     */
    private class updateTransportInfo implements Runnable {

        @Override
        public void run() {

            try {
                mControlPoint.execute(new GetTransportInfo(getInstanceId(), mService) {

                    @Override
                    public void received(ActionInvocation actionInvocation, TransportInfo transportInfo) {
                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, true, null,
                                    transportInfo.getCurrentTransportState()));
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.e(TAG, "Can't retrieve initial TransportInfo: " + defaultMsg);
                        if (mTVProjectionPlayerCallback != null)
                            mHandler.post(new actionCallBackResult(SYNCHRONIZATION_STATUS, false, defaultMsg, null));
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, "updateTransportInfo in exception:" + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends GetMediaInfo directly rather than through the queue. The received result is discarded,
     * and only a failure is logged.
     */
    private void updateMediaInfo() {

        mControlPoint.execute(new GetMediaInfo(getInstanceId(), mService) {

            @Override
            public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {

            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "Can't retrieve initial MediaInfo: " + defaultMsg);
            }
        });
    }

    /**
     * Reads the renderer volume through RenderingControl and posts it as a boxed Integer under
     * GET_VOLUME.
     */
    private class GetVolumeAction implements Runnable {
        @Override
        public void run() {
            mControlPoint.execute(new GetVolume(getInstanceId(), mRenderingControlService) {
                @Override
                public void received(ActionInvocation actionInvocation, int currentVolume) {
                    Log.i(TAG, " GetVolumeAction  success");
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(GET_VOLUME, true, null, currentVolume));
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Log.e(TAG, "GetVolumeAction  failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(GET_VOLUME, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Sets the renderer volume. The value is widened to long because cling's SetVolume takes a
     * long.
     */
    private class SetVolumeAction implements Runnable {

        long volume;

        SetVolumeAction(long val) {
            volume = val;
        }

        @Override
        public void run() {
            mControlPoint.execute(new SetVolume(getInstanceId(), mRenderingControlService, volume) {
                @Override
                public void success(ActionInvocation invocation) {
                    Log.i(TAG, " SetVolumeAction  success");
                    // On success, the requested value is echoed back as a Long; it is not a volume
                    // read back from the renderer.
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_VOLUME, true, null, SetVolumeAction.this.volume));
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Log.e(TAG, "SetVolumeAction  failed:" + defaultMsg);
                    if (mTVProjectionPlayerCallback != null)
                        mHandler.post(new actionCallBackResult(SET_VOLUME, false, defaultMsg, null));
                }
            });
        }
    }

    /**
     * Reflects only the last setMultimediaURI call that found a device.
     */
    public boolean isDlnaDev() {
        return isDlnaDev;
    }

    /**
     * Hands media to the MediaProjectionClient. It derives type, title and thumbnail from
     * DIDL-Lite metadata, and the server address from the projection device.
     */
    private void setMediaForYunosProjection(String url, String metaData) {
        DeviceItem dev = DevMgr.getAdvancedDevMgrInterface().getProjectionDevice();
        if (dev != null) {
            MediaConstants.MediaContentType mediaType = MediaConstants.MediaContentType.NULL;

            String title = null;
            String thumbnail = null;
            try {
                DIDLParser didlParser = new DIDLParser();
                // Any parse failure, including null metadata, is caught below. The media is then
                // still sent, with type NULL and no title or thumbnail.
                DIDLContent didl = didlParser.parse(metaData);
                List<Item> items = didl.getItems();
                // Only the first DIDL item counts. A VideoItem gives VIDEO, an AudioItem gives
                // AUDIO plus its first album art URI as thumbnail, an ImageItem gives IMAGE, and
                // any other item keeps NULL but still supplies the title.
                if (items.size() >= 1) {
                    Item item = items.get(0);
                    if (item instanceof VideoItem) {
                        mediaType = MediaConstants.MediaContentType.VIDEO;
                    } else if (item instanceof AudioItem) {
                        URI thumbnailUri = ((AudioItem)item).getFirstAlbumArtURI();
                        if (thumbnailUri != null) {
                          thumbnail = thumbnailUri.toString();
                        }
                        mediaType = MediaConstants.MediaContentType.AUDIO;
                    } else if (item instanceof ImageItem) {
                        mediaType = MediaConstants.MediaContentType.IMAGE;
                    }
                    title = item.getTitle();
                }
            } catch (Exception e) {
                Log.w(TAG, "Get the MIME by currentURIMetaData failed!");
            }
            String ip = getRemoteDevIP(dev);
            // Port -1 means the device reported no projection port. In that case nothing is sent
            // to the client and only the log line below is written.
            int port = -1;
            if (dev.getDevInfo() != null) {
                port = dev.getDevInfo().mProjectionPort;
            }
            if (port != -1) {
                yunosProjectionClient.setServerInfo(ip, port);
                Log.i("TVProjectionPlayer", "uri:"+url + " title:"+title);
                yunosProjectionClient.setMedia(mediaType, url, title, thumbnail);
            }
            Log.w(TAG, "setMedia url: " + url + ", title: " + title + ", thumbnail: " + thumbnail);
        }
    }

    /**
     * Address used by setServerInfo for the MediaProjectionClient connection.
     */
    private String getRemoteDevIP(DeviceItem dev) {
        return dev.getIP();
    }

    /**
     * Maps the media type IDs to content types: 0 to VIDEO, 1 to IMAGE, 2 to AUDIO, and any other
     * value to NULL.
     */
    private MediaConstants.MediaContentType getMediaContentType(int mediaTypeId) {
        return (mediaTypeId == MEDIATYPEID_VIDEO) ? MediaConstants.MediaContentType.VIDEO : (mediaTypeId == MEDIATYPEID_IMAGE)
                ? MediaConstants.MediaContentType.IMAGE : (mediaTypeId == MEDIATYPEID_MUSIC) ? MediaConstants.MediaContentType.AUDIO
                        : MediaConstants.MediaContentType.NULL;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 1 hour, 125/60 = 2 minutes and 3725 % 60 = 5 seconds, so the result is
     * 01:02:05. Hours of 100 or more print in full, as in 100:00:00.
     */
    private String formatTime(int nTime) {
        int nHour = (nTime/3600);
        int nMinute = (nTime - nHour*3600)/60;
        int nSecond = nTime % 60;

        return String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
    }

}
