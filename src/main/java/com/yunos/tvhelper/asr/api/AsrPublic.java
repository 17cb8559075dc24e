/*
 * Public contracts of the ASR feature: availability listeners and an observer to register them,
 * the IASR record control, and the IAsrListener callbacks it reports through.
 */
package com.yunos.tvhelper.asr.api;

public class AsrPublic {
    /**
     * ASR engine available
     */
    public interface IAsrAvailListener {
        void onAsrAvailable();

        void onAsrUnavailable();

    }

    public interface IAsrObserver {
        boolean isAvailable();
        void registerAvailListener(IAsrAvailListener listener);
        void unregisterAvailListenerIf(IAsrAvailListener listener);

    }

    public interface IASR {
        void setListener(IAsrListener listener);
        void startRecord();
        void stopRecord();
        void cancelRecord();
        void sendText(String text);

    }

    public interface IAsrListener {
        /**
         * Called from UI thread
         */
        void onStartRecord();
        void onRecordVolume(int volume);
        void onStopRecord();
        void onRecognized(String text);

    }

    /**
     * Upper bound of the volume reported to listeners. ASR clamps the engine's volume into the
     * range 0 to this value.
     */
    public static final int ASR_MAX_VOLUME = 100;

}
