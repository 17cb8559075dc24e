/*
 * Serializable holder of one programme's type, id, cdn address and m3u8 facts; m3u8 may be null.
 */
package com.yunos.tv.feiben;

import java.io.Serializable;

/**
 * Preloaded play data of one programme: its cdn address and, when given, its m3u8 facts.
 */
public class ECdnData implements Serializable {
    public String type;
    public String id;
    public String cdn;
    public EM3u8 m3u8;
}
