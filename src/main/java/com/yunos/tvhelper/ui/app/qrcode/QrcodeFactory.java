/*
 * Picks the handler for scanned QR code text by testing recognizers in order: the tb login pattern
 * first, then any http or https prefix, and otherwise the default handler. The order matters
 * because a tb login code also starts with http, so testing the URL recognizer first would never
 * reach the login handler.
 */
package com.yunos.tvhelper.ui.app.qrcode;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.qrcode.processor.QrcodeProcessor_default;
import com.yunos.tvhelper.ui.app.qrcode.processor.QrcodeProcessor_tblogin;
import com.yunos.tvhelper.ui.app.qrcode.processor.QrcodeProcessor_url;

public class QrcodeFactory {

    @NonNull
    public static BaseQrcodeProcessor getQrcodeProcessor(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));

        BaseQrcodeProcessor processor;

        if (QrcodeProcessor_tblogin.isRecognized(qrcode)) {
            processor = new QrcodeProcessor_tblogin();
        }
        else if (QrcodeProcessor_url.isRecognized(qrcode)) {
            processor = new QrcodeProcessor_url();
        }
        else {
            processor = new QrcodeProcessor_default();
        }

        return processor;
    }
  
}
