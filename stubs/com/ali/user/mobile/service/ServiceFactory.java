/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt).
 */
package com.ali.user.mobile.service;

import java.util.HashMap;

public class ServiceFactory {
    private static final HashMap<Class<?>, Object> sServices = new HashMap<>();

    public static synchronized <T> void registerService(Class<T> cls, T service) {
        sServices.put(cls, service);
    }

    /**
     * The registered service, or null: none is registered unless the app does it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> cls) {
        return (T) sServices.get(cls);
    }
}
