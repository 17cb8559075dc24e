/*
 * Processor that opens a Weex page for the code's payload and then reports the code handled; it
 * keeps nothing to cancel or finish.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

/**
 * A WEEX_URL private code: its decoded payload is the url of a Weex page, which is opened.
 */
public class QrcodeProcessor_weexurl extends BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    public QrcodeProcessor_weexurl(String url) {
        super(url);
    }

    @Override
    protected void onStartProcess() {
        // Trimmed first, so a payload of only spaces counts as empty and is reported unhandled
        // instead of opening a page with no url.
        String url = qrcode().trim();
        if (!StrUtil.isValidStr(url)) {
            LogEx.w(tag(), "no weex url");
            notifyQrcodeProcessed(false);
            return;
        }
        StdWeexActivity.open(caller(), new WeexParams(url).setUtPage(UtPublic.UtPage.STD_WEEX));
        // Reported handled as soon as the page is asked to open; loading the page is not waited
        // for.
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }
}
