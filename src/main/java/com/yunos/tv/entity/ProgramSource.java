/*
 * Serializable holder of one playable file's id, length, rate and opening/ending marks, with no
 * behaviour of its own.
 */
package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A playable file of an episode: its video id, length and the opening/ending marks.
 */
public class ProgramSource implements Serializable {
    public long startTime;
    public long endTime;
    public String fileId;
    public long length;
    public int rate;
}
