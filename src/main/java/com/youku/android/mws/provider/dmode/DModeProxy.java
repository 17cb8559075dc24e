/*
 * Keeps one static DMode, either given through setProxy or built lazily by getProxy() from a class
 * registered with inject, which needs a no-argument constructor.
 */
package com.youku.android.mws.provider.dmode;

public class DModeProxy {
    private static DMode sProxy;
    private static Class sProxyClass;

    public static void inject(Class clazz) {
        // Ignored once an instance exists; the next check keeps any earlier registration when the
        // class is not a DMode.
        if (sProxy != null) {
            return;
        }

        // clazz要支持DMode接口。
        if (!DMode.class.isAssignableFrom(clazz)) {
            return;
        }

        sProxyClass = clazz;
    }

    private static void lazyInit() {
        if (sProxy == null && sProxyClass != null) {
            try {
                sProxy = (DMode) sProxyClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setProxy(DMode proxy) {
        sProxy = proxy;
    }

    public static DMode getProxy() {
        lazyInit();
        return sProxy;
    }
}
