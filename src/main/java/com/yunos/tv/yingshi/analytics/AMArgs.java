/*
 * Carries one monitor record to Analytics.amSend; both maps start empty, so a caller only adds
 * entries before sending.
 */
package com.yunos.tv.yingshi.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An app-monitor statistic: module, point, its dimensions and measured values.
 */
public class AMArgs {
    public String module;
    public String point;
    public Map<String, String> dimensions = new HashMap<String, String>();
    public Map<String, Double> measures = new HashMap<String, Double>();
}
