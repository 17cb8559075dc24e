// Stub: stand-in for the maker's Orange remote-config SDK (not served). There is no config
// server here: each namespace's configs are the string entries of the preferences file
// "orange_<namespace>". getConfigs reads them; forceCheckUpdate reads them again and tells the
// namespace's listeners when they differ from what was read before.
package com.taobao.orange;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig sInst = new OrangeConfig();

    private Context mCtx;
    private OConfig mConfig;
    private final Map<String, Map<String, String>> mCache = new HashMap<>();
    private final Map<String, List<OConfigListener>> mListeners = new HashMap<>();

    public static OrangeConfig getInstance() {
        return sInst;
    }

    public synchronized void init(Context ctx, OConfig config) {
        mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mConfig = config;
    }

    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        if (namespaces == null || listener == null) {
            return;
        }
        synchronized (this) {
            for (String ns : namespaces) {
                List<OConfigListener> list = mListeners.get(ns);
                if (list == null || !append) {
                    list = new ArrayList<>();
                    mListeners.put(ns, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    public synchronized void unregisterListener(String[] namespaces) {
        if (namespaces == null) {
            return;
        }
        for (String ns : namespaces) {
            mListeners.remove(ns);
        }
    }

    /**
     * The configs of a namespace; an empty map when none are stored or before init.
     */
    public synchronized Map<String, String> getConfigs(String namespace) {
        Map<String, String> cfg = mCache.get(namespace);
        if (cfg == null) {
            cfg = load(namespace);
            mCache.put(namespace, cfg);
        }
        return Collections.unmodifiableMap(new HashMap<>(cfg));
    }

    /**
     * One config of a namespace, or def when it has none.
     */
    public String getConfig(String namespace, String key, String def) {
        String v = getConfigs(namespace).get(key);
        return v != null ? v : def;
    }

    public void forceCheckUpdate() {
        List<Object[]> changed = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<OConfigListener>> e : mListeners.entrySet()) {
                String ns = e.getKey();
                Map<String, String> fresh = load(ns);
                Map<String, String> old = mCache.get(ns);
                mCache.put(ns, fresh);
                if (old == null ? !fresh.isEmpty() : !old.equals(fresh)) {
                    for (OConfigListener l : e.getValue()) {
                        changed.add(new Object[]{l, ns, new HashMap<>(fresh)});
                    }
                }
            }
        }
        for (Object[] c : changed) {
            @SuppressWarnings("unchecked")
            Map<String, String> args = (Map<String, String>) c[2];
            ((OConfigListener) c[0]).onConfigUpdate((String) c[1], args);
        }
    }

    private Map<String, String> load(String namespace) {
        Map<String, String> cfg = new HashMap<>();
        if (mCtx == null || namespace == null) {
            return cfg;
        }
        SharedPreferences sp = mCtx.getSharedPreferences("orange_" + namespace, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            if (e.getValue() instanceof String) {
                cfg.put(e.getKey(), (String) e.getValue());
            }
        }
        return cfg;
    }
}
