/*
 * Wraps a speech recognizer as an AsrController: recognizer callbacks become Handler messages, and
 * the handler updates asrState, notifies the AsrListener and forwards each stage to the server as
 * a small JSON package through the inherited send listener. A session runs as follows: recording
 * starts, then recording stops, which also starts a five-second timeout thread. After that, either
 * a recognition result or the timeout produces exactly one "result" package. isResultRecognized is
 * cleared at each recording start and set by whichever of the two comes first, and that is what
 * keeps the result single. The device model picks the mute threshold at construction, and
 * startTalk and stopTalk drive the recognizer.
 */
package com.yunos.tvhelper.asr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Session state is only changed on the handler's thread, because every callback that affects it
 * posts a message instead of acting directly.
 */
public class ETaoAsrController extends AsrController {
    private static String TAG = "ETaoAsrController";
    public static final boolean ETAO_DEBUG = false;

    private static final boolean ETAO_ONLINE = true;
    private static final boolean SYNC_ASR = true;

    private static final String appKey = "YOUR_APP_KEY";
    private static final String appSecret = "YOUR_APP_SECRET";

    private static final String ETAO_HOST = "speechapi.m.taobao.com";

    /**
     * Created once in the constructor; start, stop and cancel all act on this single instance.
     */
    private MRecognizer mMRecognizer = null;
    /**
     * Per-session guard: cleared when recording starts and set by the first result or timeout, so
     * later results or timer messages for the same session are dropped.
     */
    private boolean isResultRecognized;

