/*
 * Holds one shared UT instance. It is either set by setProxy or created on the first getProxy from
 * a class registered by inject. inject is ignored once an instance exists or when the class is not
 * a UT. A failed newInstance is printed, and getProxy then returns null.
 */
package com.youku.android.mws.provider.ut;

public class UTProxy {
    private static UT sProxy;

    private static Class sProxyClass;

    public static void inject(Class clazz) {
        if (sProxy != null) {
            return;
        }

        if (!UT.class.isAssignableFrom(clazz)) {
            return;
        }

        sProxyClass = clazz;
    }

    private static void lazyInit() {
        if (sProxy == null && sProxyClass != null) {
            try {
                sProxy = (UT) sProxyClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProxy(UT proxy) {
        sProxy = proxy;
    }

    public static UT getProxy() {
        lazyInit();
        return sProxy;
    }
}
