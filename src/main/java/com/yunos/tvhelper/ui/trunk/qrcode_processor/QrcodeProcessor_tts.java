/*
 * Handles a QR string carrying both UUID and UTDID query parameters by passing them to the trunk
 * API's openTts and reporting success at once.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.net.Uri;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_tts extends BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    // /////
    // static methods

    public static boolean isRecognized(String qrcode) {
        Uri uri = Uri.parse(qrcode);
        String uuid = uri.getQueryParameter("UUID");
        String utdid = uri.getQueryParameter("UTDID");
        return StrUtil.isValidStr(uuid) && StrUtil.isValidStr(utdid);
    }

    // /////
    // life cycle

    public QrcodeProcessor_tts(String qrcode) {
        super(qrcode);
    }

    // /////
    // override methods of base

    @Override
    protected void onStartProcess() {
        // The string is parsed again because isRecognized is static and keeps no state.
        Uri uri = Uri.parse(qrcode());
        String uuid = uri.getQueryParameter("UUID");
        String utdid = uri.getQueryParameter("UTDID");

        UiApiBu.trunk().openTts(caller(), uuid, utdid);
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }
}
