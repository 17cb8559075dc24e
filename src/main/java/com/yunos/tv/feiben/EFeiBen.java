/*
 * Serializable answer holding the per-programme data list, a trace id and an m3u8 code; infos may
 * be null.
 */
package com.yunos.tv.feiben;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of a fast-play data request: the preloaded data per programme.
 */
public class EFeiBen implements Serializable {
    public ArrayList<ECdnData> infos;
    public String traceId;
    public String m3u8Code;
}
