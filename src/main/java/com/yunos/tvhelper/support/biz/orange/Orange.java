/*
 * Keeps one remote-configuration string map per OrangeNamespace, saves all of them as one JSON
 * string in the versioned shared preferences, and reloads that string when the singleton is built.
 * SDK update callbacks reach mOConfigListener_workThread and are posted through MyHandler to the
 * looper of the thread that created the instance. There mOConfigListener_mainThread refreshes and
 * saves the stored map, pushes it into the cached IAppOCfg for that namespace, and notifies
 * interested IOListeners. cfg lazily builds one IAppOCfg per namespace from the stored maps.
 * createInst must run before getInst, and freeInstIf drops pending messages and unregisters every
 * callback.
 */
package com.yunos.tvhelper.support.biz.orange;

import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OConstant.ENV;
import com.taobao.orange.OConstant.UPDMODE;
import com.taobao.orange.OrangeConfig;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver.IAppStatListener;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ArrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef.LegoAppEnv;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.OrangePublic.IAppOCfg;
import com.yunos.tvhelper.support.api.OrangePublic.IOListener;
import com.yunos.tvhelper.support.api.OrangePublic.OrangeNamespace;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Orange implements OrangePublic.IOrange {
    /**
     * Preference key under which the whole mRawCfgs map is written as a single JSON string.
     */
    private final static String SPKEY_ORANGE_ONLINE_CFGS = "orange_online_cfgs";

    /**
     * Singleton set by createInst and cleared by freeInstIf. getInst asserts that it is set.
     */
    private static Orange mInst;
    /**
     * Registration rejects duplicates. Listeners are notified in registration order, and closeObj
     * expects this list to be empty.
     */
    private List<IOListener> mListeners = new LinkedList<IOListener>();
    // one IAppOCfg instance for one namespace
    private Map<OrangeNamespace, IAppOCfg> mCfgObjs = new HashMap<OrangeNamespace, OrangePublic.IAppOCfg>();
    // key:详见OrangeNamespace, value:各个字段的详细配置
    private Map<OrangeNamespace, Map<String, String>> mRawCfgs;

    private String tag() {
        return LogEx.tag(this);
    }

    // [[ handle asynchronous event
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Moves calls onto the handler's looper thread. A MethodType ordinal becomes Message.what and
     * the varargs array becomes Message.obj.
     */
    private static class MyHandler extends Handler {
        public static enum MethodType {
            OCONFIG_LISTENER,
        }

        private Orange mThis;

        MyHandler(Orange outter) {
            AssertEx.logic(outter != null);
            mThis = outter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Turns what back into the enum by index, so only messages sent through
            // threadSwitchCall are valid here.
            MethodType type = MethodType.values()[msg.what];
            Object[] args = (Object[]) msg.obj;

            LogEx.i("", "message: " + type);

            if (MethodType.OCONFIG_LISTENER == type) {
                // Checks the static singleton rather than mThis, so a message still queued after
                // freeInstIf cleared mInst is dropped.
                if (Orange.haveInst()) { // skip if already destroyed
                    mThis.mOConfigListener_mainThread.onConfigUpdate((String) args[0],
                            (Map<String, String>) args[1]);
                }
            }
        } // }}} handleMessage

        void threadSwitchCall(MethodType type, Object... args) {
            sendMessage(obtainMessage(type.ordinal(), args));
        }

        /**
         * Removes queued messages of every MethodType so that no callback reaches an instance that
         * has been released.
         */
        void reset() {
            for (MethodType type : MethodType.values()) {
                removeMessages(type.ordinal());
            }
        } // }}} reset
    }

    private OConfigListener mOConfigListener_workThread = new OConfigListener() {
        @Override
        public void onConfigUpdate(String namespace, Map<String, String> data) {
            LogEx.i(tag(), "hit, namespace: " + namespace);
            // Passes the namespace and data through unchanged, so that all state changes happen on
            // the handler's thread.
            mHandler.threadSwitchCall(MyHandler.MethodType.OCONFIG_LISTENER, namespace, data);
        }
    };

    private OConfigListener mOConfigListener_mainThread = new OConfigListener() {
        @Override
        public void onConfigUpdate(String nsName, Map<String, String> data) {
            LogEx.i(tag(), "namespace: " + nsName + ", args: " + JSON.toJSONString(data));

            // Matches the SDK namespace string against each enum's mNamespace. The first match
            // wins, and names with no match are ignored.
            for (OrangeNamespace entry : OrangeNamespace.values()) {
                if (entry.mNamespace.equals(nsName)) {
                    notifyUpdated(entry);
                    break;
                }
            }
        }

        // Order matters here. The raw map is refreshed and saved first so that loadCfg sees the
        // new values, and the cached object is updated before listeners run so they read current
        // data.
        private void notifyUpdated(OrangePublic.OrangeNamespace ns) {
            AssertEx.logic(ns != null);
            LogEx.i(tag(), "namespace: " + ns);

            // 更新对应配置对象的内容
            updateAndSaveOnlineCfgsToSp(ns);
            // Only namespaces already requested through cfg have an object. Other namespaces are
            // only persisted.
            if (!mCfgObjs.containsKey(ns)) {
                LogEx.i(tag(), "namespace not existed");
            } else {
                mCfgObjs.get(ns).onUpdated(loadCfg(ns));
            }

            // Iterates over an array snapshot, so a listener may unregister itself inside
            // onUpdated without disturbing the loop.
            for (Object entry : mListeners.toArray()) {
                if (IOListener.class.cast(entry).getInterestedNamespace().contains(ns)) {
                    IOListener.class.cast(entry).onUpdated(ns);
                }
            }
        }
    };
    // }}} handle asynchronous event

    private IAppStatListener mAppStatListener = new IAppStatListener() {
        @Override
        public void onAppForeground() {
            LogEx.i(tag(), "hit");
            // Each return to the foreground forces the SDK to check for new configs.
            OrangeConfig.getInstance().forceCheckUpdate();
        }

        @Override
        public void onAppBackground() {
        }
    };
    // }}} mAppStatListener

    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new Orange();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Orange oldInst = mInst;
            // mInst is cleared before cleanup, so haveInst is already false and queued handler
            // messages are skipped.
            mInst = null;
            oldInst.closeObj();
        }
    }

    public static Orange getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    static boolean haveInst() {
        return mInst != null;
    }

    /**
     * The saved configs are loaded before the SDK listener is registered, so mRawCfgs is non-null
     * before any update can arrive.
     */
    private Orange() {
        LogEx.i(tag(), "hit");

        // refresh orange raw data from local
        loadOnlineCfgsFromSp();

        // register callback for orange
        ENV orangeEnv = null;
        // Maps the app environment to the SDK environment: DAILY goes to TEST, PREPARE to PREPARE
        // and ONLINE to ONLINE. Any other value trips the assertion.
        if (LegoAppEnv.DAILY == LegoApp.env()) {
            orangeEnv = ENV.TEST;
        } else if (LegoAppEnv.PREPARE == LegoApp.env()) {
            orangeEnv = ENV.PREPARE;
        } else if (LegoAppEnv.ONLINE == LegoApp.env()) {
            orangeEnv = ENV.ONLINE;
        } else {
            AssertEx.logic(false);
        }

        // The app key comes from the secguard API's appKey, and the app version name is passed as
        // the config version.
        OConfig config = new OConfig.Builder().setAppKey(SupportApiBu.api().secguard().appKey())
                .setAppVersion(LegoApp.verName())
                .setEnv(orangeEnv.getEnvMode()).setIndexUpdateMode(UPDMODE.O_ALL.ordinal()).build();
        OrangeConfig.getInstance().init(LegoApp.ctx(), config);

        // Subscribes to every namespace declared in OrangeNamespace, in enum order.
        OrangeConfig.getInstance().registerListener(namespaces(), mOConfigListener_workThread,
                false);

        AppStatObserver.getInst().registerListener(mAppStatListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // All IOListeners are expected to have unregistered before the instance is closed.
        AssertEx.checkEmptyArr(mListeners.toArray(), "orange listeners");
        mHandler.reset();
        AppStatObserver.getInst().unregisterListenerIf(mAppStatListener);
        OrangeConfig.getInstance().unregisterListener(namespaces());
    }

    @Override
    public void registerOListener(IOListener obj) {
        AssertEx.logic(obj != null);
        // Registering the same listener twice trips the assertion.
        AssertEx.logic("duplicated called", !mListeners.contains(obj));
        mListeners.add(obj);

        // Pushes one immediate onUpdated for each interested namespace, so a new listener can read
        // current values without waiting for a remote change.
        for (OrangeNamespace ns : obj.getInterestedNamespace()) {
            obj.onUpdated(ns);
        }
    }

    @Override
    public void unregisterOListenerIf(IOListener obj) {
        AssertEx.logic(obj != null);
        mListeners.remove(obj);
    }

    /**
     * Returns the cached object for the namespace or creates one with the no-arg constructor. If
     * creation fails it returns null and caches nothing, so a later call tries again. cls.cast
     * throws if a different class was cached for the same namespace.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends OrangePublic.IAppOCfg> T cfg(OrangeNamespace ns, Class<T> cls) {
        AssertEx.logic(ns != null);
        AssertEx.logic(cls != null);

        // io operation
        OrangeConfig.getInstance().getConfigs(ns.mNamespace);

        T newObj = null;

        if (mCfgObjs.containsKey(ns)) {
            newObj = cls.cast(mCfgObjs.get(ns));

        } else {
            try {
                newObj = cls.newInstance();
                // The object is filled before it is cached, so the map never holds an object that
                // has not been populated.
                newObj.onUpdated(loadCfg(ns));

                mCfgObjs.put(ns, newObj);

            } catch (InstantiationException e) {
                LogEx.e(tag(), "InstantiationException: " + e);

            } catch (IllegalAccessException e) {
                LogEx.e(tag(), "IllegalAccessException: " + e);
            }
        }

        return newObj;
    }

    /**
     * Resolves the config class from ns.mCls and fetches it through the public orange API. If the
     * class is missing, the result is the namespace followed by " : NULL".
     */
    @Override
    public String getCfgDebugStr(OrangeNamespace ns) {
        OrangePublic.IAppOCfg nsObj = null;

        try {
            Class<?> cls = Class.forName(ns.mCls);
            nsObj = SupportApiBu.api().orange().cfg(ns, cls.asSubclass(OrangePublic.IAppOCfg.class));
        } catch (ClassNotFoundException e) {
            LogEx.e(tag(), "ClassNotFoundException: " + e.toString());
        }

        return ns + " : " + (nsObj != null ? nsObj.toString() : "NULL");
    }

    /**
     * A namespace with no stored entry gets a fresh empty map that is not saved, so onUpdated
     * always receives a non-null map. A stored map is returned as is, not copied.
     */
    private Map<String, String> loadCfg(OrangeNamespace ns) {
        AssertEx.logic(ns != null);

        Map<String, String> cfg = mRawCfgs.get(ns);
        if (null == cfg) {
            cfg = new HashMap<String, String>();
        }

        return cfg;
    }

    private void loadOnlineCfgsFromSp() {
        LogEx.i(tag(), "hit");

        String json = SpMgr.getInst().versionSp().getString(SPKEY_ORANGE_ONLINE_CFGS, "");
        // With nothing saved, or a string that fails to parse, mRawCfgs stays null and is replaced
        // by an empty map below.
        if (!StrUtil.isValidStr(json)) {
            LogEx.i(tag(), "no saved online cfgs");

        } else {
            try {
                mRawCfgs = JSON.parseObject(json,
                        new TypeReference<Map<OrangePublic.OrangeNamespace, Map<String, String>>>() {
                        });
            } catch (JSONException e) {
                LogEx.e("", "JSONException: " + e.toString());
            }
        }

        if (null == mRawCfgs) {
            mRawCfgs = new HashMap<OrangePublic.OrangeNamespace, Map<String, String>>();
        }
    } // }}} loadOnlineCfgsFromSp

    /**
     * A null or empty SDK result keeps the previous stored map, so an empty fetch does not erase
     * the cache. The whole map is rewritten on every call, and apply saves it asynchronously.
     */
    private void updateAndSaveOnlineCfgsToSp(OrangeNamespace ns) {
        AssertEx.logic(ns != null);

        Map<String, String> cfg = OrangeConfig.getInstance().getConfigs(ns.mNamespace);
        LogEx.i(tag(), "hit: " + ns + ", cfg: " + cfg);

        if (null != cfg && !cfg.isEmpty()) {
            mRawCfgs.put(ns, cfg);
        } // else:not changed

        Editor editor = SpMgr.getInst().newVersionSpEditor();
        editor.putString(SPKEY_ORANGE_ONLINE_CFGS, JSON.toJSONString(mRawCfgs));
        editor.apply();
    } // }}} updateAndSaveOnlineCfgsToSp

    /**
     * Collects the mNamespace strings of every OrangeNamespace in enum order, for both register
     * and unregister.
     */
    private String[] namespaces() {
        List<String> all = new ArrayList<String>();
        for (OrangeNamespace entry : OrangeNamespace.values()) {
            all.add(entry.mNamespace);
        }
        return ArrUtil.safeConvertArr(all.toArray(), String.class);
    } // }}} namespaces
}
