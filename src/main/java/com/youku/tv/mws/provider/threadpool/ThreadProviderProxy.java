package com.youku.tv.mws.provider.threadpool;

/**
 * ThreadProvider 代理类
 * <pre>
 *      inject可以注入 ThreadProvider 的实现类
 * </pre>
 * @see ThreadProvider
 *
 */
@Deprecated
public class ThreadProviderProxy {
    private static Class         sProxyClass;

    private static ThreadProvider sProxy;

    /**
     * 注入效用类, 使其提供注入实例所封装的功能.
     * <p>如果已经实例化, 忽略此操作
     * @param threadClazz ThreadProvider 的实现类
     */
    public static void inject(Class threadClazz) {
        // The first instance wins and later inject calls are ignored. setProxy can still replace
        // it.
        if (sProxy != null)
            return;

        // A class that does not implement ThreadProvider is dropped silently.
        if (!ThreadProvider.class.isAssignableFrom(threadClazz))
            return;

        sProxyClass = threadClazz;
        try {
            // Needs an accessible no-arg constructor. If that fails, sProxy stays null, so a later
            // inject can retry.
            sProxy = (ThreadProvider) sProxyClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注入效用类, 使其提供注入实例所封装的功能,
     * <p>此方法要求直接传递提供者实例
     * @param threadProvider
     */
    public static void setProxy(ThreadProvider threadProvider) {
        // Replaces any existing instance unconditionally, including with null.
        sProxy = threadProvider;
    }

    public static ThreadProvider getProxy() {
        return sProxy;
    }
}
