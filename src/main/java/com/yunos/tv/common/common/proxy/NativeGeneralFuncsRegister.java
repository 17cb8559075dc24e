/*
 * Process-wide registry mapping names to callbacks, locked on the instance for both register and
 * lookup. callFunc looks the function up under the lock but calls it outside, so a slow function
 * does not block registration. A later register with the same name replaces the earlier one.
 */
package com.yunos.tv.common.common.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Functions the host app registers by name for the libraries to call; calling one that is not
 * registered reports false.
 */
public class NativeGeneralFuncsRegister {
    public interface GeneralFunc {
        boolean call(Object param);
    }

    private static final NativeGeneralFuncsRegister sInstance = new NativeGeneralFuncsRegister();
    private final Map<String, GeneralFunc> mFuncs = new HashMap<String, GeneralFunc>();

    public static NativeGeneralFuncsRegister getInstance() {
        return sInstance;
    }

    public synchronized void register(String name, GeneralFunc func) {
        // Null names or functions are ignored without any signal.
        if (name != null && func != null) {
            mFuncs.put(name, func);
        }
    }

    public boolean callFunc(String name, Object param) {
        GeneralFunc func;
        synchronized (this) {
            func = mFuncs.get(name);
        }
        return func != null && func.call(param);
    }
}
