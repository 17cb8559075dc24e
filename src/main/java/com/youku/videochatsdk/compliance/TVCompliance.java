/*
 * Keeps a process-wide ability config and domain config as static JSON objects and persists them
 * to private SharedPreferences. setComplianceAbility replaces both and writes them out;
 * getLastAbilityFromLocal reloads them. Both fields start out null, so getProperty and
 * haveLocalCache see no config until one of those two has run. getProperty answers lookups from
 * the ability object and falls back to the caller's default whenever compliance is disabled,
 * nothing is loaded, or the key is absent.
 */
package com.youku.videochatsdk.compliance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yunos.tv.common.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class TVCompliance {
    private static final String TAG = "TVCompliance";
    private static final String DEFAULT_COMPLIANCE_DOMAIN_FILE = "vc_default_domain_map_ex.json";
    private static final String COMPLIANCE_ABILITY_SP = "vc_compliance_ability_sp";

    private static JSONObject abilityJsonObject;
    private static JSONObject domainJsonObject;

    /**
     * Defaults to true; init and setComplianceEnable overwrite it.
     */
    private static boolean complianceEnable = true;

    private TVCompliance() {
    }

    public static boolean isComplianceEnable() {
        return complianceEnable;
    }

    public static void setComplianceEnable(boolean complianceEnable) {
        TVCompliance.complianceEnable = complianceEnable;
    }

    /**
     * Sets the ability and domain config and persists them.
     * @param context
     * @param abilityJson
     * @param domainJson
     */
    public static void setComplianceAbility(Context context, JSONObject abilityJson, JSONObject domainJson){
        abilityJsonObject = abilityJson;
        domainJsonObject = domainJson;
        saveLastAbilityFromLocal(context);
    }

    public static void init(Context context, boolean complianceEnable) {
        // Only stores the flag; loading the saved config is left to getLastAbilityFromLocal.
        TVCompliance.complianceEnable = complianceEnable;
    }

    //read the domain mapping form the local configure file
    public static void getDefaultDomainFromLocal(Context context) {
        InputStream inputStream = null;

        try {
            // Any failure in opening or parsing the asset is swallowed, and the stream is still
            // closed in finally.
            inputStream = context.getAssets().open("config/" + DEFAULT_COMPLIANCE_DOMAIN_FILE);
            if (inputStream != null) {
               JSONObject jsonObject = new JSONObject(IOUtils.readString(inputStream));
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empty or missing saved strings reset the matching field to null. A parse failure in the
     * ability string ends the method before the domain string is read, which leaves
     * domainJsonObject as it was.
     */
    public static void getLastAbilityFromLocal(Context context) {
        if(context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(COMPLIANCE_ABILITY_SP, Context.MODE_PRIVATE);
            String abilityString = sp.getString("ability", "");
            String domainString = sp.getString("domain", "");
            if(TextUtils.isEmpty(abilityString)) {
                abilityJsonObject = null;
            }else {
                abilityJsonObject = new JSONObject(abilityString);
            }
            if(TextUtils.isEmpty(domainString)) {
                domainJsonObject = null;
            }else {
                domainJsonObject = new JSONObject(domainString);
            }
        }catch (Exception e) {
        }
    }

    /**
     * whether has local cache
     */
    public static boolean haveLocalCache() {
        // Depends only on the domain object; a cached ability object alone does not count.
        return domainJsonObject != null ? true : false;
    }

    private static void saveLastAbilityFromLocal(Context context) {
        if(context == null) {
            return;
        }
        try {
            // A null object becomes "", and an empty string removes the key instead of storing it,
            // so getLastAbilityFromLocal reads it back as null.
            String abilityString = abilityJsonObject==null? "" : abilityJsonObject.toString();
            String domainString = domainJsonObject ==null? "" : domainJsonObject.toString();
            SharedPreferences sp = context.getSharedPreferences(COMPLIANCE_ABILITY_SP, Context.MODE_PRIVATE);
            if(sp == null) {
                return;
            }
            SharedPreferences.Editor edit = sp.edit();
            if(edit == null) {
                return;
            }
            if(!TextUtils.isEmpty(abilityString)) {
                edit.putString("ability", abilityString);
            }else {
                edit.remove("ability");
            }

            if(!TextUtils.isEmpty(domainString)) {
                edit.putString("domain", domainString);
            }else {
                edit.remove("domain");
            }
            // commit writes synchronously on the calling thread.
            edit.commit();
        }catch (Exception e) {
        }
    }

    public static String getProperty(String key, String defaultValue){
        if(!complianceEnable) {
            return defaultValue;
        }
        if(abilityJsonObject == null) {
            return defaultValue;
        }else {
            if(TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            String value = defaultValue;
            // Expects each ability entry to be an object with a "value" field. For example,
            // {"k":{"value":"1"}} makes getProperty("k", "0") return "1". A missing key, a
            // non-object entry or a missing value field returns the default.
            JSONObject object = abilityJsonObject.optJSONObject(key);
            return object!=null ? object.optString("value", value) : value;
        }
    }
}
