/*
 * Fetches a remote JSON config that carries a version and two links, and records newer ones in the
 * forever preference store. The getters then serve the stored user-agreement and privacy URLs,
 * falling back to built-in constants. Constructing an instance starts the fetch, so each
 * createInst call sends a request and replaces any previous instance. processResult handles the
 * response and also saves the full JSON and sets "user_privacy_has_update".
 */
package com.yunos.tvhelper.support.biz.configcenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.json.JSONObject;

public class ConfigCenter implements ConfigCenterPublic.IConfigCenter {

    static final String TAG = "LegoConfigCenter";

    public static final String USER_URL = "https://terms.example/legal/user_agreement.html";

    public static final String PRIVACY_URL = "https://terms.example/legal/privacy_policy.html";

    public static final String POLICY_HISTORY_URL = "https://policy.example/page/history";

    private static ConfigCenter instance;
    public static ConfigCenter getInstance() {
        return instance;
    }

    // 支持灰度域名和线上域名
    private static final String CONFIG_URL_ONLINE = "/online/official/tvapp";

    private static final String CONFIG_URL_GRAY = "/online/gray/tvapp";


    public static void createInst() {
        instance= new ConfigCenter();
    }

    public ConfigCenter() {
        loadConfig();
    }

    public static void freeInstIf() {
    }


    // -- BIZ --

    @Override
    @NonNull
    public void loadConfig() {
        // The base comes from the "tvhelper.configcenter.url" system property when it is set;
        // PREPARE and DAILY environments append the gray path, and every other environment appends
        // the online path.
        String url = System.getProperty("tvhelper.configcenter.url", "https://config.example/configCenter") + ((LegoApp.env() == LegoAppDef.LegoAppEnv.PREPARE || LegoApp.env() == LegoAppDef.LegoAppEnv.DAILY )?CONFIG_URL_GRAY: CONFIG_URL_ONLINE);
        Request okHttpReq = new Request.Builder().url(url).build();
        OkHttp.getInst().request(okHttpReq, new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
            @Override
            public void onHttpResp(Request req, JSONObject jsonResp, Object userData) {
                // processResult throws when "version" is missing or is not a decimal integer,
                // because parseInt rejects it; the catch keeps that from escaping the callback.
                try {
                    processResult(jsonResp);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, null);
    }

    @Override
    public String getPrivacyUrl(){
       String privacy_url =SpMgr.getInst().foreverSp().
                    getString("SP_PRIVACY_URL", "");

        // A stored value that is missing or made only of digits is not treated as a URL, and the
        // constant is returned instead.
        if(!TextUtils.isDigitsOnly(privacy_url)){
            return privacy_url;
        }

       return  PRIVACY_URL;
    }

    @Override
    public String getUserUrl(){
        String user_url =SpMgr.getInst().foreverSp().
                getString("SP_USER_URL", "");

        // Same fallback rule as getPrivacyUrl, applied to the user-agreement URL.
        if(!TextUtils.isDigitsOnly(user_url)){
            return user_url;
        }

      return  USER_URL;
    }

    @Override
    public String getPolicyHistoryUrl(){
        return POLICY_HISTORY_URL;
    }

    private void processResult(JSONObject jsonResp) {
        LogEx.i(TAG, "processResult:" + jsonResp);

        String version = jsonResp.optString("version");
        int version_used = Integer.parseInt(version, 10);

        String versionSp = SpMgr.getInst().foreverSp().
                getString("user_privacy_update_version", "");
        LogEx.i(TAG, "processResult version from " + versionSp+ " to " + version);

        // Example: stored "3" and server "4" proceeds; a server value of "3" or "0" returns with
        // nothing stored.
        if(TextUtils.equals(versionSp, version) || version_used <= 0){ //客户端与服务端解析version一致或不大于0 忽略
            return;
        }

        // The version is recorded before the links are checked, so a response with no usable links
        // still counts as seen and is not processed again.
        SpMgr.getInst().foreverSp().edit().putString("user_privacy_update_version", version).apply();

        String userUrl = jsonResp.optString("link1");

        String privacyUrl = jsonResp.optString("link2");

        // Skips the literal text "null" and empty or whitespace-only values, which leaves the
        // previously stored URL in place.
        if (!"null".equalsIgnoreCase(userUrl)
                && !TextUtils.isEmpty(userUrl)
                && !TextUtils.isEmpty(userUrl.trim())) {
            SpMgr.getInst().foreverSp().edit().
                    putString("SP_USER_URL", userUrl).apply();
        }

        if (!"null".equalsIgnoreCase(privacyUrl)
                && !TextUtils.isEmpty(privacyUrl)
                && !TextUtils.isEmpty(privacyUrl.trim())) {
            SpMgr.getInst().foreverSp().edit().
                    putString("SP_PRIVACY_URL", privacyUrl).apply();
        }

        SpMgr.getInst().foreverSp().edit().putString("user_privacy_update_content",
                jsonResp.toString()).apply();
        SpMgr.getInst().foreverSp().edit().putBoolean("user_privacy_has_update", true).apply();
    }

    // -- BIZ --
}
