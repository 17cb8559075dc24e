/*
 * Runs one speech recognition at a time on a background thread. start() launches recognize(),
 * which reads fixed-size microphone frames and appends them as PCM. Each frame's data, detected
 * voice and volume go to the StageListener through a main-thread Handler. Recording ends on
 * stop(), cancel(), a microphone error or a long silence. The voice is then sent to
 * RecognitionServiceStandin, and the parsed answer reaches the RecognizeListener with a status.
 * Static configure and initWithAppKey set process-wide keys, and checkService probes the host on
 * its own thread.
 */
package com.taobao.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.speech.asr.internal.connector.WebsocketRecogDataParser;
import com.taobao.speech.asr.internal.device.MicrophoneStandin;
import com.taobao.speech.asr.internal.device.RecognitionServiceStandin;
import com.taobao.speech.asr.internal.utils.JoyPrint;

import java.io.ByteArrayOutputStream;

/**
 * A speech recognizer: records the microphone until stop(), or until the voice has been silent
 * for the max stall time after the min record time, then sends the voice to the recognition
 * service and reports its answer. Listeners are called on the main thread.
 */
public class MRecognizer {

    private static final String TAG = "MRecognizer";
    private static final int FRAME_SAMPLES = 320; // 20 ms at 16 kHz

    private static Context sCtx;
    private static String sScene;
    private static String[] sAppKeys;
    private static String[] sAppSecrets;
    private static String sAppKey;
    /**
     * volatile because checkService writes it on a worker thread while isSerivceAvailable may read
     * it on any other.
     */
    private static volatile boolean sServiceAvailable;

    public static void configure(Context ctx, String scene, String[] appKeys, String[] appSecrets) {
        sCtx = null != ctx ? ctx.getApplicationContext() : null;
        sScene = scene;
        sAppKeys = appKeys;
        sAppSecrets = appSecrets;
        // The first key becomes the current key. A null or empty array leaves the earlier key, for
        // example one set by initWithAppKey.
        if (null != appKeys && appKeys.length > 0) {
            sAppKey = appKeys[0];
        }
    }

    public static void openLog(boolean open) {
        JoyPrint.setEnabled(open);
    }

    public static void initWithAppKey(String appKey) {
        sAppKey = appKey;
    }

    /** As found by the last checkService(). */
    public static boolean isSerivceAvailable() {
        return sServiceAvailable;
    }

