/*
 * Reports one error event to the AppMonitor statistics API, with four caller-supplied strings as
 * dimensions and an empty measure set.
 */
package com.yunos.tv.monitor;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

public class ErrorMonitor {


    public static final String TAG = "ErrorMonitor";

    /**
     * 错误监控
     */
    public static void commitErrorMonitor(String exceptionType, String scene, String errType, String bizValue) {

        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("exceptionType", exceptionType);
            param.put("scene", scene);
            param.put("errType", errType);//错误码
            param.put("bizValue", bizValue);
            DimensionValueSet dim = DimensionValueSet.create();
            dim.setMap(param);
            // Any failure while building or committing the event is printed and swallowed, so
            // callers never see an exception.
            AppMonitor.Stat.commit("youku_ott", "ott_exception", dim, MeasureValueSet.create(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