    private RecognizeListener mRecognizeListener = new RecognizeListener() {
        @Override
        public void onRecognizingResult(int status, RecognizedResult result) {
            Log.d(TAG, "onRecognizingResult: status:" + status);
            if (result != null) {
                Log.d(TAG, "onRecognizingResult: result:" + result.result
                    + ", recognizedString:" + result.recognizedString + ", nlpString:" + result.nlpString);
            }
            Message msg = new Message();
            // Packs the recognizer status above bit 16 and the message type into the low bits;
            // e.g. status 3 gives what = 0x30008, which the handler splits back into type 8
            // (MESSAGE_RESULT) with & 0xFF and status 3 with >> 16. A negative status survives
            // because >> is arithmetic.
            msg.what = (status << 16) | MESSAGE_RESULT;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onServiceStatChanged(boolean isAvailable, boolean isRpcAvailable) {
            Log.d(TAG, "onServiceStatChanged: isAvailable:" + isAvailable);
        }

    };

    /**
     * Each stage callback posts a message, so listener notification and server packages happen on
     * the handler thread in posting order.
     */
    private StageListener mStageListener = new StageListener() {
        @Override
        public void onStartRecognizing(MRecognizer recognizer) {
            super.onStartRecognizing(recognizer);
            Log.d(TAG, "mStageListener onStartRecognizing....");
            mHandler.sendEmptyMessage(MESSAGE_START_RECOGNIZING);
        }

        @Override
        public void onStartRecording(MRecognizer recognizer) {
            super.onStartRecording(recognizer);
            Log.d(TAG, "mStageListener onStartRecording....");
            mHandler.sendEmptyMessage(MESSAGE_START_RECORDING);
        }

        @Override
        public void onStopRecognizing(MRecognizer recognizer) {
            super.onStopRecognizing(recognizer);
            Log.d(TAG, "mStageListener onStopRecognizing....");
            mHandler.sendEmptyMessage(MESSAGE_STOP_RECOGNIZING);
        }

        @Override
        public void onStopRecording(MRecognizer recognizer) {
            super.onStopRecording(recognizer);
            Log.d(TAG, "mStageListener onStopRecording....");
            mHandler.sendEmptyMessage(MESSAGE_STOP_RECORDING);
        }

        @Override
        public void onVoiceData(short[] data, int length) {
            super.onVoiceData(data, length);
        }

        @Override
        public void onVoiceVolume(int volume) {
            super.onVoiceVolume(volume);
            Log.d(TAG, "mStageListener onVoiceVolume....volume:" + volume);
            Message msg = new Message();
            msg.what = MESSAGE_VOLUME;
            // Volume travels as a String because both the server package and the listener take
            // string content.
            msg.obj = String.valueOf(volume);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Message types must stay below 256, since the handler keeps only the low 8 bits of what.
     */
    private static final int MESSAGE_VOLUME = 1;
    private static final int MESSAGE_START_RECORDING = 2;
    private static final int MESSAGE_STOP_RECORDING = 3;
    private static final int MESSAGE_ERROR_RECORDING = 4; // 录音发生错误
    private static final int MESSAGE_CANCEL_RECORDING = 5; // 识别超时取消
    private static final int MESSAGE_START_RECOGNIZING = 6;
    private static final int MESSAGE_STOP_RECOGNIZING = 7;
    private static final int MESSAGE_RESULT = 8;
    /**
     * Timeout thread started when recording stops; interrupting it while it sleeps makes it return
     * without posting MESSAGE_CANCEL_RECORDING.
     */
    private Thread mCancelThread;

    /**
     * Created with no Looper argument, so it runs messages on the thread that constructed this
     * controller, which must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 低8位为消息类型，识别结果的状态码存放在高16位
            switch (msg.what & 0x00FF) {
                case MESSAGE_START_RECORDING:
                    asrState = AsrStateEnum.STATE_STARTED;
                    mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_TALK_START, "");
                    sendDataToServer(PACKAGE_VALUE_START_RECORDING, "");
                    // Resetting the guard here lets a new session report a result even if the
                    // previous one already did.
                    isResultRecognized = false;
                    break;
                case MESSAGE_STOP_RECORDING:
                    asrState = AsrStateEnum.STATE_STOPPED;
                    mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_TALK_STOP, "");
                    sendDataToServer(PACKAGE_VALUE_STOP_RECORDING, "");
                    // The server hears recognize_start here, when recording stops;
                    // MESSAGE_START_RECOGNIZING below only notifies the listener.
                    sendDataToServer(PACKAGE_VALUE_START_RECOGNIZING, "");
                    // If no result arrives within five seconds, the posted
                    // MESSAGE_CANCEL_RECORDING ends the session with an empty question.
                    createCancelThread();
                    break;
                case MESSAGE_VOLUME:
                    sendDataToServer(PACKAGE_VALUE_VOLUME, (String)msg.obj);
                    mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_VOLUME, (String) msg.obj);
                    break;
                case MESSAGE_ERROR_RECORDING:
                    asrState = AsrStateEnum.STATE_STOPPED;
                    // msg.obj carries the error code, appended as text.
                    mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_TALK_ERROR, "Error code:" + msg.obj);
                    sendDataToServer(PACKAGE_VALUE_STOP_RECOGNIZING, "");
                    JSONObject err_obj = new JSONObject();
                    // If building the empty-question object throws, the break skips the result
                    // package for this error.
                    try {
                        err_obj.put("question", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    sendDataToServer(PACKAGE_VALUE_RESULT, err_obj);
                    break;
                case MESSAGE_CANCEL_RECORDING:
                    // Also absorbs a timer message that was posted just before stopCancelThread
                    // could interrupt the thread.
                    if (!isResultRecognized) {

                        /**
                         * 设置当前收到后台的asr的结果为不可用状态,确保对于本次请求不会多次返回结果给前台
                         * */
                        isResultRecognized = true;

                        /**
                         * 超时取消本次请求asr的结果
                         * */
                        cancelRecognize();
                        /**
                         *设置asr输入状态为停止,通知前台
                         * */
                        asrState = AsrStateEnum.STATE_STOPPED;
                        mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_TALK_STOP, "");


                        /**
                         * 通知服务端停止语音识别
                         */
                        sendDataToServer(PACKAGE_VALUE_STOP_RECOGNIZING, "");

                        JSONObject obj = new JSONObject();

                        /**
                         * 即便是ASR超时也需要返回给前台,只是question字段为空.
                         */
                        mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_STRING, "");
                        try {
                            obj.put("question", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        sendDataToServer(PACKAGE_VALUE_RESULT, obj);
                    }
                    break;
                case MESSAGE_START_RECOGNIZING:
                    mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_RECOGNIZE_START, "");
                    break;
                case MESSAGE_STOP_RECOGNIZING:
                    mAsrListener.AsrTalkStateChanged(AsrListener.AsrTalkStateEnum.ASR_RECOGNIZE_STOP, "");
                    break;
                case MESSAGE_RESULT:

                    /**
                     * 如果已经收到结果,抛弃本次请求过程中后台后多次返回的asr结果
                     * */
                    if (!isResultRecognized) {
                        /**
                         * 首先设置本次asr的结果不可用,以保证本次的识别结果只会被处理一次
                         * */
                        isResultRecognized = true;

                        /**
                         * 停止延时任务
                         * */
                        stopCancelThread();
                        // msg.obj may be null; the uid and answer branches both check it.
                        RecognizeListener.RecognizedResult result = (RecognizeListener.RecognizedResult) msg.obj;

                        /**
                         * 通知服务端停止语音识别
                         * */
                        sendDataToServer(PACKAGE_VALUE_STOP_RECOGNIZING, "");
                        JSONObject obj = new JSONObject();
                        // uid, result_code (the status from the high bits, e.g. what 0x30008 gives
                        // "3") and device go into every result; an exception here is swallowed and
                        // whatever was added is still sent.
                        try {

                            /**
                             * 返回请求的uid给前台
                             * */
                            if (result != null && result.uid != null) {
                                obj.put("uid", result.uid);
                            } else {
                                obj.put("uid", "");
                            }

                            /**
                             * 返回该次请求(或者连接)后台识别的状态码给前台
                             * */
                            obj.put("result_code", (msg.what >> 16) + "");

                            /**
                             * 返回设备信息给前台
                             * */
                            obj.put("device", Build.MODEL == null ? "Android_default" : Build.MODEL);
                        } catch (Exception e) {
                            //do nothing
                        }
                        // With a result, the package carries question and answer, and the listener
                        // gets recognizedString only when both were added without an exception.
                        if (result != null) {

                            /**
                             * 在result.nlpString的长度>0时,现在的逻辑是后台返回了控场的结果
                             * 需要将result.result中的answer取出并返回给前台.
                             */
                            if (result.nlpString != null && result.nlpString.length() > 0) {
                                String questionStr = result.recognizedString;
                                try {

                                    /**
                                     * 只取出question
                                     * */
                                    obj.put("question", questionStr);
                                    // The first and last characters are dropped before parsing,
                                    // e.g. [{"a":1}] becomes {"a":1}; a null, one-character or
                                    // unparsable string throws into the catch below.
                                    String str = result.result;

                                    /**
                                     * 如果result.result是json的字符串表示,去掉首尾字符后解析
                                     */
                                    JSONObject re_obj = new JSONObject(str.substring(1,
                                            str.length() - 1));

                                    /**
                                     * 只取出answer
                                     */
                                    obj.put("answer", re_obj);
                                } catch (Exception e) {

                                    /**
                                     * 如果出现异常,直接通知前台result.result的内容
                                     * */
                                    mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_STRING,
                                            result.result);
                                    // This break leaves the switch, so on a parse failure the
                                    // listener gets the raw result.result and no result package is
                                    // sent, although recognize_stop already was.
                                    break;
                                }
                            } else {

                                /**
                                 * 在result.nlpString的长度<=0时,现在的逻辑是，后台没有返回控场的结果
                                 * 只是返回了asr的结果，question直接设置result.recognizedString
                                 * answer直接设置result.result
                                 */
                                try {
                                    obj.put("question", result.recognizedString);
                                    // Here both values are stored as plain strings without
                                    // parsing.
                                    obj.put("answer", result.result);
                                } catch (Exception e) {
                                    //如果出现异常,直接通知前台result.result的内容
                                    mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_STRING,
                                            result.result);
                                    break;
                                }
                            }
                            /**
                             * 如果没有异常发生,直接通知前台识别的结果字符串
                             * */
                            mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_STRING,
                                    result.recognizedString);
                        } else {
                            /**
                             * 结果为空时也返回给前台数据,只是question字段为空
                             * */
                            mAsrListener.AsrResultChanged(AsrListener.AsrResultTypeEnum.ASR_RESULT_STRING, "");
                            // With a null result, the package holds only uid "", result_code,
                            // device and an empty question.
                            try {
                                obj.put("question", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        // The single result package for this session; the guard stays set until
                        // the next recording start.
                        sendDataToServer(PACKAGE_VALUE_RESULT, obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Configures the library with the key and secret pair, then creates the recognizer wired to
     * both listeners and applies timing, mute threshold and host before checking the service.
     */
    public ETaoAsrController(Context context, Activity activity, AsrListener asrListener) {
        super(context, activity, asrListener);
        MRecognizer.openLog(true);
        MRecognizer.configure(context, "tb", new String[]{appKey},
                new String[]{appSecret});
        mMRecognizer = MRecognizer.newInstance(context, mRecognizeListener, mStageListener);
        mMRecognizer.setMaxStallTime(2000); // 最大弹性静音时间
        mMRecognizer.setMinRecordTime(2000); // 最小录音时间
        // The threshold depends on the device model; see getMinMuteValue.
        int muteValue = getMinMuteValue();
        Log.d(TAG, "MinMuteValue is " + muteValue);
        mMRecognizer.setMinMuteValue(muteValue); // 最小静音检测值，用来判断是否为静音
        mMRecognizer.setHost(ETAO_HOST);
        mMRecognizer.checkService(); // 异步检测服务是否可用
    }

    /**
     * Model-name prefixes mapped to mute thresholds, filled by an instance initializer. No key is
     * a prefix of another, so at most one entry can match a model and HashMap's iteration order
     * cannot change the result.
     */
    final private static HashMap<String,Integer> preModel_MinMuteValue_map = new HashMap<String,Integer>() {
        {
            put("Nexus", 1200);
            put("GT-I", 1000);
            put("HTC", 400);
            put("MI", 400);
            put("ZTE", 200);
            put("X909", 200);
        }
    };

    /**
     * Returns the threshold of the prefix that Build.MODEL starts with, else 400; e.g. "GT-I9300"
     * gives 1000, "SM-G900" gives 400, and a null or empty model gives 400.
     */
    private int getMinMuteValue() {
        int muteValue = 400;

        String buildModel = Build.MODEL;
        Log.d(TAG, "MinMuteValue: build model: " + buildModel);
        if (buildModel != null && buildModel.length() > 0) {
            for (String key : preModel_MinMuteValue_map.keySet()) {
                if (buildModel.startsWith(key)) {
                    muteValue = preModel_MinMuteValue_map.get(key);
                    break;
                }
            }
        }
        return muteValue;
    }

    /**
     * Returns false with a toast only when the library reports the service unavailable; otherwise
     * it returns true, even when no recognizer exists.
     */
    @Override
    public boolean startTalk() {
        Log.e(TAG, "startTalk mRecognizer: " + mMRecognizer);
        boolean ret = true;
        if (!MRecognizer.isSerivceAvailable()) {
            Toast.makeText(mContext, "当前服务不可用，请稍后再试", Toast.LENGTH_LONG).show();
            ret = false;
        }
        else {
            if (mMRecognizer != null) {
                mMRecognizer.start();
            }
        }
        return ret;
    }

    /**
     * Always returns true; the timeout is started by the onStopRecording stage message, not by
     * this method.
     */
    @Override
    public boolean stopTalk() {
        Log.e(TAG, "stopTalk mRecognizer: " + mMRecognizer);
        if (mMRecognizer != null) {
            mMRecognizer.stop();
        }
        return true;
    }

    /**
     * Called only from the timeout path, after the guard is already set, so a result arriving
     * later is ignored.
     */
    private void cancelRecognize() {
        if (mMRecognizer != null) {
            Log.d(TAG, "Cancel mMRecognizer");
            mMRecognizer.cancel();
        }
    }

    /**
     * Interrupts any earlier timer first, so a countdown that is still sleeping exits without
     * posting; the new thread posts MESSAGE_CANCEL_RECORDING after 5000 ms unless interrupted.
     */
    private void createCancelThread() {
        stopCancelThread();
        mCancelThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
                mHandler.sendEmptyMessage(MESSAGE_CANCEL_RECORDING);
            }
        });
        mCancelThread.start();
    }

    /**
     * Skipped once the thread has finished; a thread that has already woken may still post, and
     * the isResultRecognized check absorbs that.
     */
    private void stopCancelThread() {
        if (mCancelThread != null && mCancelThread.isAlive()) {
            mCancelThread.interrupt();
        }
    }

    /**
     * Any state other than SERVER_ONLINE reports disconnection, but asrState changes only on the
     * online path.
     */
    @Override
    public void serverStateChanged(int state) {
        Log.d(TAG, "serverStateChanged :" + state);
        if (state == IVCServerStateListener.SERVER_ONLINE) {
            mAsrListener.AsrConnectStateChanged(AsrListener.AsrConnectStateEnum.ASR_CONNECT_ON, "");
            asrState = AsrStateEnum.STATE_CONNECTED;
        } else {
            mAsrListener.AsrConnectStateChanged(AsrListener.AsrConnectStateEnum.ASR_CONNECT_OFF, "");
        }
    }

    /**
     * Each package is a JSON object with pk_type set to one of the PACKAGE_VALUE_ strings and an
     * optional pk_content.
     */
    private static final String PACKAGE_TYPE_KEY = "pk_type";
    private static final String PACKAGE_CONTENT_KEY = "pk_content";

    private static final String PACKAGE_VALUE_START_RECORDING = "record_start";
    private static final String PACKAGE_VALUE_STOP_RECORDING = "record_stop";
    private static final String PACKAGE_VALUE_START_RECOGNIZING = "recognize_start";
    private static final String PACKAGE_VALUE_STOP_RECOGNIZING = "recognize_stop";
    private static final String PACKAGE_VALUE_VOLUME = "volume";
    private static final String PACKAGE_VALUE_RESULT = "result";

    /**
     * Used for result packages: content is nested as a JSON object whenever it is non-null. The
     * bytes use the platform default charset and go out under the fixed name
     * com.yunos.tv.asr:etao.
     */
    private void sendDataToServer(String type, JSONObject content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PACKAGE_TYPE_KEY, type);
            if (content != null) {
                obj.put(PACKAGE_CONTENT_KEY, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "sendDataToServer(json): " + obj.toString());
        mIVCClientDataSendListener.onSendPackageToServer("com.yunos.tv.asr:etao", obj.toString().getBytes());
    }

    /**
     * String variant: empty content is left out, so (record_start, "") sends
     * {"pk_type":"record_start"}, while a volume of 35 sends
     * {"pk_type":"volume","pk_content":"35"}.
     */
    private void sendDataToServer(String type, String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PACKAGE_TYPE_KEY, type);
            if (content != null && content.length() > 0) {
                obj.put(PACKAGE_CONTENT_KEY, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "sendDataToServer(string): " + obj.toString());
        mIVCClientDataSendListener.onSendPackageToServer("com.yunos.tv.asr:etao", obj.toString().getBytes());
    }
}