    public static MRecognizer newInstance(Context ctx, RecognizeListener recognizeListener, StageListener stageListener) {
        return new MRecognizer(recognizeListener, stageListener);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RecognizeListener mRecognizeListener;
    private final StageListener mStageListener;

    /**
     * Milliseconds of silence after which recording ends, once mMinRecordTime has passed.
     */
    private int mMaxStallTime = 2000;
    private int mMinRecordTime = 1000;
    /**
     * A frame whose RMS volume reaches this value counts as voice and resets the silence timer.
     */
    private int mMinMuteValue = 400;
    /**
     * Least milliseconds between two onVoiceVolume reports.
     */
    private int mMinVoiceValueInterval = 100;
    private String mHost;
    /**
     * When false, checkService reports unavailable without probing the host.
     */
    private boolean mConnectorEnabled = true;

    /**
     * These flags are written by start, stop, cancel and the main thread but read by the worker
     * thread, hence volatile.
     */
    private volatile boolean mStarted;
    private volatile boolean mStopRequested;
    private volatile boolean mCancelRequested;
    /**
     * Empty until a recording ends, then that recording's bytes, including those of a cancelled
     * run.
     */
    private volatile byte[] mObject = new byte[0];

    private MRecognizer(RecognizeListener recognizeListener, StageListener stageListener) {
        mRecognizeListener = recognizeListener;
        // An empty anonymous StageListener stands in for null, so the worker calls it without
        // checks; this compiles only because its methods have bodies.
        mStageListener = null != stageListener ? stageListener : new StageListener() {
        };
    }

    public void setMaxStallTime(int ms) {
        mMaxStallTime = ms;
    }

    public void setMinRecordTime(int ms) {
        mMinRecordTime = ms;
    }

    public void setMinMuteValue(int value) {
        mMinMuteValue = value;
    }

    public void setMinVoiceValueInterval(int ms) {
        mMinVoiceValueInterval = ms;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setConnectorEnabled(boolean enabled) {
        mConnectorEnabled = enabled;
    }

    /** The voice of the last recording, 16-bit little-endian PCM. */
    public byte[] getObject() {
        return mObject;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks the service whether it can be reached; the answer comes through onServiceStatChanged. */
    public void checkService() {
        // The host is read once here, so a later setHost does not change the check already under
        // way.
        final String host = mHost;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Short-circuits to false without touching the network when the connector is off
                // or no app key is set.
                final boolean ok = mConnectorEnabled && null != sAppKey && RecognitionServiceStandin.isReachable(host);
                sServiceAvailable = ok;
                JoyPrint.d(TAG, "service " + host + " available: " + ok);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRecognizeListener) {
                            // The same flag is passed as both arguments.
                            mRecognizeListener.onServiceStatChanged(ok, ok);
                        }
                    }
                });
            }
        }, "MRecognizer-check").start();
    }

    /** Starts a recognition; false when one is already running. */
    public synchronized boolean start() {
        // synchronized makes the check and set atomic against concurrent start calls. mStarted
        // stays true until the runnable posted by finish clears it on the main thread.
        if (mStarted) {
            return false;
        }
        mStarted = true;
        // Flags from the previous run are reset before the worker starts, so a stop or cancel from
        // earlier cannot end this run.
        mStopRequested = false;
        mCancelRequested = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                recognize();
            }
        }, "MRecognizer-record").start();
        return true;
    }

    /** Ends the recording; what was recorded is recognized. */
    public void stop() {
        // A stop before start is wiped by start's reset, and stop does not wait for the
        // recognition to end.
        mStopRequested = true;
    }

    /** Ends the recognition without a result (status 3). */
    public void cancel() {
        // A cancel outside a run is ignored, so it cannot end the next run.
        if (mStarted) {
            mCancelRequested = true;
        }
    }

    private void recognize() {
        MicrophoneStandin mic = new MicrophoneStandin();
        ByteArrayOutputStream voice = new ByteArrayOutputStream();
        short[] frame = new short[FRAME_SAMPLES];
        long begin = System.currentTimeMillis();
        // Silence is counted from the start when no one speaks; with the defaults such a run stops
        // after 2000 ms.
        long lastVoice = begin;
        // Starting at 0 makes the first frame always report its volume.
        long lastVolume = 0;
        boolean recordOk = true;

        mic.open();
        post(new Runnable() {
            @Override
            public void run() {
                mStageListener.onStartRecording(MRecognizer.this);
            }
        });
        while (!mStopRequested && !mCancelRequested) {
            final int n = mic.read(frame, frame.length);
            // A negative read ends the loop, and the run finishes with STATUS_RECORDING_ERROR
            // unless it was cancelled.
            if (n < 0) {
                recordOk = false;
                break;
            }
            // Copied because frame is refilled by the next read while posted runnables may still
            // hold data.
            final short[] data = java.util.Arrays.copyOf(frame, n);
            final byte[] bytes = toBytes(data, n);
            voice.write(bytes, 0, bytes.length);
            final int volume = volumeOf(data, n);
            long now = System.currentTimeMillis();
            // With the default 400, a frame of RMS 450 counts as voice and its bytes go to
            // onVoiceDetected, while RMS 300 does not.
            if (volume >= mMinMuteValue) {
                lastVoice = now;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mStageListener.onVoiceDetected(bytes, bytes.length);
                    }
                });
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mStageListener.onVoiceData(data, n);
                }
            });
            // Throttles volume reports to at most one per mMinVoiceValueInterval milliseconds.
            if (now - lastVolume >= mMinVoiceValueInterval) {
                lastVolume = now;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mStageListener.onVoiceVolume(volume);
                    }
                });
            }
            // Both conditions must hold. With the defaults, speech up to 1500 ms and then quiet
            // ends recording at 3500 ms, while quiet from the start ends it at 2000 ms.
            if (now - begin >= mMinRecordTime && now - lastVoice >= mMaxStallTime) {
                JoyPrint.d(TAG, "silent for " + (now - lastVoice) + " ms, stop recording");
                break;
            }
        }
        mic.close();
        // Stored before any callback is posted, so getObject already returns the new voice when
        // onStopRecording runs.
        mObject = voice.toByteArray();
        final byte[] all = mObject;
        post(new Runnable() {
            @Override
            public void run() {
                mStageListener.onStopRecording(MRecognizer.this);
                // Both onStopRecording overloads are called, first with the recognizer and then
                // with the whole voice.
                mStageListener.onStopRecording(all);
            }
        });

        // Cancel is checked before a recording error, so a cancelled run reports STATUS_CANCELLED
        // even if the microphone also failed.
        if (mCancelRequested) {
            finish(RecognizeListener.STATUS_CANCELLED, null);
            return;
        }
        if (!recordOk) {
            finish(RecognizeListener.STATUS_RECORDING_ERROR, null);
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                mStageListener.onStartRecognizing(MRecognizer.this);
            }
        });
        // Blocks the worker thread until the service answers; a null answer counts as a recognizer
        // error below.
        String resp = RecognitionServiceStandin.recognize(mHost, all);
        post(new Runnable() {
            @Override
            public void run() {
                mStageListener.onStopRecognizing(MRecognizer.this);
            }
        });
        // A cancel that arrives during the request throws its answer away.
        if (mCancelRequested) {
            finish(RecognizeListener.STATUS_CANCELLED, null);
            return;
        }
        if (null == resp) {
            finish(RecognizeListener.STATUS_RECOGNIZER_ERROR, null);
            return;
        }
        WebsocketRecogDataParser.Result parsed = WebsocketRecogDataParser.parse(resp);
        // An answer the parser marks as failed, or one without results, reports STATUS_NOTHING
        // rather than an error.
        if (!parsed.isSucceed || null == parsed.results) {
            finish(RecognizeListener.STATUS_NOTHING, null);
            return;
        }
        RecognizeListener.RecognizedResult result = new RecognizeListener.RecognizedResult();
        result.recognizedString = parsed.asr;
        result.results = parsed.results;
        result.nlpString = parsed.nlp;
        result.result = parsed.result;
        result.uid = parsed.uid;
        finish(RecognizeListener.STATUS_OK, result);
    }

    /**
     * Every path through recognize ends here exactly once. The Handler runs posts in order, so the
     * result comes after all earlier stage callbacks, and start() is refused until then.
     */
    private void finish(final int status, final RecognizeListener.RecognizedResult result) {
        JoyPrint.d(TAG, "recognition done, status " + status);
        post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may call start() for a new
                // run.
                mStarted = false;
                if (null != mRecognizeListener) {
                    mRecognizeListener.onRecognizingResult(status, result);
                }
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private static byte[] toBytes(short[] data, int n) {
        // Writes each sample low byte first: 0x1234 becomes 0x34 then 0x12.
        byte[] out = new byte[n * 2];
        for (int i = 0; i < n; ++i) {
            out[2 * i] = (byte) data[i];
            // The shift keeps the sign, so -2 (0xFFFE) gives the bytes FE and FF.
            out[2 * i + 1] = (byte) (data[i] >> 8);
        }
        return out;
    }

    /** Root mean square of the samples. */
    static int volumeOf(short[] data, int n) {
        // Zero or negative n answers 0 instead of dividing by zero.
        if (n <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; ++i) {
            // Squares are summed in a double, so large 16-bit samples cannot overflow.
            sum += (double) data[i] * data[i];
        }
        // For example, the samples 3 and -4 give sqrt((9 + 16) / 2), about 3.54, which is
        // truncated to 3.
        return (int) Math.sqrt(sum / n);
    }
}
