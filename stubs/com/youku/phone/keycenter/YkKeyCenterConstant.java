/*
 * Stand-in for Youku's key center (maker's library, not served). It holds no keys: the number-auth
 * stand-in needs none.
 */
package com.youku.phone.keycenter;

public class YkKeyCenterConstant {
    public static String getAuthSdkInfo(boolean debuggable) {
        return "";
    }
}
