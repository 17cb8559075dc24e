/*
 * Specializes the view and presenter pair for the recording screen. The view shows recording,
 * playback and progress state and per-statement audio check results. The presenter drives
 * recording and playback of the current statement.
 */
package com.yunos.tvhelper.ui.trunk.tts.contact;

public interface MainContact {

    interface View extends Contract.View {

        void showRecordingStart();

        void showRecordingStop();

        void showPlayStart(final boolean realStart);

        void showPlayPause();

        void showPlayStop();

        void onPlayProgress(final long playTimeMs, final int totalMs, final int leftMs);

        void keepScreenOn(boolean keepScreenOn);

        void updateAudioCheckResult(final boolean ok, final int index);
    }

    interface UserActionsListener extends Contract.UserActionsListener<View> {

        boolean isRecording();

        void startRecording();

        void stopRecording(boolean abort);

        void startPlayback();

        boolean isPlaying();

        void pausePlayback();

        void stopPlayback();
    }
}
