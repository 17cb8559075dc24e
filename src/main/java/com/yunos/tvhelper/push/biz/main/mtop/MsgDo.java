/*
 * Holds one message record from a message-list response, checks that every field is filled, and
 * turns its JSON content into a typed push message. toPushmsg asserts that checkValidMtopDo passes
 * first. That check also lower-cases isRead, and _isRead relies on that. Conversion parses content
 * twice: first as the base type to learn the concrete class, then as that class.
 */
package com.yunos.tvhelper.push.biz.main.mtop;

import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.Locale;

public class MsgDo implements MtopPublic.IMtopDo {

    public String id;

    public String messageId;

    public String messageTypeId;

    public String isRead;

    public String time;

    public String title;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Tests the fields in declared order, logs only the first failure and returns false. It
     * returns true only when all seven fields pass and isRead is accepted.
     */
    @Override
    public boolean checkValidMtopDo() {
        if (!StrUtil.isValidStr(this.id)) {
            LogEx.e(tag(), "empty id");
        } else if (!StrUtil.isValidStr(this.messageId)) {
            LogEx.e(tag(), "empty msg id");
        } else if (!StrUtil.isValidStr(this.messageTypeId)) {
            LogEx.e(tag(), "empty msg type id");
        } else if (!isValidIsRead()) {
            LogEx.e(tag(), "invalid isRead: " + this.isRead);
        } else if (!StrUtil.isValidStr(this.time)) {
            LogEx.e(tag(), "empty time");
        } else if (!StrUtil.isValidStr(this.title)) {
            LogEx.e(tag(), "empty title");
        } else if (!StrUtil.isValidStr(this.content)) {
            LogEx.e(tag(), "empty content");
        } else {
            return true;
        }

        return false;
    }

    private boolean isValidIsRead() {
        if (!StrUtil.isValidStr(this.isRead)) {
            LogEx.e(tag(), "empty isRead");
        } else {
            // Normalizes the field in place so later tests need only lower-case prefixes. For
            // example, "YES" becomes "yes" and counts as read, "Nope" counts as unread, and "true"
            // is rejected.
            this.isRead = this.isRead.toLowerCase(Locale.US);

            if (this.isRead.startsWith("y") || this.isRead.startsWith("n")) {
                return true;
            } else {
                LogEx.e(tag(), "invalid isRead: " + this.isRead);
            }
        }

        return false;
    }

    /**
     * Call only after a passing check, since it dereferences isRead without a null test and
     * expects the lower-cased value.
     */
    public boolean _isRead() {
        return this.isRead.startsWith("y");
    }

    public String content;

    @Nullable
    public PushmsgBase toPushmsg() {
        AssertEx.logic(checkValidMtopDo());

        PushmsgBase msg = null;

        boolean succ = false;

        do {
            // The first parse reads only the common fields, so that _getType() can pick the
            // concrete message class.
            PushmsgBase msgBase = JsonUtil.safeParseObject(this.content, PushmsgBase.class);
            if (null == msgBase) {
                LogEx.e("", "parse base push msg failed");
                break;
            }

            // messageId maps to id, this record's id maps to id2, and the time string becomes
            // tick.
            msgBase.id = this.messageId;
            msgBase.id2 = this.id;
            msgBase.tick = this.time;

            if (!msgBase.checkValid()) {
                LogEx.e("", "invalid base msg");
                break;
            }

            // Parses the same content again into the concrete class, so subclass fields get
            // filled.
            msg = JsonUtil.safeParseObject(this.content, msgBase._getType().mMsgCls);
            if (null == msg) {
                LogEx.e("", "parse push msg failed: " + msgBase._getType().mMsgCls.getSimpleName());
                break;
            }

            msg.id = this.messageId;
            msg.id2 = this.id;
            msg.tick = this.time;
            msg.readFlag = this._isRead();

            if (!msg.checkValid()) {
                break;
            }

            succ = true;
        } while (false);

        // msg is already non-null when the last validity check fails, so it is cleared here to
        // make every failed step return null.
        if (!succ) {
            msg = null;
        }

        return msg;
    }

}
