/*
 * Processor for sign-in codes. isRecognized decides from the code text alone whether it applies;
 * processing either opens the page at once or first runs the sign-in UI and decides in mLoginCb.
 * Every path ends in openPage, which reports the code handled, or in an unhandled report.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.net.Uri;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

/**
 * A Youku sign-in code shown by a TV or a web page: a web address on a youku.com host whose path
 * names a login. The page behind it confirms the sign-in with this phone's Youku account, so the
 * user signs in to Youku first when not yet signed in, then the page opens.
 */
public class QrcodeProcessor_yklogin extends BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    private static final String HOST_SUFFIX = "youku.com";

    /**
     * Host and path are lower-cased before comparing, so a path holding LOGIN still counts. A host
     * equal to HOST_SUFFIX or ending in a dot plus HOST_SUFFIX passes, so sub-domains match while
     * a host that only ends in the same letters without the dot does not. Text that is no web
     * address gives a null host and is rejected.
     */
    public static boolean isRecognized(String qrcode) {
        Uri uri = Uri.parse(qrcode.trim());
        String host = uri.getHost();
        String path = uri.getPath();
        return null != host && (host.toLowerCase().equals(HOST_SUFFIX) || host.toLowerCase().endsWith("." + HOST_SUFFIX))
                && StrUtil.isValidStr(path) && path.toLowerCase().contains("login");
    }

    public QrcodeProcessor_yklogin(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        // Already signed in: no sign-in UI is shown and the page opens right away.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            openPage();
        } else {
            AcctykApiBu.api().ykLogin().showLoginUi(caller(), mLoginCb);
        }
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }

    private void openPage() {
        UiApiBu.h5().openBrowser(caller(), new UiH5Public.UiH5Opt(qrcode().trim())
                .setUtPage(UtPublic.UtPage.H5_YK_LOGIN).setForceClose());
        // Reported handled right after the browser is asked to open the same trimmed text
        // isRecognized checked; nothing waits for the page.
        notifyQrcodeProcessed(true);
    }

    private AcctykPublic.IYkManualLoginCb mLoginCb = new AcctykPublic.IYkManualLoginCb() {
        @Override
        public void onYkManualLoginComplete(boolean isCanceled, Object... args) {
            // The sign-in state decides: a cancelled or failed sign-in leaves the camera scanning.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                openPage();
            } else {
                LogEx.i(tag(), "not logined, canceled: " + isCanceled);
                notifyQrcodeProcessed(false);
            }
        }
    };
}
