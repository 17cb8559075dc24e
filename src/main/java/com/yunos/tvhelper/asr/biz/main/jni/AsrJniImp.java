/*
 * Java face of a native speech-recognition engine. Loading the class loads three native libraries.
 * Each instance takes a process-unique id at construction, and the public wrappers pass that id as
 * the first argument of every private native method. The public onRecognizingResult,
 * onVoiceVolume, onStartRecording and onStopRecording methods forward to the listener given to the
 * constructor, and all but onVoiceVolume log first.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.concurrent.atomic.AtomicInteger;

public class AsrJniImp {

    private String tag() {
        return LogEx.tag(this);
    }

    static
    {
        try {
            // The three libraries are loaded in the listed order when the class is first
            // initialized.
            System.loadLibrary("jsoncpp");
            System.loadLibrary("alitvasr_opus");
            System.loadLibrary("alitvasr_sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native String getBuildVersion();
    public native String getBuildTime();
    public native boolean isSerivceAvailable();
    public native void openLog(boolean open);
    public native void setAutoLoadLibs(boolean auto);

    public AsrJniImp(AsrListener listener) {
        // Ids start at 1 and rise by one per instance across the process, so no two instances
        // share an id until the counter wraps past Integer.MAX_VALUE.
        id = IdCreater.getNewIntId();
        mListener = listener;
        LogEx.i(tag(), "current id : " + id);
    }

    public void onRecognizingResult(int status, RecogResult result) {
        // Reads result.asr_out for the log line, so result must be non-null here.
        LogEx.i(tag(), "onRecognizingResult status="+status+" result="+ result.asr_out);
        mListener.onRecognizingResult(status, result);
    }

    public void onVoiceVolume(int value) {
        mListener.onVoiceVolume(value);
    }

    public void onStartRecording() {
        LogEx.i(tag(), "onStartRecording");
        mListener.onStartRecording();
    }

    public void onStopRecording() {
        LogEx.i(tag(), "onStopRecording");
        mListener.onStopRecording();
    }

    public void init(AsrInitCfg cfg) {
        init(id, cfg);
    }

    public void unInit() {
        unInit(id);
    }

    public boolean start() {
        // Without an argument, useFes defaults to true.
        return start(id, true);
    }

    public boolean start(boolean useFes) {
        return start(id, useFes);
    }

    public void stop() {
        stop(id);
    }

    public boolean isStarted() {
        return isStarted(id);
    }

    public void cancel() {
        cancel(id);
    }

    public void checkService() {
        checkService(id);
    }

    public byte[] getObject() {
        return getObject(id);
    }

    public void setHost(String host) {
        setHost(id, host);
    }

    public void setMinVoiceValueInterval(int time) {
        setMinVoiceValueInterval(id, time);
    }

    public void setMinRecordTime(int time) {
        setMinRecordTime(id, time);
    }

    public void setMaxRecordTime(int time) {
        setMaxRecordTime(id, time);
    }

    public void setMaxStallTime(int time) {
        setMaxStallTime(id, time);
    }

    public void setMinMuteValue(int value) {
        setMinMuteValue(id, value);
    }

    public void setRecordAutoStop(boolean isRecordAutoStop) {
        setRecordAutoStop(id, isRecordAutoStop);
    }

    /**
     * Fixed at construction and used by every native call made through this instance.
     */
    private int id;
    private AsrListener mListener;

    private native void init(int id, AsrInitCfg cfg);
    private native void unInit(int id);
    private native boolean start(int id, boolean useFes);
    private native void stop(int id);
    private native boolean isStarted(int id);
    private native void cancel(int id);
    private native void checkService(int id);
    private native byte[] getObject(int id);
    private native void setHost(int id, String host);
    private native void setMinVoiceValueInterval(int id, int time);
    private native void setMinRecordTime(int id, int time);
    private native void setMaxRecordTime(int id, int time);
    private native void setMaxStallTime(int id, int time);
    private native void setMinMuteValue(int id, int value);
    private native void setRecordAutoStop(int id, boolean isRecordAutoStop);

    private static class IdCreater {

        /**
         * Shared by both getters below, so int and string ids come from one sequence; for example,
         * after two int ids, getNewStringId returns "3".
         */
        private static AtomicInteger mCur = new AtomicInteger(0);

        public static int getNewIntId() {
            return mCur.addAndGet(1);
        }

        public static String getNewStringId() {
            return "" + mCur.addAndGet(1);
        }
    }
}
