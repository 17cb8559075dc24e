/*
 * Drives the speech recognition engine through a state machine and relays its events to a local
 * IAsrListener and, while ASR is available, as packets over AsrVConn. startRecord, stopRecord and
 * cancelRecord move mStat toward a target state, and the engine callbacks confirm it: IDLE,
 * WILL_START_RECORD, RECORDING, WILL_STOP_RECORD, RECOGNIZING, then IDLE again on the final
 * result. Each step checks mStat through checkStat and drops events that arrive in an unexpected
 * state. The engine is configured once in the constructor, using the static asrMode and
 * asrLanguage that AsrVConn updates from received packets.
 */
package com.yunos.tvhelper.asr.biz.main;

import android.text.TextUtils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tvhelper.asr.api.AsrApiBu;
import com.yunos.tvhelper.asr.api.AsrPublic;
import com.yunos.tvhelper.asr.api.IAsrApi;
import com.yunos.tvhelper.asr.biz.AsrDef;
import com.yunos.tvhelper.asr.biz.main.jni.AsrDelListener;
import com.yunos.tvhelper.asr.biz.main.jni.AsrInitCfg;
import com.yunos.tvhelper.asr.biz.main.jni.AsrJniImp;
import com.yunos.tvhelper.asr.biz.main.jni.AsrListener;
import com.yunos.tvhelper.asr.biz.main.jni.RecogResult;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_out_asrStreaming;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_out_recognizeResult;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_out_startRecord;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_out_stopRecord;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_out_volume;

import java.util.Locale;

import org.json.JSONObject;

public class ASR implements AsrPublic.IASR {
    // region misc

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // region static methods

    private static ASR mInst;
    /**
     * Read only in initRecognizer, so a change takes effect when the next instance is created.
     */
    public static int asrMode = 0; // 0：ds 1：shurufa
    /**
     * Read on each startRecord. An empty value or mandarin, in any letter case, lets the start go
     * ahead.
     */
    public static String asrLanguage = "mandarin";

    public static void createInst(boolean isIdstClient) {
        AssertEx.logic(null == mInst);
        mInst = new ASR(isIdstClient);
    }

    public static void freeInstIf() {
        if (null == mInst) {
            return;
        }

        ASR t = mInst;
        mInst = null;
        t.closeObj();
    }

    public static ASR getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // endregion

    private AsrJniImp mController;
    private boolean mIsIdstClient = true;

    private enum Stat {
        IDLE,
        WILL_START_RECORD,
        RECORDING,
        WILL_STOP_RECORD,
        RECOGNIZING
    }

    /**
     * Volatile because the start worker thread writes it while the engine callbacks, which assert
     * the main thread, read and update it.
     */
    private volatile Stat mStat = Stat.IDLE;
    /**
     * Kept so freeRecognizerIf can tell whether a start is still running.
     */
    private Thread mStartRecordThread;
    private AsrPublic.IAsrListener mAsrListener;

    private ASR(boolean isIdstClient) {
        LogEx.i(tag(), "hit");

        mIsIdstClient = isIdstClient;
        initRecognizer();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        freeRecognizerIf();
    }

    private void initRecognizer() {
        LogEx.i(tag(), "hit");

        AsrInitCfg config = new AsrInitCfg();
        // The app key depends on whether this is an idst client and, for an idst client, on
        // asrMode at construction.
        if(mIsIdstClient) {
            config.appKey = (asrMode == 1 ? "YOUR_SHURUFA_APP_KEY" : "YOUR_DS_STREAMING_APP_KEY");
        } else {
            config.appKey = "YOUR_APP_KEY";
        }
        mController = new AsrJniImp(mListener);
        mController.init(config);
        mController.openLog(AsrDef.ASR_ENABLE_LOG);
        // Lets the engine end recording on its own. The next three calls set its stall, minimum
        // record time and mute limits.
        mController.setRecordAutoStop(true);
        mController.setMaxStallTime(10000);
        mController.setMinRecordTime(2000);
        mController.setMinMuteValue(400);

        LogEx.i(tag(), "SDK version : " + mController.getBuildVersion());
    }

    private void freeRecognizerIf() {
        LogEx.i(tag(), "hit");

        if (null != mController) {
            // unInit is skipped while the start worker is still alive and may be calling start on
            // this controller. The field is dropped either way.
            if (null == mStartRecordThread || !mStartRecordThread.isAlive()) {
                mController.unInit();
            }
            mController = null;
        }

        // With the listener cleared, callbacks that still arrive reach no caller.
        mAsrListener = null;
    }

