/*
 * Declares the security guard service: the app key and id it was set up with, and the
 * SecurityGuardManager behind it.
 */
package com.yunos.tvhelper.support.api;

import com.taobao.wireless.security.sdk.SecurityGuardManager;

public class SecguardPublic {

    /**
     * Backed by Secguard, created first in SupportBizBu.onBundleCreate.
     */
    public interface ISecguard {
        String appKey();

        String appId();

        SecurityGuardManager me();
    }
}
