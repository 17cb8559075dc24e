/*
 * Keeps process-wide certification state as a singleton. init reads the license; when it equals
 * "7" it first reports success, then, unless a disable property is "1", initializes TerminalsSdk
 * with the pid and enables certification in the player proxy; any other license just reports
 * success. The success and failure paths set both flags under one lock and then notify the
 * listener, and the two getters read the flags under that same lock. A listener must be registered
 * before init to hear the result, because the callback fires during init and is not replayed.
 */
package com.yunos.tv.manager;

import android.app.Application;

import cn.cibntv.terminalsdk.TerminalsSdk;

import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.GuidUtils;
import com.yunos.tv.common.utils.SystemProp;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.player.proxy.OTTPlayerProxy;
import com.yunos.tv.playvideo.compliance.TVComplianceManager;
import com.yunos.tv.utils.SystemProUtils;

import java.util.HashMap;

public class CibnCertMgr {

    private final static String TAG = "CibnCertMgr";
    /**
     * Created lazily in instance() with double-checked locking on the class object.
     */
    private static CibnCertMgr stInstance = null;
    private boolean sCertOK = false;
    private boolean sCertFinish = false;
    /**
     * Guards sCertOK and sCertFinish; each result method writes both inside a single synchronized
     * block.
     */
    private Object sCertLock = null;
    Application mApp;

    public static interface CertificateListener {
        public void onCertificateFinish(boolean isCompliance);
    }

    private CertificateListener mCertificateListener = null;

    public static CibnCertMgr instance() {
        if (stInstance == null) {
            synchronized (CibnCertMgr.class) {
                if (stInstance == null) {
                    stInstance = new CibnCertMgr();
                }
            }
        }
        return stInstance;
    }

    private CibnCertMgr() {
        sCertLock = new Object();
    }

    public void init(Application app) {
        mApp = app;
        // Both branches call onCertSuccess, so after init both flags are true; only this branch
        // goes on to set up the SDK.
        if ("7".equalsIgnoreCase(SystemProUtils.getLicense())) {

            // Success is reported before the SDK is initialized, so listeners and isCertOK do not
            // wait for TerminalsSdk.init.
            onCertSuccess();

            // Either the compliance property cibn_cert_disable or debug.cert.disable set to "1"
            // skips SDK setup and keeps the success already reported.
            if (("1".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("cibn_cert_disable", "")))
                    || "1".equalsIgnoreCase(SystemProp.get("debug.cert.disable", ""))) {
                return;
            }

            try {
                long start = System.currentTimeMillis();
                String pid = BusinessConfig.getPid();
                // debug.cert.test defaults to "1" when unset, so pid becomes "test" unless that
                // property holds some other value.
                if ("1".equalsIgnoreCase(SystemProp.get("debug.cert.test", "1"))) {
                    pid = "test";
                }
                TerminalsSdk.getInstance().init(app, pid);
                if (BusinessConfig.DEBUG) {
                    YLog.i(TAG, "init cost:" + (System.currentTimeMillis() - start));
                }
                OTTPlayerProxy.getInstance().setEnableCibnCert(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            onCertSuccess();
        }
    }

    private void onCertSuccess() {
        synchronized (sCertLock) {
            sCertOK = true;
            sCertFinish = true;
        }

        // The listener runs outside the lock on the calling thread, so a callback that reads
        // isCertOK does not contend with this update.
        if (null != mCertificateListener) {
            mCertificateListener.onCertificateFinish(true);
        }
    }

    private void onCertFail(String msg) {
        // Compliance data loading starts before the flags are set to failed.
        TVComplianceManager.getInstance().loadComplianceData();
        synchronized (sCertLock) {
            sCertOK = false;
            sCertFinish = true;
        }

        if (null != mCertificateListener) {
            mCertificateListener.onCertificateFinish(false);
        }
    }

    public boolean hasCertFinished() {
        synchronized (sCertLock) {
            return sCertFinish;
        }
    }

    public boolean isCertOK() {
        synchronized (sCertLock) {
            return sCertOK;
        }
    }

    public void setOnCertificateListener(CertificateListener listener) {
        mCertificateListener = listener;
    }

    /**
     * Builds one custom analytics hit with event id 19999; msg and error are added only when
     * non-null, and an exception while collecting the device fields is printed and the hit is not
     * sent.
     */
    private void utCertResult(int certCode, String type, String reason) {
        try {
            HashMap<String, String> mapArgs = new HashMap<String, String>();
            mapArgs.put("uuid", SystemProUtils.getUUID());
            mapArgs.put("code", String.valueOf(certCode));
            if (type != null)
                mapArgs.put("msg", type);

            if (reason != null)
                mapArgs.put("error", reason);

            mapArgs.put("pid", BusinessConfig.getPid());
            mapArgs.put("guid", GuidUtils.getGUID(BusinessConfig.getApplicationContext()));
            mapArgs.put("device_model", SystemProUtils.getDeviceModel());
            mapArgs.put("version_code", String.valueOf(BusinessConfig.getVersionCode(BusinessConfig.getApplicationContext())));
            mapArgs.put("package_name", BusinessConfig.getApplicationContext().getPackageName());

            UTOriginalCustomHitBuilder build = new UTOriginalCustomHitBuilder("certificate", 19999, "cibn_cert_init", "",
                    null, mapArgs);

            UTAnalytics.getInstance().getDefaultTracker().send(build.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
