/*
 * Loads this process's bundles, the LegoBundle subclasses named in assets/lego_bundles.json, a
 * JSON object mapping process names to lists of class names. load() picks the list for the current
 * process, or else the default_proc list. It instantiates each class through its no-argument
 * constructor and calls onBundleCreate() as each one loads, then calls onBundleStart() on all of
 * them in load order. unload() runs onBundleStop() on all of them in reverse order, and only then
 * onBundleDestroy(), also in reverse. The single instance comes from createInst() and getInst();
 * unload() must run before freeInstIf(), since closeObj() asserts that both collections are empty.
 */
package com.yunos.lego;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LegoBundleMgr {
    // static varialbs
    private static final String LEGO_BUNDLES    = "lego_bundles.json";
    private static final String LEGO_DEFAULT_PROC  = "default_proc";
    private static LegoBundleMgr mInst = null;

    // module varialbs
    private HashMap<String, LegoBundle> mBundles = new HashMap<>();
    private LinkedList<String> mBundleClsList = new LinkedList<>();

    private String tag(){
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new LegoBundleMgr();
    }

    public static void freeInstIf() {
        if (LegoBundleMgr.mInst != null) {
            // mInst is cleared before closeObj(), so haveInst() already reports false while the
            // old instance is being closed.
            LegoBundleMgr inst = LegoBundleMgr.mInst;
            LegoBundleMgr.mInst = null;
            inst.closeObj();
        }
    }

    public static LegoBundleMgr getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private LegoBundleMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        AssertEx.logic(mBundleClsList.isEmpty());
        AssertEx.logic(mBundles.isEmpty());
    }

    public void load() {
        // read bundle def json
        String bundleJsonStr = StrUtil.readStringFromAssets(LegoApp.ctx(), LEGO_BUNDLES);
        if (!StrUtil.isValidStr(bundleJsonStr)) {
            LogEx.e(tag(), "failed to read assets");
            bundleJsonStr = null;
        } else {
            // parse
            Map<String, List<String>> bundlesMap = (Map<String, List<String>>) JSON.parse(bundleJsonStr);
            if ((bundlesMap == null) || bundlesMap.isEmpty()) {
                LogEx.e(tag(), "parse lego_bundles.json failed");
                bundleJsonStr = null;
            } else {
                // get process
                bundleJsonStr = ProcUtil.getMyProcName();
                LogEx.i(tag(), "process name: " + bundleJsonStr);
                // With the map above, process com.x:remote loads c.D, while com.x, or a name that
                // can't be read, falls back to default_proc and loads a.B.
                if (!StrUtil.isValidStr(bundleJsonStr)
                        || !bundlesMap.containsKey(bundleJsonStr)) {
                    LogEx.i(tag(), "no preset bundle for process: " + bundleJsonStr);
                    bundleJsonStr = LEGO_DEFAULT_PROC;
                }

                // get bundle list
                AssertEx.logic("no preset for default proc", bundlesMap.containsKey(bundleJsonStr));
                List<String> bundleClsList = bundlesMap.get(bundleJsonStr);
                for (String bundleCls : bundleClsList) {
                    loadOneBundle(bundleCls);
                }
                // Classes that failed to load are skipped, so fewer bundles than listed names is
                // allowed, but the map and the ordered list must agree.
                AssertEx.logic(mBundles.size() == mBundleClsList.size());
                AssertEx.logic(mBundles.size() <= bundleClsList.size());

                // bundles start
                LogEx.i(tag(), "will start bundle");
                // Starting begins only after every bundle in the list has been created.
                for (String bundleCls : mBundleClsList) {
                    mBundles.get(bundleCls).onBundleStart();
                }
                LogEx.i(tag(), "all bundle start");
            }
        }

        // done
        LogEx.i(tag(), "process name: " + bundleJsonStr + ", bundle count: " + mBundleClsList.size());
    }

    public void unload() {
        LogEx.i(tag(), "hit");

        if (!mBundleClsList.isEmpty()) {
            Object[] bundleClsArr = mBundleClsList.toArray();

            // bundles stop
            LogEx.i(tag(), "will stop bundle");
            for (int i=bundleClsArr.length-1; i >= 0; --i) {
                String bundleCls = (String) bundleClsArr[i];
                mBundles.get(bundleCls).onBundleStop();
            }
            LogEx.i(tag(), "all bundle stop");

            // bundles destroy
            for (int i=bundleClsArr.length-1; i >= 0; --i) {
                String bundleCls = (String) bundleClsArr[i];
                LogEx.d(tag(), "unload bundle: " + bundleCls);
                mBundles.get(bundleCls).onBundleDestroy();
                mBundles.remove(bundleCls);
                LogEx.d(tag(), "bundle destroyed: " + bundleCls);
            }

            // clear
            mBundleClsList.clear();
        }

        AssertEx.logic(mBundles.isEmpty());
    }

    public LegoBundle getBundle(String bundleCls) {
        AssertEx.logic(StrUtil.isValidStr(bundleCls));

        LegoBundle bundleObj = mBundles.get(bundleCls);
        AssertEx.logic("bundle not existed: " + bundleCls, bundleObj != null);
        return bundleObj;
    }

    private void loadOneBundle(String bundleCls) {
        AssertEx.logic(StrUtil.isValidStr(bundleCls));
        // A class name listed twice for one process fails this assertion.
        AssertEx.logic(!mBundles.containsKey(bundleCls));

        // instance
        LegoBundle bundleObj = null;
        try {
            // instance by reflect
            Class<? extends LegoBundle> bundleClsObj = getClass().
                    getClassLoader().loadClass(bundleCls).asSubclass(LegoBundle.class);
            Constructor<? extends LegoBundle> constructorObj = bundleClsObj.getDeclaredConstructor();
            // Lets private no-argument constructors be used as well.
            constructorObj.setAccessible(true);
            bundleObj = constructorObj.newInstance();
        } catch (ClassNotFoundException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        } catch (NoSuchMethodException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        } catch (InstantiationException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        } catch (IllegalAccessException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        } catch (InvocationTargetException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        } catch (ClassCastException e) {
            LogEx.e(tag(), e.toString() + ":" + bundleCls);
        }

        // create
        if (bundleObj != null) {
            LogEx.d(tag(), "load bundle succ: " + bundleCls);
            mBundles.put(bundleCls, bundleObj);
            mBundleClsList.add(bundleCls);
            bundleObj.onBundleCreate();
        } else {
            LogEx.e(tag(), "load bundle failed: " + bundleCls);
        }
    }
}
