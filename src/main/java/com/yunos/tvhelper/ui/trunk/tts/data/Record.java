/*
 * Plain data holder for one recording; url stays null until set, for example by updateRecordUrl.
 */
package com.yunos.tvhelper.ui.trunk.tts.data;

/**
 * One recorded statement: its statement id, the text read, the local WAV file and, once uploaded,
 * its url.
 */
public class Record {
    public String id;
    public String text;
    public String filePath;
    public String filename;
    public String url;
}
