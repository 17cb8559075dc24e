/*
 * Holds app-wide settings read from a JSON config file, using the object stored under the app's
 * package name and falling back to per-key defaults. The constructor first tries a bundled asset
 * file. If that yields nothing, it waits for external-storage read permission and then loads the
 * same file name from external storage. Each successful parse replaces the settings object, sets
 * the logging mode from DEV_MODE, and may force environment preparation. A single instance is
 * managed by the static createInst, getInst and freeInstIf methods, and createInst must be called
 * before getInst.
 */
package com.yunos.tvhelper.utils.cfg;

import android.Manifest;
import android.os.Environment;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionDef;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCfgs {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Each key's name is the JSON field that gets looked up. mDefValue is the text default used
     * when that field is absent or unreadable.
     */
    public enum AppCfgKey {
        DEV_MODE("false"),
        ENV_PREPARE("false"),
        TERMINATE_APP("false"),
        ALLOW_SCREEN_ROTATION("false"),
        TEST_DEV_IP(""),
        MMP_TEST_ENV("false"),
        MAINPAGE_URL(""),
        IGNORE_UT_COMMON_PROP("false");

        public final String mDefValue;

        private AppCfgKey(final String defValue) {
            mDefValue = defValue;
        }
    }

    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new AppCfgs();
    }

    public static void freeInstIf() {
        if (mInst != null) {
            AppCfgs bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static AppCfgs getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    /**
     * Logging is switched off first, so it stays off unless a loaded config enables DEV_MODE. The
     * do-while(false) only provides a break point; the permission listener is registered only when
     * no asset config loaded.
     */
    private AppCfgs() {
        useDefaultCfg();

        do {
            if (! tryLoadCfgFromAssets()) {
                PermissionObserver.getInst().registerListener(mPermissionListener);
                break;
            }
        }
        while (false);
    }

    /**
     * Drops the permission listener; it is registered only when the asset load failed and the
     * external file has not yet been read.
     */
    private void closeObj() {
        PermissionObserver.getInst().unregisterListenerIf(mPermissionListener);
    }

    /**
     * A missing key or a non-boolean value throws JSONException, which is caught here, so the
     * default is parsed instead. For example, if IGNORE_UT_COMMON_PROP is absent,
     * parseBoolean("false") gives false.
     */
    public boolean getBoolean(final AppCfgKey emKey) {
        boolean bValue = false;
        boolean bSucc = false;

        try {
            bValue = mJObj.getBoolean(emKey.name());
            bSucc = true;
        }
        catch (JSONException e) {
        }

        if (! bSucc) {
            bValue = Boolean.parseBoolean(emKey.mDefValue);
        }

        return bValue;
    }

    /**
     * Falls back to the default both when the key is missing and when StrUtil.isValidStr rejects
     * the stored value.
     */
    public String getString(final AppCfgKey emKey) {
        String value = null;
        try {
            value = mJObj.getString(emKey.name());
        }
        catch (JSONException e) {
        }

        if (! StrUtil.isValidStr(value)) {
            value = emKey.mDefValue;
        }

        return value;
    }

    public boolean isDevMode() {
        return getBoolean(AppCfgKey.DEV_MODE);
    }

    private boolean tryLoadCfgFromAssets() {
        String cfg = StrUtil.readStringFromAssets(LegoApp.ctx(), CFG_FILE_NAME);
        boolean bSucc = StrUtil.isValidStr(cfg);
        LogEx.i(tag(), "load result: " + bSucc);

        if (bSucc) {
            analyzeCfgFile(cfg);
        }
        return bSucc;
    }

    /**
     * Reads the same file name from the external storage root. It is called only from the
     * permission listener, once read access is granted.
     */
    private boolean tryLoadCfgFromSdcard() {
        String cfg = StrUtil.readStringFromFile(LegoApp.ctx(), CFG_FILE_PATH);
        boolean bSucc = StrUtil.isValidStr(cfg);
        LogEx.i(tag(), "load result: " + bSucc);

        if (bSucc) {
            analyzeCfgFile(cfg);
        }
        return bSucc;
    }

    private PermissionDef.IPermissionChangeListener mPermissionListener = new PermissionDef.IPermissionChangeListener() {
        @Override
        public void onPermissionChanged() {
            if (PermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Unregisters before loading, so the external file is read at most once even if
                // more permission changes arrive.
                PermissionObserver.getInst().unregisterListenerIf(this);

                tryLoadCfgFromSdcard();
            }
        }
    };

    private void analyzeCfgFile(final String cfg) {
        AssertEx.logic(StrUtil.isValidStr(cfg));

        LogEx.i(tag(), "hit");

        // get cfg
        try {
            mJObj = new JSONObject(cfg).getJSONObject(LegoApp.ctx().getPackageName());
        } catch (JSONException e) {
            LogEx.i(tag(), "no cfg for " + LegoApp.ctx().getPackageName());
        }

        if (mJObj == null) {
            mJObj = new JSONObject();
        }

        // Applied after every successful load, so a later external-storage load can change the
        // logging mode and trigger environment preparation again.
        LogEx.setMode(isDevMode());
        LogEx.i(tag(), "dev mode: " + isDevMode());

        if (getBoolean(AppCfgKey.ENV_PREPARE)) {
            LogEx.i(tag(), "force to prepare env");
            LegoApp.forcePrepareEnv();
        }
    }

    private void useDefaultCfg() {
        LogEx.setMode(false);
    }

    private static AppCfgs mInst;

    private static final String CFG_FILE_NAME = "tvhelper_cfg.json";
    /**
     * Built once at class initialisation from the external storage root plus the same file name
     * used for the asset.
     */
    private static final String CFG_FILE_PATH = Environment.getExternalStorageDirectory() + "/" + CFG_FILE_NAME;

    private JSONObject mJObj = new JSONObject();
}
