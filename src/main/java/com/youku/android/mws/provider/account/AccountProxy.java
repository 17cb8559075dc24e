/*
 * Keeps one static Account, either given through setProxy or built lazily by getProxy() from a
 * class registered with inject, which needs a no-argument constructor.
 */
package com.youku.android.mws.provider.account;

public class AccountProxy {
    private static Account sProxy;
    private static Class sProxyClass;

    public static void inject(Class clazz) {
        // Ignored once an instance exists; the next check keeps any earlier registration when the
        // class is not an Account.
        if (sProxy != null) {
            return;
        }

        // clazz要支持Account接口。
        if (!Account.class.isAssignableFrom(clazz)) {
            return;
        }

        sProxyClass = clazz;
    }

    private static void lazyInit() {
        if (sProxy == null && sProxyClass != null) {
            try {
                sProxy = (Account) sProxyClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProxy(Account proxy) {
        sProxy = proxy;
    }

    public static Account getProxy() {
        lazyInit();
        return sProxy;
    }
}