    public boolean isInited() {
        return (null != mController) ? true : false;
    }

    @Override // IASR
    public void setListener(AsrPublic.IAsrListener listener) {
        mAsrListener = listener;
    }

    @Override // IASR
    public void startRecord() {
        LogEx.i(tag(), "do start: language = " + asrLanguage);
        // start runs on a worker thread, and there is no state check here. The state becomes
        // WILL_START_RECORD before the engine starts (and goes back if start fails), so the engine's
        // onStartRecording, which may come before start returns, moves it to RECORDING. The worker
        // starts the controller taken here, so a free in the meantime does not leave it without one.
        final AsrJniImp controller = mController;
        mStartRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                // The prior state is saved so it can be restored. ret stays false when the
                // language is unsupported, so a refused start restores the state just like a
                // failed one.
                Stat stat = mStat;
                // only mandarin is supported; other languages fail to start
                if (TextUtils.isEmpty(asrLanguage) || (!TextUtils.isEmpty(asrLanguage) && "mandarin".equalsIgnoreCase(asrLanguage))) {
                    mStat = Stat.WILL_START_RECORD;
                    ret = controller.start(false);
                }
                if (!ret) {
                    mStat = stat;
                    LogEx.w(tag(), "start failed");
                }
            }
        });
        mStartRecordThread.start();
    }

    @Override // IASR
    public void stopRecord() {
        LogEx.i(tag(), "do stop");
        // Stopping is allowed from RECORDING or again while already stopping. The engine's
        // onStopRecording later moves the state to RECOGNIZING.
        if (checkStat("stop recording", Stat.RECORDING, Stat.WILL_STOP_RECORD)) {
            mController.stop();
            mStat = Stat.WILL_STOP_RECORD;
        }
    }

    @Override // IASR
    public void cancelRecord() {
        LogEx.i(tag(), "do cancel");
        if (checkStat("recognize result", Stat.RECORDING)) {
            mController.cancel();
            mStat = Stat.WILL_STOP_RECORD;
        }

        // Cleared even when no recording was cancelled, so the current listener gets no further
        // events until setListener is called again.
        mAsrListener = null;
    }

    @Override
    public void sendText(String text) {
        LogEx.i(tag(), "text: " + text);
        if (!StrUtil.isValidStr(text)) {
            LogEx.w(tag(), "null text");
        } else if (checkStat("send text", Stat.IDLE)) {
            if (!mIsIdstClient) {
                LogEx.w(tag(), "not idst client");
            } else {
                IAsrApi api = AsrApiBu.api();
                if (api.isAsrAvailable()) {
                    AsrPacket_out_asrStreaming packet = new AsrPacket_out_asrStreaming();
                    packet.mResult = new RecogResult();
                    packet.mResult.finish = true;
                    packet.mResult.asr_out = String.format(Locale.getDefault(),"{\"finish\":1,\"result\":%1$s,\"status\":1,\"version\":\"4.0\"}", JSONObject.quote(text));
                    packet.mStatus = 0;
                    AsrVConn.getInst().sendPacket(packet);
                }
            }
        }
    }

    /**
     * Returns whether mStat equals any of the given states, and on a miss logs the reason and the
     * expected states. expectStr collects only the states checked before a match, so it is
     * complete exactly when nothing matched.
     */
    private boolean checkStat(String userReason, Stat... stats) {
        AssertEx.logic(StrUtil.isValidStr(userReason));
        AssertEx.logic(stats.length > 0);

        int idx;
        String expectStr = "";
        for (idx = 0; idx < stats.length; idx++) {
            if (mStat == stats[idx]) {
                break;
            }
            expectStr += stats[idx] + " ";
        }

        boolean ok = (idx < stats.length);

        if (!ok) {
            LogEx.w(tag(), "check stat failed for [" + userReason + "], current stat: " + mStat + ", expected: " + expectStr);
        }

        return ok;
    }

    /**
     * Engine callbacks arrive through AsrDelListener, and each handler below asserts that it runs
     * on the main thread.
     */
    AsrDelListener mListener = AsrDelListener.create(new AsrListener() {
        public void onRecognizingResult(int status, RecogResult result) {
            processRecognizingResult(status, result);
        }

        public void onVoiceVolume(int volume) {
            processVoiceVolume(volume);
        }

        public void onStartRecording() {
            processStartRecording();
        }

        public void onStopRecording() {
            processStopRecording();
        }

    });

    private void processVoiceVolume(int volume) {
        AssertEx.logic(ThreadUtil.isMainThread());

        if (checkStat("on voice volume", Stat.RECORDING)) {
            // Clamps the volume into 0 to ASR_MAX_VOLUME before relaying it, so -5 becomes 0 and
            // 130 becomes 100.
            if (volume < 0) {
                volume = 0;
            } else if (volume > AsrPublic.ASR_MAX_VOLUME) {
                volume = AsrPublic.ASR_MAX_VOLUME;
            }

            IAsrApi api = AsrApiBu.api();
            if (api.isAsrAvailable()) {
                AsrPacket_out_volume packet = new AsrPacket_out_volume();
                packet.mVolume = volume;
                AsrVConn.getInst().sendPacket(packet);
            }

            if (null != mAsrListener) {
                mAsrListener.onRecordVolume(volume);
            }
        }
    }

    private void processStartRecording() {
        AssertEx.logic(ThreadUtil.isMainThread());
        IAsrApi api = AsrApiBu.api();
        // The start packet is sent whatever the state. Only the listener call and the move to
        // RECORDING depend on WILL_START_RECORD.
        if (api.isAsrAvailable()) {
            AsrPacket_out_startRecord packet = new AsrPacket_out_startRecord();
            AsrVConn.getInst().sendPacket(packet);
        }
        if (checkStat("on start record", Stat.WILL_START_RECORD)) {
            LogEx.i(tag(), "hit");

            if (null != mAsrListener) {
                mAsrListener.onStartRecord();
            }

            mStat = Stat.RECORDING;
        }
    }

    private void processStopRecording() {
        AssertEx.logic(ThreadUtil.isMainThread());
        IAsrApi api = AsrApiBu.api();
        // As with start, the stop packet goes out regardless of state, and only the listener call
        // and the move to RECOGNIZING are gated.
        if (api.isAsrAvailable()) {
            AsrPacket_out_stopRecord packet = new AsrPacket_out_stopRecord();
            AsrVConn.getInst().sendPacket(packet);
        }
        if (checkStat("on stop record", Stat.RECORDING, Stat.WILL_STOP_RECORD)) {
            LogEx.i(tag(), "hit");

            if (null != mAsrListener) {
                mAsrListener.onStopRecord();
            }

            mStat = Stat.RECOGNIZING;
        }
    }

    private void processRecognizingResult(int status, RecogResult result) {
        AssertEx.logic(ThreadUtil.isMainThread());
        LogEx.i(tag(), "status: " + status);

        // A null result is ignored and the state is left unchanged.
        if(null == result) {
            return;
        }

        if(mIsIdstClient) {
            LogEx.i(tag(), "text: " + result.asr_out + " | finish: " + result.finish);
            IAsrApi api = AsrApiBu.api();
            if (api.isAsrAvailable()) {
                AsrPacket_out_asrStreaming packet = new AsrPacket_out_asrStreaming();
                packet.mResult = result;
                packet.mStatus = status;
                AsrVConn.getInst().sendPacket(packet);
            }

            // For idst clients every partial result is relayed, but only a finished one ends
            // recognition.
            if(!result.finish) {
                return;
            }
        } else {
            // Results from a client that is not idst are relayed as recognize-result packets and
            // always go on to end recognition.
            LogEx.i(tag(), "text: " + result.asr_out + " | result: " + result.out + "| nlp:" + result.results);
            IAsrApi api = AsrApiBu.api();
            if (api.isAsrAvailable()) {
                AsrPacket_out_recognizeResult packet = new AsrPacket_out_recognizeResult();
                packet.mResult = result;
                packet.mStatus = status;
                AsrVConn.getInst().sendPacket(packet);
            }
        }

        if (checkStat("recognize result", Stat.RECOGNIZING)) {
            mStat = Stat.IDLE;

            // The listener is cleared before onRecognized runs, so a callback that sets a new
            // listener keeps it.
            AsrPublic.IAsrListener listener = mAsrListener;
            if (null != listener) {
                mAsrListener = null;
                listener.onRecognized(result.asr_out);
            }
        }
    }

} // class
