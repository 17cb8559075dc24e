/*
 * Keeps one process-wide registry that maps each category code to its AppCollection and to its own
 * AppCategoryProvider. Categories are added once through addCategoryIf. Later lookups by code
 * return the stored collection or provider, and they assert that the code was registered.
 * createInst swaps in a fresh empty instance and freeInstIf empties the current one, so the object
 * getInst returns can change over the module's lifetime.
 */
package com.yunos.tvhelper.appstore.appmgr;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.data.AppCollection;

import java.util.HashMap;

public class AppCategoryMgr {
    private static AppCategoryMgr mInst = new AppCategoryMgr();

    public static AppCategoryMgr getInst() {
        return mInst;
    }

    /**
     * Starts the category list afresh when the app store module comes online.
     */
    public static void createInst() {
        mInst = new AppCategoryMgr();
    }

    /**
     * Drops the categories when the module goes offline.
     */
    public static void freeInstIf() {
        mInst.clear();
    }

    // key: cat code
    private HashMap<String, AppCategoryInfo> mCategories = new HashMap<String, AppCategoryInfo>();

    private AppCategoryMgr() {
        LogEx.i(tag(), "hit");
    }

    /**
     * The first collection for a code wins; a later one with the same catCode is logged and
     * ignored, and the existing provider is kept.
     */
    public void addCategoryIf(AppCollection ac) {
        AssertEx.logic(null != ac);

        LogEx.i(tag(), "category code: " + ac.catCode + ", name: " + ac.name);

        if (mCategories.containsKey(ac.catCode)) {
            LogEx.i(tag(), "duplicated added category");
            return;
        }

        AppCategoryInfo info = new AppCategoryInfo();
        info.ac = ac;
        info.provider = AppCategoryProvider.create(ac.catCode);

        mCategories.put(ac.catCode, info);
    }

    public AppCollection getAC(String catCode) {
        AppCollection ac = getInfo(catCode).ac;
        AssertEx.logic(null != ac);
        return ac;
    }

    public AppCategoryProvider getProvider(String catCode) {
        return getInfo(catCode).provider;
    }

    public void clear() {
        mCategories.clear();
    }

    /**
     * Shared lookup for getAC and getProvider: an empty or unregistered code fails the assertion
     * rather than returning null.
     */
    private AppCategoryInfo getInfo(String catCode) {
        AssertEx.logic(StrUtil.isValidStr(catCode));
        AppCategoryInfo info = mCategories.get(catCode);
        AssertEx.logic(null != info);
        return info;
    }

    private class AppCategoryInfo {
        public AppCollection ac;
        public AppCategoryProvider provider;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
