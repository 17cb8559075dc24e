/*
 * Decides whether the device has an id to authenticate with, and derives a client id from the same
 * ids. Both read only what setUuid and setImei stored, so those must be called first. It also
 * deletes the client's cache files. Their names are package-visible, so other code in the package
 * can reach the same files through FileCache.
 */
package com.yunos.baseservice.cmns_client.client;

import android.text.TextUtils;

import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.utils.Authcode;

import org.json.JSONObject;

/**
 * Device authentication against the push service. There is no authentication server to ask here,
 * so this stands in for it: a device with an id passes the local check, but no server grants it
 * connection credentials, and getAuthInfo gives null.
 */
public class UserAuthen {
    static final String TOKEN_CACHE = "tokenCacheFile.cache";
    static final String SESSION_CACHE = "sessionCacheFile.cache";
    static final String WSIP_CACHE = "ipCacheFile.cache";

    private String mUuid;
    private String mImei;

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    private static boolean usable(String id) {
        // The literal "false" counts as no id, just like null or "".
        return !TextUtils.isEmpty(id) && !"false".equals(id);
    }

    /** A device can authenticate only with a cloud uuid or a device id. */
    public boolean authenticate() {
        return usable(mUuid) || usable(mImei);
    }

    /** Connection credentials (username, password, secretKey) from the auth server; none here. */
    public JSONObject getAuthInfo() {
        return null;
    }

    /** A stable client id from the device ids. */
    public String generateClientId() {
        // Unusable ids become empty; e.g. uuid "abc" with no imei hashes "abc|". The result is the
        // first 23 of the digest's 32 hex digits.
        String base = (usable(mUuid) ? mUuid : "") + "|" + (usable(mImei) ? mImei : "");
        return Authcode.MD52(base).substring(0, 23);
    }

    public void initPropertype() {
        // properties are read afresh from the device on each authenticate
    }

    public void clearTokenCache() {
        new FileCache(TOKEN_CACHE, 0).clear();
    }

    public void clearSessionCache() {
        new FileCache(SESSION_CACHE, 0).clear();
    }

    public void clearWsIpCache() {
        new FileCache(WSIP_CACHE, 0).clear();
    }
}
