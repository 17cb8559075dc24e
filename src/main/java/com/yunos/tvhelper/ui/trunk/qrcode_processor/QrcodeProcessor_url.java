/*
 * Handles any QR string that parses to a Uri with a non-empty scheme. http and https open in the
 * app's H5 browser, other schemes go to whatever activity handles ACTION_VIEW, and success is
 * reported either way.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_url extends BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    // /////
    // static methods

    public static boolean isRecognized(String qrcode) {
        Uri uri = Uri.parse(qrcode);
        return null != uri && StrUtil.isValidStr(uri.getScheme());
    }

    // /////
    // life cycle

    public QrcodeProcessor_url(String qrcode) {
        super(qrcode);
    }

    // /////
    // override methods of base

    @Override
    protected void onStartProcess() {
        Uri uri = Uri.parse(qrcode());

        if (uri.getScheme().equalsIgnoreCase("https") //
                || uri.getScheme().equalsIgnoreCase("http")) {
            UiApiBu.h5().openBrowser( //
                    caller(), //
                    new UiH5Public.UiH5Opt(qrcode()).setForceClose());
        }

        else {
            try {
                caller().startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
            } catch (ActivityNotFoundException e) {
                LogEx.e(tag(), "ActivityNotFoundException: " + e.toString());
            }
        }

        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }
}
