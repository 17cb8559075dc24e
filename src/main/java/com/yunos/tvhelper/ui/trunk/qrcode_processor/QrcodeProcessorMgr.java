package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessorMgr {
    private String tag() {
        return LogEx.tag(this);
    }

    // /////
    // static methods

    private static QrcodeProcessorMgr mInst = null;

    public static void createInst() {
        // Creating twice without freeInstIf in between trips this assertion.
        AssertEx.logic(null == mInst);
        mInst = new QrcodeProcessorMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            QrcodeProcessorMgr tmp = mInst;
            // The static reference is cleared before closeObj runs, so during close haveInst
            // already reports false and getInst would assert.
            mInst = null;
            tmp.closeObj();
        }
    }

    public static QrcodeProcessorMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // /////
    // life cycle

    private QrcodeProcessorMgr() {
    }

    private void closeObj() {
    }

    // /////
    // public methods

    public BaseQrcodeProcessor getProcessor(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));

        BaseQrcodeProcessor processor = null;

        // priv
        PrivQrcodeInfo privQrcodeInfo = analyzePrivQrcode(qrcode);
        // The key match ignores case. Once a private code parses, the recognizer chain below is
        // skipped even if neither key matches.
        if (null != privQrcodeInfo) {
            if (privQrcodeInfo.mKey.equalsIgnoreCase("IDC_DIAG")) {
                processor = new QrcodeProcessor_idcdiag(privQrcodeInfo.mData);
            } else if (privQrcodeInfo.mKey.equalsIgnoreCase("WEEX_URL")) {
                processor = new QrcodeProcessor_weexurl(privQrcodeInfo.mData);
            }
        }

        else if (QrcodeProcessor_yklogin.isRecognized(qrcode)) {
            processor = new QrcodeProcessor_yklogin(qrcode);
        }

        else if (QrcodeProcessor_tts.isRecognized(qrcode)) {
            processor = new QrcodeProcessor_tts(qrcode);
        }

        else if (QrcodeProcessor_url.isRecognized(qrcode)) {
            processor = new QrcodeProcessor_url(qrcode);
        }

        // default
        if (null == processor) {
            processor = new QrcodeProcessor_default(qrcode);
        }

        return processor;
    }

    // /////
    // private

    private static final String PRIV_QRCODE_PREFIX = "tvhelper://";

    @Nullable
    private PrivQrcodeInfo analyzePrivQrcode(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        PrivQrcodeInfo privQrcodeInfo = new PrivQrcodeInfo();

        boolean infoOk = true;
        final int len = qrcode.length();

        int beginIdx = 0;
        int endIdx = 0;

        // check prefix
        if (infoOk) {
            if (qrcode.startsWith(PRIV_QRCODE_PREFIX)) {
                beginIdx = PRIV_QRCODE_PREFIX.length();
                if (!(beginIdx < len)) {
                    infoOk = false;
                }
            } else {
                infoOk = false;
            }
        }

        // extract 'mKey'
        if (infoOk) {
            endIdx = qrcode.indexOf('/', beginIdx);
            infoOk = endIdx - beginIdx > 0;
        }
        if (infoOk) {
            privQrcodeInfo.mKey = qrcode.substring(beginIdx, endIdx);
            AssertEx.logic(StrUtil.isValidStr(privQrcodeInfo.mKey));
            beginIdx = endIdx + 1;
            infoOk = beginIdx < len;
        }

        // extract 'mData'
        if (infoOk) {
            String base64Data = qrcode.substring(beginIdx);
            AssertEx.logic(StrUtil.isValidStr(base64Data));
            try {
                privQrcodeInfo.mData = new String(Base64.decode(base64Data, Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                LogEx.e(tag(), "base64 failed: " + e.toString());
            }
            // Bad Base64 leaves mData null and an empty decode leaves it empty, so both cases
            // return null; the bytes become a String in the platform default charset.
            infoOk = StrUtil.isValidStr(privQrcodeInfo.mData);
        }

        return infoOk ? privQrcodeInfo : null;
    }

    private class PrivQrcodeInfo {
        public String mKey;
        public String mData;
    }
}
