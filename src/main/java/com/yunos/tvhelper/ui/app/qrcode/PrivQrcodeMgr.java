package com.yunos.tvhelper.ui.app.qrcode;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef.IPrivQrcodeProcessor;
import com.yunos.tvhelper.ui.app.UiAppDef.PrivQrcodeKey;

import java.util.HashMap;
import java.util.Locale;

public class PrivQrcodeMgr {

    private static final String PRIV_QRCODE_PREFIX = "tvhelper://";

    private static PrivQrcodeMgr mInst;

    private HashMap<PrivQrcodeKey, IPrivQrcodeProcessor> mProcessors
                    = new HashMap<PrivQrcodeKey, IPrivQrcodeProcessor>();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new PrivQrcodeMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static reference is cleared before closeObj runs, so haveInst already reports no
            // instance during teardown; with no instance this does nothing.
            final PrivQrcodeMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static PrivQrcodeMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private PrivQrcodeMgr() {
    }

    private void closeObj() {
        // Processors still registered at teardown are logged one per key, dropped, and reported
        // through a failed assertion.
        if (!mProcessors.isEmpty()) {
            for (PrivQrcodeKey iter : mProcessors.keySet()) {
                LogEx.e(tag(), "remain processor: " + iter);
            }
            mProcessors.clear();
            AssertEx.logic("should unregister all private qrcode processor", false);
        }
    }

    public void registerProcessor(PrivQrcodeKey emKey, IPrivQrcodeProcessor processor) {
        AssertEx.logic(null != emKey);
        AssertEx.logic(null != processor);
        // A key holds only one processor, so replacing one needs unregisterProcessorIf first.
        AssertEx.logic("duplicated registered", !mProcessors.containsKey(emKey));
        mProcessors.put(emKey, processor);
    }

    public void unregisterProcessorIf(PrivQrcodeKey emKey) {
        AssertEx.logic(null != emKey);
        // Removing a key that was never registered is allowed and changes nothing.
        mProcessors.remove(emKey);
    }

    public boolean isPrivQrcode(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        return null != analyzePrivQrcode(qrcode);
    }

    public void processPrivQrcode(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        final QrcodeInfo info = analyzePrivQrcode(qrcode);
        if (null != info) {
            final IPrivQrcodeProcessor processor = mProcessors.get(info.mKey);
            if (null != processor) {
                processor.handlePrivQrcode(info.mKey, info.mData);
            } else {
                // A recognized key with no registered processor shows a short toast naming the
                // app; strings that are not private codes are ignored silently.
                Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(
                        R.string.qrcode_no_private_qrcode_processor, LegoApp.appName()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    private QrcodeInfo analyzePrivQrcode(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        boolean bSucc = false;
        final QrcodeInfo info = new QrcodeInfo();
        final int len = qrcode.length();

        do {
            if (!qrcode.startsWith(PRIV_QRCODE_PREFIX)) {
                break;
            }

            int keypos1 = PRIV_QRCODE_PREFIX.length();
            if (keypos1 >= len) {
                break;
            }

            int keypos2 = qrcode.indexOf('/', keypos1);
            if (keypos2 - keypos1 <= 0) {
                break;
            }

            final String key = qrcode.substring(keypos1, keypos2);

            try {
                // Upper-casing with Locale.US makes the key case-insensitive and independent of
                // the device locale; valueOf throws for names that are not constants, which counts
                // as a failed parse.
                info.mKey = PrivQrcodeKey.valueOf(key.toUpperCase(Locale.US));
            } catch(Exception e) {
                LogEx.e(tag(), "unrecognized qrcode key: " + key);
                break;
            }

            final int datapos1 = keypos2 + 1;
            if (datapos1 >= len) {
                break;
            }

            info.mData = qrcode.substring(datapos1);
            AssertEx.logic(StrUtil.isValidStr(info.mData));
            bSucc = true;
        } while (false);

        if (!bSucc) {
            return null;
        }

        return info;
    }

    private class QrcodeInfo {
        public PrivQrcodeKey mKey;
        public String mData;
    }

}
