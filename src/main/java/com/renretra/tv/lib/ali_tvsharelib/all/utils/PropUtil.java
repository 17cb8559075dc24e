/*
 * Fills and merges java.util.Properties objects. Both methods change the given target and return
 * it for chaining.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.Map;
import java.util.Properties;

public class PropUtil {
    /** Puts the key, value pairs into prop and returns it; a pair with a null value is left out. */
    public static Properties get(Properties prop, String... keyValues) {
        AssertEx.logic(prop != null);
        // For example, get(p, "a", "1", "b", null) sets a to 1 and leaves b as p already had it.
        AssertEx.logic("key value pairs expected", keyValues != null && keyValues.length % 2 == 0);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys must be non-null, because setProperty would reject them.
            AssertEx.logic(keyValues[i] != null);
            if (keyValues[i + 1] != null) {
                prop.setProperty(keyValues[i], keyValues[i + 1]);
            }
        }
        return prop;
    }

    /** Adds src's entries to dst; a key dst already has keeps its value. */
    public static Properties mergeProp(Properties dst, Properties src) {
        AssertEx.logic(dst != null);
        if (src != null) {
            for (Map.Entry<Object, Object> entry : src.entrySet()) {
                // For example, dst {a=1} and src {a=2, b=3} give {a=1, b=3}.
                if (!dst.containsKey(entry.getKey())) {
                    dst.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return dst;
    }
}
