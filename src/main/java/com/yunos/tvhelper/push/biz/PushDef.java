/*
 * Constants shared by the push code: message type id, page size, channel process name and intent
 * extra key.
 */
package com.yunos.tvhelper.push.biz;

public class PushDef {
    /**
     * message type id
     */
    public static final String MSG_TYPEID = "20150203202047";

    public static final int MAX_MSG_CNT = 20;

    public static final String CHANNEL_PROC = "channel";

    public static final String INTENT_EXTRA_PUSHMSG_ID = "pushmsg_id";
}
