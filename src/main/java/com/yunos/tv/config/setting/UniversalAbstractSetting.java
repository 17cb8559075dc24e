/*
 * Provides a base for settings stores that are each backed by one named preference file. The
 * constructor binds a SharePreferenceUtil to that file name, and every getter, putter and
 * maintenance call delegates to it. Subclasses read and write primitives through the protected
 * accessors. The model helpers turn Serializable objects and lists into fastjson strings stored
 * under a single key, and parse them back on read.
 */
package com.yunos.tv.config.setting;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.utils.SharePreferenceUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class UniversalAbstractSetting {
    /**
     * File name given at construction. The helper is bound to it once and never rebound, so one
     * instance always addresses the same file.
     */
    private String mSettingFileName;

    private SharePreferenceUtil mSharePreferenceUtil;

    public UniversalAbstractSetting(final Context context, final String settingFileName) {
        mSettingFileName = settingFileName;
        mSharePreferenceUtil = new SharePreferenceUtil(context, mSettingFileName);
    }

    /**
     * The helper returns the default when the key is absent. getModel and getModelList pass null
     * here so that they can detect absence.
     */
    protected String getString(final String key, final String defaultValue) {
        return mSharePreferenceUtil.getStringValue(key,
                defaultValue);

    }

    protected boolean getBoolean(final String key, final boolean defaultValue) {
        return mSharePreferenceUtil.getBooleanValue(key,
                defaultValue);

    }

    protected float getFloat(final String key, final float defaultValue) {
        return mSharePreferenceUtil.getFloatValue(key,
                defaultValue);

    }

    protected int getInt(final String key, final int defaultValue) {
        return mSharePreferenceUtil.getIntValue(key,
                defaultValue);
    }

    protected long getLong(final String key, final long defaultValue) {
        return mSharePreferenceUtil.getLongValue(key,
                defaultValue);
    }

    /**
     * Each put returns the helper's boolean result unchanged, so callers see whatever success flag
     * it reports.
     */
    protected boolean putBoolean(final String key, final boolean value) {
        return mSharePreferenceUtil.putBoolean(key, value);
    }

    protected boolean putString(final String key, final String value) {
        return mSharePreferenceUtil.putString(key, value);
    }

    protected boolean putFloat(final String key, final float value) {
        return mSharePreferenceUtil.putFloat(key, value);
    }

    protected boolean putLong(final String key, final long value) {
        return mSharePreferenceUtil.putLong(key, value);
    }

    protected boolean putInt(final String key, final int value) {
        return mSharePreferenceUtil.putInt(key, value);
    }

    /**
     * Raw, untyped map of everything in the file, including model entries as their stored JSON
     * strings.
     */
    public Map getAll() {
        return mSharePreferenceUtil.getAll();
    }

    public boolean contains(final String key) {
        return mSharePreferenceUtil.contains(key);
    }

    public boolean delete(final String key) {
        return mSharePreferenceUtil.delete(key);
    }

    public boolean clear() {
        return mSharePreferenceUtil.clear();
    }

    /**
     * A null model is passed on as a null string rather than skipped. A non-null model is stored
     * as its fastjson text, which getModel can read back with the same class.
     */
    protected <T extends Serializable> boolean putModel(final String key, final T model) {
        return putString(key, model == null ? null : JSON.toJSONString(model));
    }

    protected <T extends Serializable> boolean putModelList(final String key, final List<T> modelList) {
        return putString(key, modelList == null ? null : JSON.toJSONString(modelList));
    }

    /**
     * Returns null when nothing is stored under the key. Otherwise the stored text is parsed with
     * fastjson into an instance of clazz, so the key must hold JSON written for that type, for
     * example by putModel.
     */
    protected <T extends Serializable> T getModel(final String key, final Class<T> clazz) {
        final String value = getString(key, null);
        if (value == null) {
            return null;
        }
        return JSON.parseObject(value, clazz);
    }

    /**
     * Same null rule as getModel, but the text is parsed as a JSON array of clazz, matching what
     * putModelList writes.
     */
    protected <T extends Serializable> List<T> getModelList(final String key, final Class<T> clazz) {
        final String value = getString(key, null);
        if (value == null) {
            return null;
        }
        return JSON.parseArray(value, clazz);
    }
}
