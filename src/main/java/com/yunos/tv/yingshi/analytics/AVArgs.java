/*
 * Carries one playback record to Analytics.avSend, where eventId and prop become a UT hit.
 */
package com.yunos.tv.yingshi.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A playback (audio/video) quality record.
 */
public class AVArgs {
    public String eventId;
    public Map<String, String> prop = new HashMap<String, String>();
}
