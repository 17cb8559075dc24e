/*
 * Collects the start settings through chained setters that each assert their input and return the
 * same object. The getters read them back with defaults: the ONLINE environment, an empty ttid,
 * NOT_AVAIL for a module never set, and null for an unset app setting. Only ctx() asserts that a
 * value was set, so setCtx must come before LegoApp.init reads it.
 */
package com.yunos.lego;

import android.app.Application;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.HashMap;

/**
 * The app's start settings, built by chained setters and handed to LegoApp.init().
 */
public class LegoCfg {
    private Application mCtx;
    /**
     * Kept unless setEnv replaces it; setEnv rejects null, so env() never returns null.
     */
    private LegoAppDef.LegoAppEnv mEnv = LegoAppDef.LegoAppEnv.ONLINE;
    /**
     * Starts empty; setTtid only accepts a valid string, so an empty ttid means it was never set.
     */
    private String mTtid = "";
    private final HashMap<String, LegoAppDef.LegoModStat> mMstats = new HashMap<>();
    private final HashMap<String, Object> mAppCfgs = new HashMap<>();

    public LegoCfg setCtx(Application ctx) {
        AssertEx.logic(ctx != null);
        mCtx = ctx;
        return this;
    }

    public LegoCfg setEnv(LegoAppDef.LegoAppEnv env) {
        AssertEx.logic(env != null);
        mEnv = env;
        return this;
    }

    public LegoCfg setTtid(String ttid) {
        AssertEx.logic(StrUtil.isValidStr(ttid));
        mTtid = ttid;
        return this;
    }

    public LegoCfg setMstat(String moduleName, LegoAppDef.LegoModStat stat) {
        AssertEx.logic(StrUtil.isValidStr(moduleName));
        AssertEx.logic(stat != null);
        // A second call for the same module replaces its earlier state.
        mMstats.put(moduleName, stat);
        return this;
    }

    public LegoCfg setAppCfg(String key, Object value) {
        AssertEx.logic(StrUtil.isValidStr(key));
        // The value may be null, which cfg then reports the same as an unset key.
        mAppCfgs.put(key, value);
        return this;
    }

    public Application ctx() {
        AssertEx.logic("no ctx in lego cfg", mCtx != null);
        return mCtx;
    }

    public LegoAppDef.LegoAppEnv env() {
        return mEnv;
    }

    public String ttid() {
        return mTtid;
    }

    /** A module that was never set is not available. */
    public LegoAppDef.LegoModStat mstat(String moduleName) {
        LegoAppDef.LegoModStat stat = mMstats.get(moduleName);
        return (stat != null) ? stat : LegoAppDef.LegoModStat.NOT_AVAIL;
    }

    /** The value set for key, or null when none was set. */
    public <T> T cfg(String key, Class<T> cls) {
        Object value = mAppCfgs.get(key);
        // cls.cast throws ClassCastException when the stored value is of another type, e.g.
        // setAppCfg("k", 5) followed by cfg("k", String.class).
        return (value != null) ? cls.cast(value) : null;
    }
}
