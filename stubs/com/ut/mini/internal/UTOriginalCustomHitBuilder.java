// Stub: stand-in for the maker's UT analytics SDK (not served): a hit with every field given.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        if (arg1 == null || arg1.isEmpty()) {
            throw new IllegalArgumentException("empty arg1");
        }
        if (args != null) {
            mHit.putAll(args);
        }
        if (page != null && !page.isEmpty()) {
            mHit.put(UTHitBuilders.FIELD_PAGE, page);
        }
        mHit.put(UTHitBuilders.FIELD_EVENTID, String.valueOf(eventId));
        mHit.put(UTHitBuilders.FIELD_ARG1, arg1);
        mHit.put(UTHitBuilders.FIELD_ARG2, arg2 == null ? "" : arg2);
        mHit.put(UTHitBuilders.FIELD_ARG3, arg3 == null ? "" : arg3);
    }
}
