/*
 * Handles scanned QR codes that are short login links. It opens the account login UI, then, once
 * the user is logged in, opens the scanned link in the in-app browser. It reports success or
 * failure to the base processor and records a login-success analytics event.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.util.Properties;

public class QrcodeProcessor_tblogin extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    ////////// recognize nav

    private static final String REG_EX = "http://b.mashort.cn/L.\\w+\\s*";

    /**
     * String.matches needs the whole code to match the pattern, trailing whitespace included; a
     * link with any other host or path is not recognized.
     */
    public static boolean isRecognized(String qrcode) {
        return qrcode.matches(REG_EX);
    }

    ////////// impl

    public QrcodeProcessor_tblogin(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        // Processing continues only in the helper's onTbManualLoginComplete callback, not here.
        AcctApiBu.api().tbLogin().showLoginUi(mTbManualLoginHelper);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }

    ///////// login result process

    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {

        // Returning false declines the extra racct login step for this flow.
        @Override
        public boolean needTbRacctLogin() {
            return false;
        }

        @Override
        public void onTbManualLoginComplete(boolean isLoginSuc, Object... objs) {
            super.onTbManualLoginComplete(isLoginSuc, objs);

            // Checks the actual logged-in state rather than isLoginSuc, so a user who was already
            // logged in also succeeds.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                UiH5Public.UiH5Opt h5Opt = new UiH5Public.UiH5Opt(qrcode()).
                        setUtPage(UtPublic.UtPage.H5_MARSHORT_LOGIN);
                UiApiBu.h5().openBrowser(caller(), h5Opt);

                // Marks the code as handled only after the browser has been asked to open it.
                notifyQrcodeProcessed(true);

                Properties args = new Properties();

                args.setProperty("succ_type", "qrcode");
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_LOGIN, args);
            } else
                notifyQrcodeProcessed(false);
        }
    };

}
