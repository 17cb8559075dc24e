/*
 * Receives agoo push callbacks and forwards each arrived message id to PushMgr. onMessage posts
 * the Intent to a Handler owned by the service, keyed by the MethodType ordinal. handle_onMessage
 * therefore runs on the looper of the thread that built the service, not on the caller's thread.
 * There the "id" extra is cut down to its part before the first "&&" or "|" and passed on only
 * when a PushMgr instance exists. Registration callbacks do nothing, and errors are only logged.
 */
package com.yunos.tvhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.push.biz.main.PushMgr;

public class TaobaoIntentService extends TaobaoBaseIntentService {

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Each constant's ordinal travels as Message.what and is mapped back through values(), so the
     * dispatch in handleMessage must cover every constant.
     */
    private static enum MethodType {
        ON_MESSAGE,
    }

    private static class MyHandler extends Handler {

        private TaobaoIntentService service;

        MyHandler(TaobaoIntentService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MethodType type = MethodType.values()[msg.what];
            Object[] args = (Object[])msg.obj;

            if (MethodType.ON_MESSAGE == type) {
                this.service.handle_onMessage((Intent) args[0]);
            } else {
                AssertEx.logic("invalid method type: " + type, false);
            }
        }

        /**
         * Drops every queued but not yet handled call, one what code per MethodType.
         */
        void reset() {
            MethodType[] types = MethodType.values();
            for (MethodType type : types) {
                removeMessages(type.ordinal());
            }
        }

        /**
         * The varargs array becomes msg.obj, which handleMessage casts back to Object[] and reads
         * by position, so argument order must match there.
         */
        void threadSwitchCall(MethodType type, Object... args) {
            sendMessage(obtainMessage(type.ordinal(), args));
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onRegistered(Context context, String s) {
    }

    @Override
    protected void onUnregistered(Context context, String s) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        LogEx.i(tag(), "hit");
        mHandler.threadSwitchCall(MethodType.ON_MESSAGE, intent);
    }

    @Override
    protected void onError(Context context, String s) {
        LogEx.w(tag(), "err: " + s);
    }

    private void handle_onMessage(Intent intent) {
        // the pure msg id is the part before "&&" or "|"
        String fullMsgId = intent.getStringExtra("id");
        String pureMsgId = parseAgooMsgId(fullMsgId);
        // A null, empty or empty-prefix id stops here, and PushMgr is not told about the message.
        if (!StrUtil.isValidStr(pureMsgId)) {
            LogEx.e(tag(), "null agoo msg id");
            return;
        }

        LogEx.i(tag(), "hit, id: " + pureMsgId + ", pkg: " + intent.getStringExtra("source"));

        // Without a PushMgr instance the message is logged and then dropped.
        if (PushMgr.haveInst()) {
            PushMgr.getInst().onMsgArrival(pureMsgId);
        }
    }

    private String parseAgooMsgId(String fullMsgId) {
        LogEx.i(tag(), "hit, full msg id: " + fullMsgId);
        if (!StrUtil.isValidStr(fullMsgId)) {
            LogEx.e(tag(), "empty full msg id");
            return null;
        }

        String[] agooIds;

        // "&&" takes precedence over "|": for "a|b&&c" the split gives "a|b" and "c", so the id is
        // "a|b".
        if (fullMsgId.contains("&&")) {
            agooIds = TextUtils.split(fullMsgId, "&&");
        } else {
            // escape
            agooIds = TextUtils.split(fullMsgId, "\\|");
        }

        // TextUtils.split only returns an empty array for empty input, which the guard above
        // excludes. Element 0 can still be empty, e.g. "|x" yields "" and "x", which
        // handle_onMessage then rejects.
        if (agooIds.length > 0) {
            String id = agooIds[0];
            StrUtil.isValidStr(id);
            return id;
        } else {
            LogEx.e(tag(), "split failed");
            return null;
        }
    }
}
