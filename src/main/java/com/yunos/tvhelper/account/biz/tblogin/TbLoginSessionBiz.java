/*
 * Owns the single current login session. It loads the session from encrypted preferences at
 * creation and saves any replacement. On each new or loaded session it pushes the nick, user id,
 * sid and cookies into statistics, device security, the mtop session and the WebView cookie store.
 * Manual login may only start from no session, auto login may only refresh an existing session for
 * the same user, and logout removes everything. TbCookie must exist before createInst, because
 * loading a stored session injects cookies.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.statistic.TBS;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.biz.mtop.TbLoginSession;
import com.yunos.tvhelper.account.biz.tbcookie.TbCookie;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Arrays;
import java.util.Collections;

import mtopsdk.mtop.intf.Mtop;

class TbLoginSessionBiz {

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TbLoginSessionBiz();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final TbLoginSessionBiz bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static TbLoginSessionBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // self variables

    private static TbLoginSessionBiz mInst;

    // self variables

    private static final boolean ENCRYPT_SESSION_SP = true;

    private static final String SP_KEY_TBLOGINSESSION = "tb_login_session";

    private TbLoginSession mSession;

    // self functions

    private TbLoginSessionBiz() {
        // Because loading happens at construction, getSession may return a session right after
        // createInst.
        tryLoadSession();
    }

    private void closeObj() {
    }

    @Nullable
    public TbLoginSession getSession() {
        return mSession;
    }

    public void setManualLoginSession(final TbLoginSession session) {
        // Fails the assertion if a session is already held, so logout must come first.
        AssertEx.logic("already have session", null == mSession);
        LogEx.i(tag(), "session: " + session);
        updateLoginSession(session);
    }

    public void setAutoLoginSession(final TbLoginSession session) {
        AssertEx.logic("no session yet", null != mSession);
        LogEx.i(tag(), "session: " + session);

        // check user id
        boolean bSucc = false;
        // A session for a different user is dropped with a warning, and the stored session stays
        // in place.
        if (!session.userId.equals(mSession.userId)) {
            LogEx.w(tag(), "user id not equal");
            bSucc = false;
        } else {
            bSucc = true;
        }

        if (!bSucc) {
            return;
        }

        // save
        if (!StrUtil.isValidStr(session.headPicLink)) { // keep shown headpic as possible
            session.headPicLink = mSession.headPicLink;
        }
        updateLoginSession(session);
    }

    public void logout() {
        AssertEx.logic("no session yet", null != mSession);

        LogEx.i(tag(), "hit");
        // The session must exist; memory, the stored copy, the mtop session and the cookies are
        // all cleared.
        mSession = null;
        SpMgr.getInst().removeKey(SpMgr.getInst().foreverSp(), SP_KEY_TBLOGINSESSION, ENCRYPT_SESSION_SP);

        Mtop.instance(LegoApp.ctx()).logout();
        TbCookie.getInst().clear();
    }

    private void tryLoadSession() {
        mSession = null;

        // The stored JSON is read back with decryption, matching how updateLoginSession writes it.
        final String jstr = SpMgr.getInst().getString(SpMgr.getInst().foreverSp(), SP_KEY_TBLOGINSESSION, "", ENCRYPT_SESSION_SP);
        if (StrUtil.isValidStr(jstr)) {
            try {
                // Unparsable JSON logs an error and leaves mSession null, as if nothing was
                // stored.
                mSession = JSON.parseObject(jstr, TbLoginSession.class);
                LogEx.i(tag(), "loaded session: " + mSession);
            } catch (JSONException e) {
                LogEx.e(tag(), "parse json failed: " + e.toString());
            }
        } else {
            LogEx.i(tag(), "no session loaded");
        }

        // A loaded session is applied the same way as a freshly saved one.
        if (null != mSession) {
            processLoginSession();
        }
    }

    private void updateLoginSession(final TbLoginSession session) {
        AssertEx.logic(null != session);

        // shift session.expires by the time elapsed since login
        final long offset = System.currentTimeMillis() / 1000 - session.loginTime;
        // Only a positive gap is added: with loginTime 1000 and now at 1300 seconds, expires moves
        // up by 300, while a loginTime in the future leaves it unchanged.
        if (offset > 0) {
            session.expires += offset;
        }

        // save to sp
        final SharedPreferences.Editor editor = SpMgr.getInst().newForeverSpEditor();
        // The session is written, encrypted, before mSession changes, and apply commits the write
        // asynchronously.
        SpMgr.getInst().putString(editor, SP_KEY_TBLOGINSESSION, JSON.toJSONString(session),
                ENCRYPT_SESSION_SP);
        editor.apply();

        // save to mem
        mSession = session;

        // remaining work
        processLoginSession();
    }

    private void processLoginSession() {
        AssertEx.logic(null != mSession);

        LogEx.i(tag(), "hit");

        // Each consumer receives the nick or ids in turn. Cookies come last, combining the
        // session's cookie list with the SSO domains from extendAttribute.
        TBS.updateUserAccount(mSession.nick, mSession.userId);

        DeviceSecuritySDK.getInstance(LegoApp.ctx()).sendLoginResult(mSession.nick);

        SecurityGuard.getInst().dataCollection().setNick(mSession.nick);

        Mtop.instance(LegoApp.ctx()).registerSessionInfo(mSession.sid, mSession.userId);

        // Both lists are wrapped as unmodifiable, so inject cannot write through to the session's
        // arrays.
        TbCookie.getInst().inject(Collections.unmodifiableList(Arrays.asList(mSession.cookies)),
                         Collections.unmodifiableList(Arrays.asList(mSession._ssoDomainList())));
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
