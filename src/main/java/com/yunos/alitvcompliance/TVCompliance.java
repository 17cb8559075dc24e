/*
 * Holds process-wide compliance settings in static fields and answers two queries from them:
 * getProperty reads a value from the ability map, and getComplianceDomain maps a domain to a
 * replacement. setComplianceAbility replaces both maps and writes them to SharedPreferences, and
 * getLastAbilityFromLocal reads them back. getDefaultDomainFromLocal loads two fallback domain
 * maps from an asset file. Lookups see only what these loaders have filled in, so the loaders must
 * run before the queries can give non-default answers.
 */
package com.yunos.alitvcompliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.alitvcompliance.types.RetCode;
import com.yunos.alitvcompliance.types.RetData;
import com.yunos.tv.common.utils.IOUtils;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.feedback.FeedBackSetQAManager;
import com.yunos.tv.utils.SystemProUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class TVCompliance {

    private static final String TAG = "TVCompliance";
    /**
     * Ability map: each key is a property name whose value is an object holding a "value" string,
     * as read by getProperty.
     */
    private static JSONObject abilityJsonObject;
    /**
     * Domain map: each key is an original domain whose value is an object holding a "default"
     * replacement, as read by getComplianceDomain; haveLocalCache checks only this field.
     */
    private static JSONObject domainJsonObject;
    /**
     * Fallback maps from the asset file, each mapping an original domain straight to a replacement
     * string; getComplianceDomain picks one by license.
     */
    private static JSONObject defaultDomainHuashu;
    private static JSONObject defaultDomainCibn;

    private static final String COMPLIANCE_ABILITY_SP = "compliance_ability_sp";
    /**
     * When false, getComplianceDomain returns the input domain with RetCode.Default and
     * getProperty returns an empty string.
     */
    private static boolean complianceEnable = true;

    private static final String DEFAULT_COMPLIANCE_DOMAIN_FILE = "default_domain_map_ex.json";

    private TVCompliance() {
    }

    public static boolean isComplianceEnable() {
        return complianceEnable;
    }

    public static void setComplianceEnable(boolean complianceEnable) {
        TVCompliance.complianceEnable = complianceEnable;
    }

    /**
     * Replaces both in-memory maps, persists them, then hands the ability map to the feedback
     * manager. A null map is stored as an empty string, which removes its key from preferences
     * unless AliTvConfig reports isDModeType.
     */
    public static void setComplianceAbility(Context context, JSONObject abilityJson, JSONObject domainJson) {
        abilityJsonObject = abilityJson;
        domainJsonObject = domainJson;
        saveLastAbilityFromLocal(context);
        FeedBackSetQAManager.instance().setCheckServerCompliance(abilityJsonObject);
    }

    /**
     * Only sets the flag; neither the stored maps nor the asset maps are loaded here.
     */
    public static void init(Context context, boolean enable) {
        complianceEnable = enable;
    }

    /**
     * Reads config/default_domain_map_ex.json from assets and keeps its two top-level objects as
     * the fallback maps. A missing object yields null for that field. On any read or parse
     * exception both fields keep their previous values, and the error is logged at debug level
     * only.
     */
    public static void getDefaultDomainFromLocal(Context context){
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets()
                    .open("config/" + DEFAULT_COMPLIANCE_DOMAIN_FILE);
            if (inputStream != null) {
                JSONObject json = new JSONObject(IOUtils.readString(inputStream));
                defaultDomainHuashu = json
                        .optJSONObject("wasu");
                defaultDomainCibn = json
                        .optJSONObject("cibn");
            } else {
                if(LogProviderProxy.isLoggable(Log.ERROR)) {
                    LogProviderProxy
                            .e(TAG, "getDefaultDomainFromLocal fail! inputStream is null!");
                }
            }
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getDefaultDomainFromLocal error = " + Log.getStackTraceString(e));
            }
        } finally {
            // The stream is closed in finally, so it is released on both the success and failure
            // paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "close error :" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Restores both maps from the preferences written by saveLastAbilityFromLocal; a missing or
     * empty string sets that map to null. If the stored ability text fails to parse, the exception
     * skips the domain step, so domainJsonObject keeps its earlier value.
     */
    public static void getLastAbilityFromLocal(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences pregerences = context.getSharedPreferences(COMPLIANCE_ABILITY_SP,
                    Context.MODE_PRIVATE);
            String ability = pregerences.getString("ability", "");
            String domain = pregerences.getString("domain", "");
            if (TextUtils.isEmpty(ability)) {
                abilityJsonObject = null;
            } else {
                abilityJsonObject = new JSONObject(ability);
            }
            if (TextUtils.isEmpty(domain)) {
                domainJsonObject = null;
            } else {
                domainJsonObject = new JSONObject(domain);
            }
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getLastAbilityFromLocal: domainJsonObject=" + domainJsonObject + ",abilityJsonObject=" + abilityJsonObject);
            }
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getLastAbilityFromLocal: ", e);
            }
        }
    }

    /**
     * True once a domain map is held, whether from setComplianceAbility or from preferences; the
     * ability map and the fallback maps are not considered.
     */
    public static boolean haveLocalCache() {
        return domainJsonObject != null;
    }

    /**
     * Writes both maps as JSON text under the keys "ability" and "domain". Where a map is null its
     * key is removed, except when isDModeType holds, in which case the previously stored text is
     * left in place. commit writes synchronously, and exceptions are logged and swallowed.
     */
    private static void saveLastAbilityFromLocal(Context context) {
        if (context == null) {
            return;
        }
        try {
            String ability = abilityJsonObject == null ? "" : abilityJsonObject.toString();
            String domain = domainJsonObject == null ? "" : domainJsonObject.toString();
            SharedPreferences pregerences = context.getSharedPreferences(COMPLIANCE_ABILITY_SP,
                    Context.MODE_PRIVATE);
            if (null == pregerences) {
                if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "saveLastAbilityFromLocal: pregerences=null.");
                }
                return;
            }
            SharedPreferences.Editor editor = pregerences.edit();
            if (null == editor) {
                if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "saveLastAbilityFromLocal: editor=null.");
                }
                return;
            }
            if (!TextUtils.isEmpty(ability)) {
                editor.putString("ability", ability);
            } else if (!AliTvConfig.getInstance().isDModeType()) {
                editor.remove("ability");
            }
            if (!TextUtils.isEmpty(domain)) {
                editor.putString("domain", domain);
            } else if (!AliTvConfig.getInstance().isDModeType()) {
                editor.remove("domain");
            }

            editor.commit();
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "getLastAbilityFromLocal: ", e);
            }
        }
    }

    /**
     * Resolves a domain in this order. An IOT package name, disabled compliance or empty input
     * returns the input with RetCode.Default. Next comes the "default" field of the domain-map
     * entry, then the license-selected fallback map. Otherwise the input is returned with
     * RetCode.Default. For example, if the domain map has key k whose object has "default" v,
     * input k returns Success with v.
     */
    public static RetData getComplianceDomain(String original) {
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG,
                    "getComplianceDomain: complianceEnable=" + complianceEnable + ", domain=" + original);
        }
        if (AliTvConfig.getInstance().isIOTPackageName()){
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,"getComplianceDomain: isIOTPackageName");
            }
            return new RetData(RetCode.Default, original);
        }
        if (!complianceEnable) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,"getComplianceDomain disabled");
            }
            RetData retData = new RetData(RetCode.Default, original);
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,"getComplianceDomain:" + original + "-->" + retData);
            }
            return retData;
        }

        if (TextUtils.isEmpty(original)) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,"getComplianceDomain empty domain");
            }
            RetData retData = new RetData(RetCode.Default, original);
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG,"getComplianceDomain: domain=" + original);
            }
            return retData;
        }

        if (domainJsonObject != null) {
            if(LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG,"getComplianceDomain try domain object=" + original);
            }
            JSONObject jsonObject = domainJsonObject.optJSONObject(original);
            // An entry that is missing, is not an object, or lacks a non-empty "default" falls
            // through to the fallback maps.
            String domain = jsonObject == null ? null : jsonObject.optString("default", null);
            if (!TextUtils.isEmpty(domain)) {
                RetData retData = new RetData(RetCode.Success, domain);
                if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG,"getComplianceDomain:" + original + "-->" + retData);
                }
                return retData;
            }
        }

        // License 7 selects the CIBN map; every other license falls back to the Huashu map
        JSONObject defaultDomainObj = null;
        String bcpString = getLicense();
        if (bcpString.equalsIgnoreCase(String.valueOf(1))) {
             defaultDomainObj = defaultDomainHuashu;
        }else if(bcpString.equalsIgnoreCase(String.valueOf(7))) {
             defaultDomainObj = defaultDomainCibn;
        }else{
             defaultDomainObj = defaultDomainHuashu;
        }
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getComplianceDomain bcp=" + bcpString);
        }
        // If the chosen fallback map was never loaded, it is null and the lookup ends with the
        // input unchanged.
        if (defaultDomainObj != null) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getComplianceDomain try default object bcp=" + bcpString);
            }
            // Here the entry value is the replacement string itself, not an object with a
            // "default" field.
            String domain = defaultDomainObj.optString(original, null);
            if (!TextUtils.isEmpty(domain)) {
                RetData retData = new RetData(RetCode.Success, domain);
                if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG,"getComplianceDomain:" + original + "-->" + retData);
                }
                return retData;
            }
        }
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG,"getComplianceDomain not found");
        }
        RetData retData = new RetData(RetCode.Default, original);
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG,"getComplianceDomain:" + original + "-->" + retData);
        }
        return retData;
    }

    /**
     * Returns the "value" string of the named ability entry. It returns an empty string when
     * compliance is off, no ability map is held, the name is empty, or the entry is missing, is
     * not an object, or has no value. For example, an ability map {"p":{"value":"1"}} gives "1"
     * for p and "" for any other name.
     */
    public static String getProperty(String propertyName) {
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG,
                    "getProperty: complianceEnable=" + complianceEnable + ", propertyName=" + propertyName);
        }

        if (!complianceEnable) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getProperty: complianceEnable=" + complianceEnable + ",return.");
            }
            return "";
        }
        if (abilityJsonObject == null) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getProperty: abilityJsonObject=null.");
            }
            return "";
        }
        if (TextUtils.isEmpty(propertyName)) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getProperty: propertyName=" + propertyName);
            }
            return "";
        }
        JSONObject propJO = abilityJsonObject.optJSONObject(propertyName);
        String propValue = propJO == null ? "" : propJO.optString("value", "");
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getProperty: propertyName=" + propertyName + ", value=" + propValue);
        }
        return propValue;
    }

    /**
     * Delegates to SystemProUtils; getComplianceDomain compares the result with "1" and "7",
     * ignoring case.
     */
    private static String getLicense() {
        return SystemProUtils.getLicense();
    }

    private static String getSystemProperties(String property) {
        return SystemProUtils.getSystemProperties(property);
    }
}
