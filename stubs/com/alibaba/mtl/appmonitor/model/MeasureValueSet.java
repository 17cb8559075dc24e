// Stub: measured values of the maker's app-monitor SDK (not served).
package com.alibaba.mtl.appmonitor.model;

import java.util.HashMap;
import java.util.Map;

public class MeasureValueSet {
    private final Map<String, Double> mValues = new HashMap<String, Double>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public static MeasureValueSet create(Map<String, Double> values) {
        MeasureValueSet set = new MeasureValueSet();
        if (values != null) {
            set.mValues.putAll(values);
        }
        return set;
    }

    public MeasureValueSet setValue(String name, double value) {
        mValues.put(name, value);
        return this;
    }

    public Map<String, Double> getMap() {
        return mValues;
    }
}
