/*
 * Wraps a raw map of style values and offers null-safe typed reads: a missing map, key or value
 * reads as absent, and each getter coerces what it finds to its own type.
 */
package com.youku.style;

import java.io.Serializable;
import java.util.Map;

/**
 * Typed reads of a style map (key to value).
 */
public class StyleVisitor<STYLE extends Map> implements Serializable {
    private final STYLE style;

    public StyleVisitor(STYLE style) {
        this.style = style;
    }

    public STYLE getStyle() {
        return style;
    }

    public boolean hasStyleValue(String key) {
        // A key mapped to null counts as missing.
        return style != null && key != null && style.get(key) != null;
    }

    /** Whether the value under key is of the given type. */
    public boolean hasStyleTypedValue(String key, Class<?> type) {
        return hasStyleValue(key) && type.isInstance(style.get(key));
    }

    public Object getStyleValue(String key) {
        return hasStyleValue(key) ? style.get(key) : null;
    }

    /** The number under key, 0 when it is missing or not a number. */
    public int getStyleIntValue(String key) {
        Object v = getStyleValue(key);
        if (v instanceof Number) {
            // Numbers are truncated, so 12.7 gives 12.
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                // Trim accepts " 8 ", but text like "8px" falls to 0.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getStyleStringValue(String key) {
        Object v = getStyleValue(key);
        // Non-strings are turned into text, so Integer 5 gives "5".
        return v == null ? null : String.valueOf(v);
    }
}
