/*
 * Serializable holder for one namespace's settings map.
 */
package com.yunos.tv.config.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The stored key-value settings of one configuration namespace.
 */
public class UniversalConfigModel implements Serializable {
    private Map<String, String> configMap;

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, String> configMap) {
        // Keeps the given map itself, not a copy, so later changes to it show through
        // getConfigMap; the field is null until set.
        this.configMap = configMap;
    }
}
