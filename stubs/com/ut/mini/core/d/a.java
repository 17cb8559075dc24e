// Stub: stand-in for the maker's UT analytics SDK (not served; the name is the SDK's own):
// turns a hit's fields into one record line, fixed fields first, then the others sorted.
package com.ut.mini.core.d;

import java.util.Map;
import java.util.TreeMap;

public class a {
    private static final String[] FIXED = {"PAGE", "EVENTID", "ARG1", "ARG2", "ARG3"};

    public static String assembleWithFullFields(Map<String, String> fields) {
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : FIXED) {
            if (sb.length() > 0) {
                sb.append("||");
            }
            String v = fields.get(key);
            sb.append(v == null ? "-" : escape(v));
        }
        Map<String, String> rest = new TreeMap<>(fields);
        for (String key : FIXED) {
            rest.remove(key);
        }
        StringBuilder args = new StringBuilder();
        for (Map.Entry<String, String> e : rest.entrySet()) {
            if (args.length() > 0) {
                args.append(',');
            }
            args.append(escape(e.getKey())).append('=').append(escape(String.valueOf(e.getValue())));
        }
        sb.append("||").append(args);
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("||", "| |").replace("\n", " ");
    }
}
