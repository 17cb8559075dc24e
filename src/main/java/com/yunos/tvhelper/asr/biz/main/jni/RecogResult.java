/*
 * Data for one recognition callback; asr_out and nlp_out hold JSON text that the result packets
 * parse.
 */
package com.yunos.tvhelper.asr.biz.main.jni;

public class RecogResult {
    public boolean finish;
    public String results;
    public boolean bstream_attached;
    public String asr_out;
    public String ds_out;
    public String nlp_out;
    public String out;
}
