/*
 * Implements the account API by returning singletons that it creates on bundle create. AcctApiBu
 * finds this class by its full class name string, so moving or renaming it breaks that lookup.
 */
package com.yunos.tvhelper.account.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.account.api.IAcctApi;
import com.yunos.tvhelper.account.biz.tbaso.TbAsoToken;
import com.yunos.tvhelper.account.biz.tblogin.TbLogin;
import com.yunos.tvhelper.account.biz.tbqrcodelogin.TbQrcodeLogin;

/**
 * The Taobao account bundle: creates the login, the aso token and the QR code login on create and
 * frees them in reverse order on destroy.
 */
class AcctBizBu extends LegoBundle implements IAcctApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit");
        // The login is created first and freed last, so the token and QR code parts exist only
        // while the login does.
        TbLogin.createInst();
        TbAsoToken.createInst();
        TbQrcodeLogin.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        TbQrcodeLogin.freeInstIf();
        TbAsoToken.freeInstIf();
        TbLogin.freeInstIf();
    }

    @Override
    public AcctPublic.ITbLogin tbLogin() {
        return TbLogin.getInst();
    }

    @Override
    public AcctPublic.ITbAsoToken tbAsoToken() {
        return TbAsoToken.getInst();
    }

    @Override
    public AcctPublic.ITbQrcodeLogin tbQrcodeLogin() {
        return TbQrcodeLogin.getInst();
    }
}
