/*
 * Serializable data for one voice package; status and finishTime are plain strings and are not
 * parsed here.
 */
package com.yunos.tvhelper.ui.trunk.tts.data;

import java.io.Serializable;

/**
 * A voice package of the TV: its id, name, training status ("1" training, "2" done) and the
 * time training finished.
 */
public class TtsRecordInfo implements Serializable {
    public String id;
    public String voiceName;
    public String status;
    public String finishTime;
}
