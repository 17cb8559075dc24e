/*
 * Handles tb login QR codes by passing the scanned code to the account service's QR code login
 * once the user is logged in. If already logged in, it performs the QR login at once. Otherwise it
 * shows the login UI and waits for a manual-login event from the registered listener. The login
 * callback reports the success flag as the processing result, and onFinish unregisters the
 * listener.
 */
package com.yunos.tvhelper.ui.app.qrcode.processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_tblogin extends BaseQrcodeProcessor {

    /**
     * String.matches needs the whole string to match: the fixed link prefix, exactly 32 word
     * characters, then optional trailing whitespace, so 31 characters after the prefix fail.
     */
    private static final String REG_EX = "http://ma.taobao.com/rl/\\w{32}\\s*";

    // ////////////////////////////////// LOG //////////////////////////////////

    private String tag() {
        return LogEx.tag(this);
    }

    // ////////////////////////////////// OVERRIDE //////////////////////////////////

    private AcctPublic.ITbLoginStatListener mTbLoginListener = new AcctPublic.ITbLoginStatListener() {

        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            // Only a manual login starts the QR login; any other reason for the state change is
            // ignored.
            if (AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN == emReason) {
                performLogin();
            }
        }

    };

    private AcctPublic.ITbQrcodeLoginCb mQrcodeLoginCb = new AcctPublic.ITbQrcodeLoginCb() {

        @Override
        public void onTbQrcodeLoginResult(String qrcode, boolean bSucc) {
            LogEx.i(tag(), "qrcode: " + qrcode + ", bSucc: " + bSucc);
            notifyQrcodeProcessed(bSucc);
        }

    };

    public static boolean isRecognized(String qrcode) {
        return qrcode.matches(REG_EX);
    }

    @Override
    protected void onStartProcess(String qrcode) {
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginListener);

        if (AcctApiBu.api().tbLogin().isLogined()) {
            performLogin();
        }
        else {
            AcctApiBu.api().tbLogin().showLoginUi();
        }
    }

    @Override
    protected void onCancelProcess() {
        AcctApiBu.api().tbQrcodeLogin().cancelLoginIf();
    }

    @Override
    protected void onFinish() {
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginListener);
    }

    // ////////////////////////////////// MEMBER //////////////////////////////////

    private void performLogin() {
        AcctApiBu.api().tbQrcodeLogin().performLogin(qrcode(), mQrcodeLoginCb);
    }

}
