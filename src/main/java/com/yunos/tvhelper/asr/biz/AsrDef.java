/*
 * Constants for the ASR module: an engine logging switch, a version number, and module and command
 * names.
 */
package com.yunos.tvhelper.asr.biz;

public class AsrDef {
    public static final boolean ASR_ENABLE_LOG = false;
    public static final int ASR_IDST_VER = 2100300000;
    public static final String ASR_MODULE_NAME = "com.yunos.tv.asr:etao";
    public static final String ASR_COMMAND_NAME = "ASR_COMMAND";

}
