/*
 * Copies an Object array into a new array of a given element type. It relies on System.arraycopy's
 * per-element type check to reject mismatches.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.lang.reflect.Array;

public class ArrUtil {
    /** The elements in an array of the given type, or null when one of them is of another type. */
    @SuppressWarnings("unchecked")
    public static <T> T[] safeConvertArr(Object[] src, Class<T> cls) {
        if (src == null) {
            return null;
        }
        // A null element passes the store check, so nulls never cause a null result; an empty src
        // gives an empty array.
        T[] dst = (T[]) Array.newInstance(cls, src.length);
        try {
            System.arraycopy(src, 0, dst, 0, src.length);
        } catch (ArrayStoreException e) {
            LogEx.w("ArrUtil", "not all " + cls.getSimpleName() + ": " + e.toString());
            return null;
        }
        return dst;
    }
}
