/*
 * Every report ends in send or in a direct UTProxy call, and both look up the back end at call
 * time, so one set later takes effect on the next report. send merges the given track info with
 * source_app and the TBSInfo tbsFrom value into a fresh map. The node reports first add node_id
 * and node_type from the ENode. Reports are sent on the calling thread; runOnUTThread only offers
 * a single background thread to callers.
 */
package com.youku.raptor.foundation.reporter;

import com.youku.android.mws.provider.ut.TBSInfo;
import com.youku.android.mws.provider.ut.UT;
import com.youku.android.mws.provider.ut.UTProxy;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.reporter.Reporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fallback reporter: hands page and event reports to the UT back end set on UTProxy, on one
 * reporting thread; without a back end the reports are dropped.
 */
public class UTReporter extends Reporter {
    public static final String EVENT_EXPOSURE = "exposure";
    public static final String EVENT_CLICK = "click";

    /**
     * One thread for the process, so runnables given to runOnUTThread run one at a time in
     * submission order.
     */
    private static final ExecutorService sUTThread = Executors.newSingleThreadExecutor();
    private static final UTReporter sGlobal = new UTReporter();

    public static UTReporter getGlobalInstance() {
        return sGlobal;
    }

    private static void send(String eventName, Map<String, String> trackInfo, String sourceApp, TBSInfo ms) {
        UT ut = UTProxy.getProxy();
        // A null eventName or a missing back end drops the report without notice.
        if (ut == null || eventName == null) {
            return;
        }
        // A fresh map leaves the caller's track info unchanged; keys put after it overwrite
        // same-named entries from trackInfo.
        Map<String, String> props = new HashMap<String, String>();
        if (trackInfo != null) {
            props.putAll(trackInfo);
        }
        if (sourceApp != null) {
            props.put("source_app", sourceApp);
        }
        if (ms != null && ms.tbsFrom != null) {
            props.put(TBSInfo.TBS_FROM, ms.tbsFrom);
        }
        ut.sendEvent(eventName, props);
    }

    @Override
    public void pageAppear(Object cpage, Map<String, String> pageProperties) {
        UT ut = UTProxy.getProxy();
        if (ut != null) {
            ut.pageAppear(cpage, pageProperties);
        }
    }

    @Override
    public void pageDisAppear(Object cpage, Map<String, String> pageProperties) {
        UT ut = UTProxy.getProxy();
        if (ut != null) {
            ut.pageDisAppear(cpage, pageProperties);
        }
    }

    @Override
    public void reportExposureEvent(String eventId, ConcurrentHashMap<String, String> trackInfo, String sourceApp, TBSInfo ms) {
        // Exposure, click and custom events all pass the caller's id as the event name, while the
        // node reports use the fixed names above.
        send(eventId, trackInfo, sourceApp, ms);
    }

    @Override
    public void reportClickEvent(String eventId, ConcurrentHashMap<String, String> trackInfo, String sourceApp, TBSInfo ms) {
        send(eventId, trackInfo, sourceApp, ms);
    }

    @Override
    public void reportCustomizedEvent(String eventName, ConcurrentHashMap<String, String> trackInfo, String sourceApp, TBSInfo ms) {
        send(eventName, trackInfo, sourceApp, ms);
    }

    @Override
    public void reportComponentExposure(ENode component, TBSInfo ms) {
        // A null trackInfo is allowed; nodeInfo then starts from an empty map.
        reportComponentExposure(component, ms, null);
    }

    @Override
    public void reportComponentExposure(ENode component, TBSInfo ms, ConcurrentHashMap<String, String> trackInfo) {
        send(EVENT_EXPOSURE, nodeInfo(component, trackInfo), null, ms);
    }

    @Override
    public void reportItemClicked(ENode item, TBSInfo ms) {
        reportItemClicked(item, ms, null);
    }

    @Override
    public void reportItemClicked(ENode item, TBSInfo ms, ConcurrentHashMap<String, String> trackInfo) {
        send(EVENT_CLICK, nodeInfo(item, trackInfo), null, ms);
    }

    /**
     * node_id and node_type are put after trackInfo, so they win over same-named keys: trackInfo
     * {node_id=a} with node.id b gives node_id=b. A null node leaves only trackInfo.
     */
    private static Map<String, String> nodeInfo(ENode node, Map<String, String> trackInfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (trackInfo != null) {
            map.putAll(trackInfo);
        }
        if (node != null) {
            if (node.id != null) {
                map.put("node_id", node.id);
            }
            if (node.type != null) {
                map.put("node_type", node.type);
            }
        }
        return map;
    }

    @Override
    public void runOnUTThread(Runnable r) {
        if (r != null) {
            sUTThread.execute(r);
        }
    }
}
