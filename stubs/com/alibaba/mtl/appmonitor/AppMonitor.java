// Stub: the maker's app-monitor SDK (not served): statistics are written to the log, as there is
// no monitor server here.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitor {
    public static class Stat {
        public static void commit(String module, String point, DimensionValueSet dims, MeasureValueSet measures) {
            Log.d("AppMonitor", module + "/" + point + " " + (dims == null ? "{}" : dims.getMap())
                    + " " + (measures == null ? "{}" : measures.getMap()));
        }
    }
}
