/*
 * Keeps the user's push message list in the main process. It loads the list saved in shared
 * preferences, then sends an mtop query for the latest page. A successful query replaces the list,
 * posts system notifications for ids queued by onMsgArrival, saves the list and calls every
 * listener. Marking read and removing are also mtop requests; their success starts a fresh query
 * instead of changing the list locally. Handlers registered per message type open a message. A
 * pending id carries a notification tap across an app launch.
 */
package com.yunos.tvhelper.push.biz.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.biz.PushDef;
import com.yunos.tvhelper.push.biz.R;
import com.yunos.tvhelper.push.biz.activity.PushmsgHelperActivity;
import com.yunos.tvhelper.push.biz.main.mtop.MsgDo;
import com.yunos.tvhelper.push.biz.main.mtop.QueryMsgsByTypeIdReq;
import com.yunos.tvhelper.push.biz.main.mtop.QueryMsgsByTypeIdResp;
import com.yunos.tvhelper.push.biz.main.mtop.ReadMsgByIdReq;
import com.yunos.tvhelper.push.biz.main.mtop.ReadMsgByIdResp;
import com.yunos.tvhelper.push.biz.main.mtop.RemoveMsgByIdReq;
import com.yunos.tvhelper.push.biz.main.mtop.RemoveMsgByIdResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.utils.pref.PrefMgr;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class PushMgr implements PushPublic.IPushMgr {

    private String tag() {
        return LogEx.tag(this);
    }
    // ------ public inst methods ------
    public static void createInst() {
        // Only the main process gets an instance; in other processes getInst asserts, so callers
        // there must check haveInst.
        AssertEx.logic(mInst == null);
        if (ProcUtil.isInMainProc()) {
            mInst = new PushMgr();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            PushMgr inst = mInst;
            // The field is cleared before closeObj, so haveInst is already false while teardown
            // runs.
            mInst = null;

            inst.closeObj();
        }
    }

    public static PushMgr getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private PushMgr() {
        LogEx.i(tag(), "hit");
        // The saved list is loaded first so listeners have data before the server answers;
        // loadMsgs asserts an empty list, which holds only here.
        loadMsgs();
        queryAllMsg();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Cancels requests tied to the three listeners before the lists they fill are cleared.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_query);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_read);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_remove);

        // Every handler and listener should be unregistered by now; these checks flag any left
        // over.
        AssertEx.checkEmptyArr(mHandlers.keySet().toArray(), "push handler");
        AssertEx.checkEmptyArr(mListeners.toArray(), "push listener");

        mMsgs.clear();
        mToNotifyMsgIds.clear();

        mPendingMsgId = null;
    }

    // ------ IPushMgr methods ------
    @Override
    public void registerListener(PushPublic.IPushListener listener) {
        AssertEx.logic(listener != null);
        // Registering the same listener twice trips this assertion.
        AssertEx.logic("duplicated register", ! mListeners.contains(listener));

        mListeners.add(listener);
        // A new listener is called once right away, even with an empty list, so it can show the
        // current state.
        listener.onUpdated(); // no matter it is empty
    }

    @Override
    public void unregisterListenerIf(PushPublic.IPushListener listener) {
        AssertEx.logic(listener != null);
        mListeners.remove(listener);
    }

    @Override
    public void registerMsgHandler(PushPublic.PushmsgType type, PushPublic.IPushmsgHandler handler) {
        AssertEx.logic(type != null);
        AssertEx.logic(handler != null);
        // One handler per type; a second registration for a type trips the assertion.
        AssertEx.logic("duplicated register: " + type, ! mHandlers.containsKey(type));

        mHandlers.put(type, handler);
    }

    @Override
    public void unregisterMsgHandlerIf(PushPublic.PushmsgType type) {
        AssertEx.logic(type != null);
        mHandlers.remove(type);
    }

    @Override
    public int getMsgCnt() {
        return mMsgs.size();
    }

    @Override
    public boolean isValidMsgId(String id) {
        // Null or invalid strings are never valid; the match ignores case and scans the whole
        // list.
        if (StrUtil.isValidStr(id)) {
            for (PushmsgBase item : mMsgs) {
                if (item.id.equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    @NonNull
    @Override
    public PushmsgBase getMsg(String id) {
        AssertEx.logic(StrUtil.isValidStr(id));

        // Callers must check isValidMsgId first: an id not in the list trips the assertion below.
        PushmsgBase res = null;
        for (PushmsgBase item : mMsgs) {
            if (id.equalsIgnoreCase(item.id)) {
                res = item;
                break;
            }
        }

        AssertEx.logic(res != null);
        return res;
    }

    @NonNull
    @Override
    public PushmsgBase getMsgAt(int idx) {
        // idx must be in the range 0 to getMsgCnt() minus one.
        AssertEx.logic(idx >= 0 && idx < mMsgs.size());
        return mMsgs.get(idx);
    }

    @Override
    public void openMsg(Activity a, String id, PushPublic.PushmsgOpenSrc src) {
        AssertEx.logic(a != null);
        AssertEx.logic(isValidMsgId(id));
        AssertEx.logic(src != null);

        final PushmsgBase msg = getMsg(id);
        LogEx.i(tag(), "open msg: " + msg + ", msg src: " + src);

        // With no handler for the type, nothing is opened, but the open event is still reported
        // and the message is marked read.
        if (mHandlers.containsKey(msg._getType())) {
            final PushPublic.IPushmsgHandler handler = mHandlers.get(msg._getType());
            handler.openMsg(a, msg);
        }

        // The usage event carries the message's own properties plus the open source name, for
        // example SYS_APP_OPEN from a notification tap.
        Properties util = new Properties();
        msg.setUtProperties(util);
        util.setProperty("msg_open_src", src.name());
        SupportApiBu.api().ut().commitEvt("push_msg_open", util);

        setMsgReadIf(id);
    }

    @Override
    public void setMsgReadIf(String id) {
        AssertEx.logic(StrUtil.isValidStr(id));

        // Unknown ids only log a warning here, while getMsg would assert.
        if (! isValidMsgId(id)) {
            LogEx.w(tag(), "invalid msg id");
            return ;
        }

        final PushmsgBase msg = getMsg(id);
        // The notification key is id.hashCode(), as in sendNotificationIf, so the notification is
        // removed even when the message is already read.
        mNotifyMgr.cancel(msg.id.hashCode());

        if (msg.readFlag) {
            LogEx.w(tag(), "already read");
            return ;
        }

        // The server is told by id2. The local readFlag is not changed here; it changes only when
        // the query that follows a successful read returns.
        ReadMsgByIdReq req = new ReadMsgByIdReq();
        req.messageTypeId = PushDef.MSG_TYPEID;
        req.target = SupportApiBu.api().taid().getTaid();
        req.messageIds = msg.id2;
        SupportApiBu.api().mtop().sendReq(req, ReadMsgByIdResp.class, mMtopListener_read);
    }

    @Override
    public void removeAllMsgIf() {
        // All shown notifications are cleared first; the local list stays as is until the query
        // after a successful remove replaces it.
        for (PushmsgBase msg : mMsgs) {
            mNotifyMgr.cancel(msg.id.hashCode());
        }

        RemoveMsgByIdReq req = new RemoveMsgByIdReq();
        req.messageTypeId = PushDef.MSG_TYPEID;
        req.target = SupportApiBu.api().taid().getTaid();
        SupportApiBu.api().mtop().sendReq(req, RemoveMsgByIdResp.class, mMtopListener_remove);
    }

    @Override
    public int getUnreadMsgCnt() {
        int res = 0;

        // Counts messages with readFlag false; PushBizBu reports unread messages when this count
        // is above zero.
        for (PushmsgBase msg : mMsgs) {
            if (! msg.readFlag) {
                ++res;
            }
        }

        return res;
    }

    @Nullable
    @Override
    public String takePendingMsgId() {
        LogEx.i(tag(), "id: " + mPendingMsgId);

        String res = null;

        // Hands the id out at most once, and only while it still names a message in the list; if a
        // refresh dropped it, null is returned and the id stays stored.
        if (isValidMsgId(mPendingMsgId)) {
            res = mPendingMsgId;
            mPendingMsgId = null;
        }

        return res;
    }

    // ------ public methods ------
    public void onMsgArrival(String id) {
        AssertEx.logic(StrUtil.isValidStr(id));
        LogEx.i(tag(), "id: " + id);

        // A repeated arrival before the next query result is dropped, so each queued id gets one
        // notification.
        if (mToNotifyMsgIds.contains(id)) {
            LogEx.w(tag(), "already in to notify list");
            return ;
        }

        mToNotifyMsgIds.add(id);
        // Each arrival starts a new query; queued ids are served when a query succeeds.
        queryAllMsg();
    }

    public void setPendingMsgId(String id) {
        // The id must already be in the list; PushmsgHelperActivity checks it before calling.
        AssertEx.logic(isValidMsgId(id));
        LogEx.i(tag(), "id: " + id);

        mPendingMsgId = id;
    }
    // ------ private methods ------
    private void queryAllMsg() {
        LogEx.i(tag(), "hit");

        // Cancels the query still running on this listener before sending a new one, so at most
        // one query is in flight.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_query);

        QueryMsgsByTypeIdReq req = new QueryMsgsByTypeIdReq();
        req.messageTypeId = PushDef.MSG_TYPEID;
        // Asks for one page of up to MAX_MSG_CNT (20) messages of this type for the current user
        // id.
        req.pageSize = PushDef.MAX_MSG_CNT;
        req.unReadMessageCount = 0;
        req.userNick = SupportApiBu.api().taid().getTaid();
        SupportApiBu.api().mtop().sendReq(req, QueryMsgsByTypeIdResp.class, mMtopListener_query);
    }

    private void sendNotificationIf(String id) {
        LogEx.i(tag(), "id: " + id);

        if (! isValidMsgId(id)) {
            LogEx.w(tag(), "invalid msg id");
            return ;
        }

        final PushmsgBase msg = getMsg(id);
        LogEx.i(tag(), "notify for: " + msg);

        // The user's show-message preference controls only the notification; the list update goes
        // on regardless.
        if (! PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_showmsg))) {
            LogEx.i(tag(), "user disable notify");
            return ;
        }

        // A tap starts PushmsgHelperActivity with this id, and auto-cancel removes the
        // notification on tap.
        final Notification.Builder builder = new Notification.Builder(LegoApp.ctx()) //
            .setContentTitle(msg.title).setContentText(msg.text) //
            .setLargeIcon(BitmapFactory.decodeResource(LegoApp.ctx().getResources(), LegoApp.appIcon())) //
            .setDefaults(Notification.DEFAULT_SOUND) //
            .setSmallIcon(android.R.drawable.stat_notify_more) //
            .setAutoCancel(true) //
            .setContentIntent(PushmsgHelperActivity.createClickIntent(msg.id));

        // build() exists from API 16; older devices use getNotification(). The key id.hashCode()
        // lets a later notify replace this notification and setMsgReadIf cancel it.
        final Notification note = (Build.VERSION.SDK_INT >= 16) ? builder.build() : builder.getNotification();
        mNotifyMgr.notify(msg.id.hashCode(), note);
    }

    private void notifyUpdated() {
        LogEx.i(tag(), "hit");

        // The list is saved before listeners are called, so storage matches what they see.
        saveMsgs();

        // Iterates over a copy, so a listener may unregister during onUpdated without breaking the
        // loop.
        final Object[] listeners = mListeners.toArray();
        for (Object item : listeners) {
            PushPublic.IPushListener listener = (PushPublic.IPushListener) item;
            listener.onUpdated();
        }
    }

    private void loadMsgs() {
        LogEx.i(tag(), "hit");
        AssertEx.logic(mMsgs.isEmpty());

        // Reads the text that saveMsgs wrote; an empty or missing value leaves the list empty.
        final String body = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), SP_KEY_PUSHMSG, "", true);
        if (! StrUtil.isValidStr(body)) {
            LogEx.w(tag(), "null saved");
        }
        else {
            // Each entry is parsed twice: first as PushmsgBase to learn its type, then as that
            // type's mMsgCls. An entry that fails either parse or checkValid is skipped, and the
            // rest still load.
            final List<String> items = JsonUtil.safeParseArr(body, String.class);
            if (null == items) {
                LogEx.w(tag(), "null list");
            }
            else {
                for (String one : items) {
                    final PushmsgBase base = JsonUtil.safeParseObject(one, PushmsgBase.class);
                    if (null == base) {
                        LogEx.e(tag(), "invalid base msg");
                        continue;
                    }
                    else if (! base.checkValid()) {
                        LogEx.e(tag(), "invalid base msg: " + base.type); // not output msg
                        continue;
                    }

                    final PushmsgBase msg = JsonUtil.safeParseObject(one, base._getType().mMsgCls);
                    if (null == msg) {
                        LogEx.e(tag(), "parse saved push msg failed: " + base._getType().mMsgCls.getSimpleName());
                    }
                    else if (! msg.checkValid()) {
                        LogEx.e(tag(), "invalid saved msg: " + base._getType().mMsgCls.getSimpleName());
                    }
                    else {
                        LogEx.d(tag(), "load msg: " + msg);
                        mMsgs.add(msg);
                    }
                }
            }
        }

        LogEx.i(tag(), "msg cnt: " + mMsgs.size());
    }

    private void saveMsgs() {
        LogEx.i(tag(), "msg cnt: " + mMsgs.size());

        final SharedPreferences.Editor editor = SpMgr.getInst().newForeverSpEditor();
        // The whole list goes in as one JSON string under SP_KEY_PUSHMSG; apply writes it in the
        // background.
        SpMgr.getInst().putString(editor, SP_KEY_PUSHMSG, JSON.toJSONString(mMsgs), true);
        editor.apply();
    }

    // ------ inst const values ------
    private MtopPublic.IMtopListener<QueryMsgsByTypeIdResp> mMtopListener_query = new MtopPublic.IMtopListener<QueryMsgsByTypeIdResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull QueryMsgsByTypeIdResp resp, MtopPublic.MtopDataSource dataSrc) {
            LogEx.i(tag(), "hit, query succ, msg cnt: " + resp.model.list.size());

            // The server result replaces the local list entirely; items toPushmsg cannot convert
            // are dropped.
            mMsgs.clear();

            for (MsgDo msg : resp.model.list) {
                final PushmsgBase base = msg.toPushmsg();
                if (null == base) {
                    LogEx.e(tag(), "invalid msg: " + JSON.toJSONString(msg));
                    continue;
                }

                LogEx.d(tag(), "add msg: " + base);

                mMsgs.add(base);
            }

            // Notifications go out only after the list is rebuilt, because sendNotificationIf
            // looks each id up in it. Ids missing from the result are skipped, and the queue is
            // emptied either way.
            for (String id : mToNotifyMsgIds) {
                sendNotificationIf(id);
            }
            mToNotifyMsgIds.clear();

            notifyUpdated();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            // On failure the list and the queued ids stay as they were until a later query
            // succeeds.
            LogEx.e(tag(), "hit ,query failed, err: " + err);
        }
    };

    private MtopPublic.IMtopListener<ReadMsgByIdResp> mMtopListener_read = new MtopPublic.IMtopListener<ReadMsgByIdResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull ReadMsgByIdResp resp, MtopPublic.MtopDataSource dataSrc) {
            LogEx.i(tag(), "hit, set read succ");

            // After a successful read the list is fetched again, so readFlag and the unread count
            // come from the server.
            queryAllMsg();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, set read failed, err: " + err);
        }
    };

    private MtopPublic.IMtopListener<RemoveMsgByIdResp> mMtopListener_remove = new MtopPublic.IMtopListener<RemoveMsgByIdResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull RemoveMsgByIdResp resp, MtopPublic.MtopDataSource dataSrc) {
            LogEx.i(tag(), "hit, remove succ");

            // After a successful remove the list is fetched again, and that result replaces the
            // local list.
            queryAllMsg();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, remove failed, err: " + err);
        }
    };

    // ------ inst memebrs ------
    private HashMap<PushPublic.PushmsgType, PushPublic.IPushmsgHandler> mHandlers = new HashMap<>();
    private LinkedList<PushPublic.IPushListener> mListeners = new LinkedList<>();
    /**
     * Messages in the order the last load or query gave them; getMsgAt indexes into this list.
     */
    private ArrayList<PushmsgBase> mMsgs = new ArrayList<>();
    /**
     * Ids that arrived since the last successful query and still wait for a notification.
     */
    private LinkedList<String> mToNotifyMsgIds = new LinkedList<>();
    private NotificationManager mNotifyMgr = (NotificationManager) LegoApp.ctx().getSystemService(Context.NOTIFICATION_SERVICE);

    // ------ private static members ------
    private static PushMgr mInst;
    /**
     * Shared-preferences key under which the message list is saved.
     */
    private static final String SP_KEY_PUSHMSG = "push_msg_2";

    // ------ private inst members ------
    private String mPendingMsgId;
}
