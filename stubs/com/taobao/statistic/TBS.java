// Stub: stand-in for the maker's TBS statistic SDK (not served): an older front of UT. Its calls
// go to the UT tracker, which records them, with the app key set here added.
package com.taobao.statistic;

import android.content.Context;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.core.b_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TBS {
    private static volatile String sAppKey;
    private static final Map<String, Long> sEventBegins = new HashMap<>();

    public static void setEnvironment(Context ctx) {
        b_2.a().setContext(ctx);
    }

    public static void setKey(String appKey, String appSecret) {
        sAppKey = appKey;
    }

    public static void turnOnSecuritySDKSupport() {
    }

    public static void turnDebug() {
        UTAnalytics.getInstance().turnOnDebug();
    }

    public static void init() {
    }

    public static void uninit() {
    }

    public static void updateUserAccount(String nick) {
        updateUserAccount(nick, null);
    }

    public static void updateUserAccount(String nick, String userId) {
        UTAnalytics.getInstance().updateUserAccount(nick, userId);
    }

    /**
     * Sends the hit built from eventId and the args, on the page given in props or else the page
     * shown now.
     */
    static void send(int eventId, String arg1, Object arg2, Object arg3, Map<String, String> props) {
        Map<String, String> hit = new HashMap<>();
        if (props != null) {
            hit.putAll(props);
        }
        String page = UTPageHitHelper.getInstance().getCurrentPageName();
        if (page != null && !hit.containsKey(UTHitBuilders.FIELD_PAGE)) {
            hit.put(UTHitBuilders.FIELD_PAGE, page);
        }
        hit.put(UTHitBuilders.FIELD_EVENTID, String.valueOf(eventId));
        hit.put(UTHitBuilders.FIELD_ARG1, String.valueOf(arg1));
        hit.put(UTHitBuilders.FIELD_ARG2, arg2 == null ? "" : String.valueOf(arg2));
        hit.put(UTHitBuilders.FIELD_ARG3, arg3 == null ? "" : String.valueOf(arg3));
        if (sAppKey != null) {
            hit.put("TBS_APPKEY", sAppKey);
        }
        UTAnalytics.getInstance().getDefaultTracker().send(hit);
    }

    private static Map<String, String> kvArgs(String... args) {
        Map<String, String> m = new HashMap<>();
        if (args != null) {
            for (String kv : args) {
                if (kv == null) {
                    continue;
                }
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    m.put(kv.substring(0, eq), kv.substring(eq + 1));
                } else if (!kv.isEmpty()) {
                    m.put(kv, "");
                }
            }
        }
        return m;
    }

    public static class Page {
        public static void enterWithPageName(String pageKey, String pageName) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(pageKey, pageName);
        }

        public static void leave(String pageKey) {
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(pageKey);
        }

        public static void goBack() {
            send(2002, "goBack", null, null, null);
        }

        public static void buttonClicked(String name) {
            ctrlClicked(CT.Button, name);
        }

        public static void ctrlClicked(CT type, String name) {
            send(2101, type + "-" + name, null, null, null);
        }
    }

    public static class Adv {
        public static void ctrlClicked(CT type, String name, String... kvs) {
            send(2101, type + "-" + name, null, null, kvArgs(kvs));
        }
    }

    public static class Ext {
        /**
         * A custom event named name with props as its fields.
         */
        public static void commitEvent(String name, Properties props) {
            if (name == null || name.isEmpty()) {
                return;
            }
            Map<String, String> m = new HashMap<>();
            if (props != null) {
                for (String key : props.stringPropertyNames()) {
                    m.put(key, props.getProperty(key));
                }
            }
            send(19999, name, null, null, m);
        }

        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3,
                                       String... kvs) {
            Map<String, String> m = kvArgs(kvs);
            if (page != null) {
                m.put(UTHitBuilders.FIELD_PAGE, page);
            }
            send(eventId, String.valueOf(arg1), arg2, arg3, m);
        }

        public static void commitEvent(String page, int eventId, Object arg1) {
            commitEvent(page, eventId, arg1, null, null);
        }

        public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
            send(eventId, String.valueOf(arg1), arg2, arg3, null);
        }

        /**
         * Marks when the timed event name began.
         */
        public static void commitEventBegin(String name, Properties props) {
            synchronized (sEventBegins) {
                sEventBegins.put(name, System.currentTimeMillis());
            }
        }
    }
}
