/*
 * Array helpers: an intersection of two string arrays that drops duplicates, and a null-or-empty
 * test for any array.
 */
package com.yunos.tv.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ArrayUtils {

    /**
     * Returns null if either array is null; otherwise it returns the distinct strings found in
     * both, in HashMap order rather than input order. Example: {"a","b","a"} and {"a","c"} give
     * ["a"]. A null element is allowed because HashMap accepts null keys.
     */
    public static List<String> intersect(String[] array1, String[] array2) {
        if( null == array1 || null == array2){
            return null;
        }

        try {
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            List<String> list = new LinkedList<String>();
            for (String str : array1) {
                if (!map.containsKey(str)) {
                    map.put(str, Boolean.FALSE);
                }
            }
            for (String str : array2) {
                if (map.containsKey(str)) {
                    map.put(str, Boolean.TRUE);
                }
            }

            for (Map.Entry<String, Boolean> e : map.entrySet()) {
                if (e.getValue().equals(Boolean.TRUE)) {
                    list.add(e.getKey());
                }
            }
            return list;
        } catch (Exception e) {
        }
        return null;
    }

/**
 * A null array and a zero-length array both count as empty.
 */
public static <T> boolean isArrayEmpty(T[] array){
        return (null == array || array.length == 0 );
    }

}
