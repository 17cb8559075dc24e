/*
 * Serves the API from two singletons created on bundle create. AcctykApiBu reaches this class only
 * through its full name as a string, so that string must follow any rename or move.
 */
package com.yunos.tvhelper.acctyk.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.api.IAcctykApi;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;
import com.yunos.tvhelper.acctyk.biz.yktoken.YkToken;

/**
 * The Youku account bundle: creates the login and then the token on create, frees them in
 * reverse order on destroy.
 */
class AcctykBizBu extends LegoBundle implements IAcctykApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit");
        YkLogin.createInst();
        // The token is created after the login and freed before it, so it never outlives the
        // login.
        YkToken.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        YkToken.freeInstIf();
        YkLogin.freeInstIf();
    }

    @Override
    public AcctykPublic.IYkLogin ykLogin() {
        return YkLogin.getInst();
    }

    @Override
    public AcctykPublic.IYkToken ykToken() {
        return YkToken.getInst();
    }
}
