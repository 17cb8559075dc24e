/*
 * Login session built from the auto-login reply or from stored JSON, holding the session id,
 * ecode, identity, times, auto-login token and cookies. checkValidMtopDo decides whether a reply
 * counts as a usable session. _ssoDomainList pulls the extra cookie domains out of the loosely
 * typed extendAttribute map. toString gives a log line that hides the secret values.
 */
package com.yunos.tvhelper.account.biz.mtop;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.biz.utils.AcctUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.Map;

public class TbLoginSession implements MtopPublic.IMtopDo {
    public String sid; // required
    public String ecode; // required
    public String nick; // required
    public String userId; // required
    public long loginTime; // required
    public long expires; // required
    public String autoLoginToken; // required
    public String[] cookies; // required
    public String headPicLink;
    public Map<String, Object> extendAttribute; // 见 _ssoDomainList

    // extendAttribute 中的 ssoDomainList，取不到时返回空数组
    @NonNull
    public String[] _ssoDomainList() {
        // A null map and a missing key both give null, which falls through to the empty-array
        // branch.
        final Object obj = extendAttribute != null ? extendAttribute.get("ssoDomainList") : null;
        String[] domainArr;
        if (obj instanceof JSONArray) {
            // The array is sized to the JSON array, so toArray fills the given array rather than
            // allocating a new one; for example, two domains give a String[2].
            final JSONArray jarr = JSONArray.class.cast(obj);
            domainArr = new String[jarr.size()];
            jarr.toArray(domainArr);
        } else {
            domainArr = new String[0];
        }
        return domainArr;
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;

        // Checks run in field order and stop at the first failure, which is logged as a warning;
        // bSucc becomes true only when every required field passes.
        if (!StrUtil.isValidStr(sid)) {
            LogEx.w(tag(), "empty sid");
        } else if (!StrUtil.isValidStr(ecode)) {
            LogEx.w(tag(), "empty ecode");
        } else if (!StrUtil.isValidStr(nick)) {
            LogEx.w(tag(), "empty nick");
        } else if (!StrUtil.isValidStr(userId)) {
            LogEx.w(tag(), "empty userId");
        } else {
            try {
                // userId is kept as a string but must parse as a long: "12345" passes and "12a"
                // returns false. TbAutoLoginBiz later relies on this when it calls Long.valueOf.
                Long.valueOf(userId);
            } catch (final NumberFormatException e) {
                LogEx.w(tag(), "invalid user id: " + userId);
                return bSucc;
            }

            // Both times must be positive, so zero, the default for an unset long, fails.
            if (loginTime <= 0) {
                LogEx.w(tag(), "invalid login time");
            } else if (expires <= 0) {
                LogEx.w(tag(), "invalid expires");
            } else if (!StrUtil.isValidStr(autoLoginToken)) {
                LogEx.w(tag(), "empty auto login token");
            } else if (cookies == null || cookies.length <= 0) {
                LogEx.w(tag(), "empty cookies");
            } else {
                bSucc = true;
            }
        }
        return bSucc;
    }

    @Override
    public String toString() {
        // cookies and extendAttribute are left out of the log line; both times are formatted as
        // seconds by AcctUtil.
        return "sid: " + mask(sid) + "|ecode: " + mask(ecode) + "|nick: " + nick + "|userId: " + userId
                + "|loginTime: " + AcctUtil.formatSecond(loginTime) + "|expire: "
                + AcctUtil.formatSecond(expires) + "|autoLoginToken: " + mask(autoLoginToken)
                + "|headPicLink: " + headPicLink;
    }

    // 敏感字段只显示是否存在
    private static String mask(String val) {
        // A present value prints as "***" and a null one as "null", so logs show only whether the
        // secret exists.
        return StrUtil.isValidStr(val) ? "***" : String.valueOf(val);
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
