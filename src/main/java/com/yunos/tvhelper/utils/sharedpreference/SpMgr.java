/*
 * Opens the two preference files once and reads and writes them, either plain or encrypted. On
 * construction it names the version file after the app's version code. When the forever file
 * records a different name, that older file is cleared and the current name recorded. An encrypted
 * entry is stored under the key 'enc_' plus the key's MD5, with its value passed through the
 * security guard's dynamic encryption. For any one key, use the same encrypt flag in every call,
 * and create the security guard before any encrypted call.
 */
package com.yunos.tvhelper.utils.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.cipher.CipherUtils;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;

/**
 * The app's two preference files: the forever one, kept across upgrades, and the version one,
 * which a new app version starts empty. An encrypted entry is stored under the MD5 of its key,
 * its value encrypted by the security guard.
 */
public class SpMgr {
    private static final String SP_FOREVER = "tvhelper_forever";
    /**
     * With version code 123, for example, the version file is named tvhelper_ver_123.
     */
    private static final String SP_VERSION_PREFIX = "tvhelper_ver_";

    private static SpMgr mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new SpMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            SpMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static SpMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final SharedPreferences mForeverSp;
    private final SharedPreferences mVersionSp;

    private SpMgr() {
        mForeverSp = LegoApp.ctx().getSharedPreferences(SP_FOREVER, Context.MODE_PRIVATE);
        String verSpName = SP_VERSION_PREFIX + LegoApp.verCode();
        mVersionSp = LegoApp.ctx().getSharedPreferences(verSpName, Context.MODE_PRIVATE);

        // The version file of an older version is emptied, so a new version starts afresh.
        String lastVerSp = mForeverSp.getString("last_version_sp", "");
        // After an upgrade from 122 to 123, the stored name is tvhelper_ver_122, so that file is
        // cleared and tvhelper_ver_123 is recorded in its place.
        if (!verSpName.equals(lastVerSp)) {
            // An empty stored name means no version file has been recorded yet, so there is
            // nothing to clear.
            if (!lastVerSp.isEmpty()) {
                LegoApp.ctx().getSharedPreferences(lastVerSp, Context.MODE_PRIVATE).edit().clear().apply();
            }
            mForeverSp.edit().putString("last_version_sp", verSpName).apply();
        }
    }

    private void closeObj() {
    }

    public SharedPreferences foreverSp() {
        return mForeverSp;
    }

    public SharedPreferences versionSp() {
        return mVersionSp;
    }

    public SharedPreferences.Editor newForeverSpEditor() {
        return mForeverSp.edit();
    }

    public SharedPreferences.Editor newVersionSpEditor() {
        return mVersionSp.edit();
    }

    public boolean getBoolean(SharedPreferences sp, String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public int getInt(SharedPreferences sp, String key, int def) {
        return sp.getInt(key, def);
    }

    /**
     * An encrypted value that can't be decrypted gives def.
     */
    public String getString(SharedPreferences sp, String key, String def, boolean encrypt) {
        if (!encrypt) {
            return sp.getString(key, def);
        }
        // Encrypted values live under the derived key, so a plain entry under the same key is
        // never read here.
        String stored = sp.getString(spKey(key, true), null);
        if (null == stored) {
            return def;
        }
        String plain = SecurityGuard.getInst().dynamicDataEncrypt().dynamicDecrypt(stored);
        if (null == plain) {
            LogEx.w(tag(), "decrypt failed: " + key);
            return def;
        }
        return plain;
    }

    public void putBoolean(SharedPreferences.Editor editor, String key, boolean val) {
        editor.putBoolean(key, val);
    }

    public void putInt(SharedPreferences.Editor editor, String key, int val) {
        editor.putInt(key, val);
    }

    public void putString(SharedPreferences.Editor editor, String key, String val, boolean encrypt) {
        if (!encrypt) {
            editor.putString(key, val);
            return;
        }
        String cipher = SecurityGuard.getInst().dynamicDataEncrypt().dynamicEncrypt(val);
        // A null result from the guard counts as a logic error.
        AssertEx.logic("encrypt failed: " + key, null != cipher);
        editor.putString(spKey(key, true), cipher);
    }

    public void removeKey(SharedPreferences sp, String key, boolean encrypt) {
        // Makes its own editor and applies at once, unlike the put methods, which leave committing
        // to the caller's editor.
        sp.edit().remove(spKey(key, encrypt)).apply();
    }

    public boolean containKey(SharedPreferences sp, String key, boolean encrypt) {
        return sp.contains(spKey(key, encrypt));
    }

    private static String spKey(String key, boolean encrypt) {
        // For example, the encrypted key "token" is stored as "enc_" plus the 32 hex digits of its
        // MD5; an unencrypted key is used as it is.
        return encrypt ? "enc_" + CipherUtils.MD5.md5(key) : key;
    }
}
