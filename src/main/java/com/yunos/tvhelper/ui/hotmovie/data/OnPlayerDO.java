/*
 * A player event: request id, int result, notify text, and program, file, video and sequence ids.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class OnPlayerDO {
    public int requestId;
    public int result;
    public String notify;
    public String programId;
    public String fileId;
    public String extVideoId;
    public String sequenceId;
}
