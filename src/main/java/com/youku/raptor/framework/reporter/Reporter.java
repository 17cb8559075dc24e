/*
 * Declares the reporting operations a concrete reporter must supply: page appear and disappear
 * with page properties, exposure, click and custom events with track info, component exposure and
 * item clicks for nodes, and a way to hand work to a separate runner. Each event method takes the
 * TBSInfo passed in by its caller.
 */
package com.youku.raptor.framework.reporter;

import com.youku.android.mws.provider.ut.TBSInfo;
import com.youku.raptor.framework.model.entity.ENode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Reporter {

    /**
     * Takes the page object and its properties. pageDisAppear below has the same shape.
     */
    public abstract void pageAppear(Object cpage, Map<String, String> pageProperties);

    public abstract void pageDisAppear(Object cpage, Map<String, String> pageProperties);

    public abstract void reportExposureEvent(String eventId, ConcurrentHashMap<String, String> trackInfo,
                                             String sourceApp, TBSInfo ms);

    public abstract void reportClickEvent(String eventId, ConcurrentHashMap<String, String> trackInfo,
                                          String sourceApp, TBSInfo ms);

    public abstract void reportCustomizedEvent(String eventName, ConcurrentHashMap<String, String> trackInfo,
                                               String sourceApp, TBSInfo ms);

    /**
     * The overloads without trackInfo take only the node and TBSInfo, so any extra fields must
     * come from the node itself.
     */
    public abstract void reportComponentExposure(ENode component, TBSInfo ms);

    public abstract void reportComponentExposure(ENode component, TBSInfo ms,
                                                 ConcurrentHashMap<String, String> trackInfo);

    public abstract void reportItemClicked(ENode item, TBSInfo ms);

    public abstract void reportItemClicked(ENode item, TBSInfo ms, ConcurrentHashMap<String, String> trackInfo);

    /**
     * Accepts a Runnable for the implementation to run on its own thread.
     */
    public abstract void runOnUTThread(Runnable r);
}
