/*
 * Handles Taobao login QR codes. onStartProcess registers a login-state listener and, if the user
 * is already logged in, goes straight to performLogin; otherwise it shows the login UI and waits.
 * A manual login that succeeds leads to performLogin, and one that leaves the user logged out
 * reports completion with false. performLogin reports completion with true, which runs onFinish
 * and removes the listener. It then starts the code login, whose result is shown as a toast.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

import android.widget.Toast;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.ui.trunk.R;

public class QrcodeProcessor_tblogin extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    // qrcode sample: http://ma.taobao.com/rl/a2e09ea4b30d468a93a6bedf6b354ce2
    private static final String REG_EX = "http://ma.taobao.com/rl/\\w{32}\\s*";
    
    public static boolean isRecognized(String qrcode) {
        return qrcode.matches(REG_EX);
    }

    private AcctPublic.ITbLoginStatListener mTbLoginListener = new AcctPublic.ITbLoginStatListener() {

        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            // Only MANUAL_LOGIN changes are acted on; other reasons leave the processor waiting.
            if (AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN == emReason) {
                if (AcctApiBu.api().tbLogin().isLogined()) {
                    performLogin();
                } else {
                    notifyQrcodeProcessed(false);
                }
            }
        }
    };

    /**
     * The result arrives after the processor has already reported completion, so this callback
     * only shows a toast.
     */
    private AcctPublic.ITbQrcodeLoginCb mQrcodeLoginCb = new AcctPublic.ITbQrcodeLoginCb() {

        @Override
        public void onTbQrcodeLoginResult(String qrcode, boolean bSucc) {
            LogEx.i(QrcodeProcessor_tblogin.this.tag(), "qrcode: " + qrcode + ", succ: " + bSucc);

            int resId = bSucc ? R.string.qrcode_tblogin_succ : R.string.qrcode_tblogin_failed;
            // Uses the application context rather than caller(), so the toast does not depend on
            // the activity.
            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(resId), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onStartProcess(String qrcode) {
        // Registered before the state check, so a login finished through the login UI is seen.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginListener);

        if (AcctApiBu.api().tbLogin().isLogined()) {
            performLogin();
        } else {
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

    private void performLogin() {
        LogEx.i(tag(), "hit");

        // Notifying first runs onFinish, which unregisters the login listener before the code
        // login begins.
        notifyQrcodeProcessed(true);

        // Any pending code login is cancelled before a new one starts with this processor's code.
        AcctApiBu.api().tbQrcodeLogin().cancelLoginIf();
        AcctApiBu.api().tbQrcodeLogin().performLogin(qrcode(), mQrcodeLoginCb);
    }
}
