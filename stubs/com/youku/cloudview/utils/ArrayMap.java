// Stub: the maker's cloudview ArrayMap (not served); the support library's ArrayMap does the work.
package com.youku.cloudview.utils;

public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {

    public void putAll(ArrayMap<? extends K, ? extends V> map) {
        super.putAll((java.util.Map<? extends K, ? extends V>) map);
    }
}
