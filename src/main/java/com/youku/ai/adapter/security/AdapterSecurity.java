/*
 * Lazily creates one process-wide AdapterSecurity around SecurityGuardManager and reads values
 * from its static data store by key. The SecurityGuardManager is built from the Context passed to
 * the first instance call, and later contexts are ignored.
 */
package com.youku.ai.adapter.security;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class AdapterSecurity {
    private SecurityGuardManager securityGuardManager;
    private Context context;
    private static AdapterSecurity adapterSecurityInstance;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building an instance.
     */
    public static AdapterSecurity instance(Context context) {
        if (adapterSecurityInstance == null) {
            synchronized (AdapterSecurity.class) {
                if (adapterSecurityInstance == null) {
                    adapterSecurityInstance = new AdapterSecurity(context);
                }
            }
        }
        return adapterSecurityInstance;
    }

    private AdapterSecurity(Context context) {
        securityGuardManager = SecurityGuardManager.getInstance(context);
    }

    /**
     * 获取KEY
     */
    public String getExtraData(String key) {
        String value = null;
        // The do/while(false) lets each guard break out early, so an empty key, a missing manager
        // or a missing store component all return null.
        do {
            if(TextUtils.isEmpty(key)) {
                break;
            }
            if(securityGuardManager == null) {
                break;
            }
            IStaticDataStoreComponent staticDataStoreComponent = securityGuardManager.getStaticDataStoreComp();
            if(staticDataStoreComponent == null) {
                break;
            }
            value = staticDataStoreComponent.getExtraData(key);
        } while (false);
        return value;
    }
}
