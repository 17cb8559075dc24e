// Stub: stand-in for the maker's UT analytics SDK (not served): builds the field map of one hit.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static final String FIELD_PAGE = "PAGE";
    public static final String FIELD_EVENTID = "EVENTID";
    public static final String FIELD_ARG1 = "ARG1";
    public static final String FIELD_ARG2 = "ARG2";
    public static final String FIELD_ARG3 = "ARG3";

    public static class UTHitBuilder {
        protected final Map<String, String> mHit = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            if (key != null && !key.isEmpty()) {
                if (value == null) {
                    mHit.remove(key);
                } else {
                    mHit.put(key, value);
                }
            }
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> props) {
            if (props != null) {
                for (Map.Entry<String, String> e : props.entrySet()) {
                    setProperty(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    /**
     * A custom event (19999) named by the caller.
     */
    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            if (eventLabel == null || eventLabel.isEmpty()) {
                throw new IllegalArgumentException("empty event label");
            }
            mHit.put(FIELD_EVENTID, "19999");
            mHit.put(FIELD_ARG1, eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            if (page != null && !page.isEmpty()) {
                mHit.put(FIELD_PAGE, page);
            }
            return this;
        }
    }

    /**
     * A click (2101) on a control of the page shown now; there must be one.
     */
    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String controlName) {
            String page = UTPageHitHelper.getInstance().getCurrentPageName();
            if (controlName == null || controlName.isEmpty()) {
                throw new IllegalArgumentException("empty control name");
            }
            if (page == null || page.isEmpty()) {
                throw new IllegalArgumentException("no current page for control " + controlName);
            }
            mHit.put(FIELD_PAGE, page);
            mHit.put(FIELD_EVENTID, "2101");
            mHit.put(FIELD_ARG1, page + "_" + controlName);
        }
    }
}
