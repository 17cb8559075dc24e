// Stub: one device label (name and value) of the maker's device-label SDK (not served).
package com.yunos.security.label;

public class Label {
    private final String key;
    private final String value;

    public Label(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
