/*
 * Keeps one filter instance per beauty name in a static map, filled once when the class loads with
 * only the YING_HUA entry, and hands those instances out by name. getFilterInfo goes through
 * getBeauty, and toArray forwards a toArray call to every stored filter.
 */
package com.youku.ai.biz.beauty.manage;

import com.youku.ai.biz.beauty.ax3d.jni.FilterInfoEntity;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.ai.biz.beauty.filter.BaseFilter;
import com.youku.ai.biz.beauty.filter.impl.YingHuaFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 美妆管理类
 *
 */
public class BeautyFactory {

    /**
     * getBeauty returns the stored object itself, so every caller asking for the same name shares
     * one filter instance and any state it holds.
     */
    private static Map<BeautyNameEnums, BaseFilter> beautyMap = new HashMap<>();

    static {
        beautyMap.put(BeautyNameEnums.YING_HUA, new YingHuaFilter()); // 添加樱花滤镜
    }


    public static void toArray() {
        if(beautyMap == null) {
            return;
        }
        // Null values are skipped, so one missing filter does not stop toArray from reaching the
        // others.
        for(Map.Entry<BeautyNameEnums, BaseFilter> item :beautyMap.entrySet()) {
            BaseFilter baseFilter = item.getValue();
            if(baseFilter == null) {
                continue;
            }
            baseFilter.toArray();
        }
    }


    /**
     * 根据出入的美妆名字， 返回一个美妆实例
     *
     * @param beautyName
     * @return
     */
    public static BaseFilter getBeauty(BeautyNameEnums beautyName) {
        if (beautyName == null) {
            return null;
        }
        if (!beautyMap.containsKey(beautyName)) {
            return null;
        }
        return beautyMap.get(beautyName);
    }


    /**
     * 返回美妆的滤镜信息
     * @param beautyName
     * @return
     */
    public static FilterInfoEntity[] getFilterInfo(BeautyNameEnums beautyName) {
        BaseFilter baseFilter = getBeauty(beautyName);
        if (baseFilter == null) {
            return null;
        }
        return baseFilter.getFilterInfoEntities();
    }


}
