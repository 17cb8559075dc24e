/*
 * Callbacks HotMovieProjectionBiz uses to report player replies, now-playing program changes and
 * exit.
 */
package com.yunos.tvhelper.ui.hotmovie.projectionBiz;

public interface ProjectionListener {
    void onPlayer(String info);
    void onProgramId(String programId);
    void onExitPlaying();
    void onError(int errCode);
    void onNewPlayInfo(String programId, String fileId);
}
