/*
 * Reads report fields from two sources: the JSON object inherited from EUnknown, and a flat string
 * map that getMap builds from it on first use and caches. The yk_scm_info object is stored as its
 * JSON text. Scm id and recommend rule id come from the JSON first, while spm comes from the map
 * first. updateSpm writes only into the map, so an updated spm is seen by getSpm but not by the
 * JSON readers.
 */
package com.youku.raptor.framework.model.entity;

import android.text.TextUtils;

import com.youku.raptor.foundation.xjson.impl.XJson;
import com.youku.raptor.foundation.xjson.interfaces.IXJsonObject;
import com.youku.raptor.framework.utils.MapUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件上报的统计信息，提供yk_scm_info、scm_id、推荐算法ID和spm的读取
 * 其中yk_scm_info对应的字段解析成字符串
 */

public class EReport extends EUnknown {

    /**
     * Stays null until parseYkScmInfo runs with JSON present. It then holds the object's JSON
     * text, or an empty string when the key is missing or not an object.
     */
    public transient String ykScmInfo;

    /**
     * Built lazily by getMap and handed to callers as is; updateSpm changes it in place.
     */
    public transient ConcurrentHashMap<String, String> map;

    public EReport() {
    }

    public EReport(IXJsonObject xJsonObject) {
        super(xJsonObject);
    }

    public void parseYkScmInfo() {
        if (xJsonObject != null) {
            IXJsonObject ykScmInfoJson = xJsonObject.optJSONObject("yk_scm_info");
            if (ykScmInfoJson != null) {
                ykScmInfo = ykScmInfoJson.toJsonString();
            }
            // Setting an empty string marks parsing as done, so getMap does not parse this entry
            // again.
            if (ykScmInfo == null) {
                ykScmInfo = "";
            }
        }
    }

    public IXJsonObject getYKScmInfoJson() {
        if (xJsonObject != null) {
            return xJsonObject.optJSONObject("yk_scm_info");
        }
        return null;
    }

    public String getYKScmInfoString() {
        // Falls back to the map only when the cached string is empty, which covers a map that
        // holds the value although parseYkScmInfo never ran.
        if (!TextUtils.isEmpty(ykScmInfo)) {
            return ykScmInfo;
        }
        if (map != null) {
            String ykScmInfoString = map.get("yk_scm_info");
            if (!TextUtils.isEmpty(ykScmInfoString)) {
                return ykScmInfoString;
            }
        }
        return "";
    }

    public String getScmId() {
        if (xJsonObject != null) {
            // With JSON present its value is returned directly, and the map is never consulted.
            return xJsonObject.optString("scm_id");
        } else if (map != null) {
            String scmIdString = map.get("scm_id");
            if (!TextUtils.isEmpty(scmIdString)) {
                return scmIdString;
            }
        }
        return "";
    }

    /**
     * 推荐算法id
     */
    public String getRecommendRuleId() {
        if (xJsonObject != null) {
            return xJsonObject.optString("recommend_rule_id");
        } else if (map != null) {
            String spm = map.get("recommend_rule_id");
            if (!TextUtils.isEmpty(spm)) {
                return spm;
            }
        }
        return "";
    }

    /**
     * 优先取spm-cnt，没有时取spm
     */
    public String getSpm() {
        // The map wins here, so after getMap has run, a value set through updateSpm is what gets
        // returned. A non-empty spm-cnt is preferred over spm.
        if (map != null) {
            String spm_cnt = map.get("spm-cnt");
            String spm = map.get("spm");
            if (!TextUtils.isEmpty(spm_cnt)) {
                return spm_cnt;
            } else if (!TextUtils.isEmpty(spm)) {
                return spm;
            }
        } else if (xJsonObject != null) {
            String spm_cnt = xJsonObject.optString("spm-cnt");
            String spm = xJsonObject.optString("spm");
            if (!TextUtils.isEmpty(spm_cnt)) {
                return spm_cnt;
            } else if (!TextUtils.isEmpty(spm)) {
                return spm;
            }
        }

        return "";
    }

    /**
     * 更新spm的字段
     * @param spm
     */
    public void updateSpm(String spm) {
        // Builds the map from the JSON if needed. Only keys that already hold a non-empty value
        // are overwritten, so a report with neither spm-cnt nor spm gains no entry.
        if (map == null) {
            getMap();
        }
        if (map != null) {
            String spm_cnt = map.get("spm-cnt");
            if (!TextUtils.isEmpty(spm_cnt)) {
                map.put("spm-cnt", spm);
            }
            String spm_old = map.get("spm");
            if (!TextUtils.isEmpty(spm_old)) {
                map.put("spm", spm);
            }
        }
    }

    /**
     * @param includeItemPropertyList 是否包含字段itemPropertyList
     *
     * 参数不包含itemPropertyList时，返回去掉它的副本，缓存的map不变
     * @return 返回map对象
     */
    public ConcurrentHashMap<String, String> getMap(boolean includeItemPropertyList) {
        ConcurrentHashMap<String, String> originMap = getMap();

        if (includeItemPropertyList) {
            return originMap;
        } else {
            // A copy is made only when the key is present. When includeItemPropertyList is true or
            // the key is absent, the cached map itself is returned, and changes to it affect this
            // report.
            if (originMap.containsKey("itempropertylist")) {
                ConcurrentHashMap<String, String> innerMap = new ConcurrentHashMap<>();
                MapUtil.putMap(innerMap, getMap());
                innerMap.remove("itempropertylist");
                return innerMap;
            } else {
                return originMap;
            }
        }
    }

    /**
     * 取得map对象，首次调用时由原始json数据生成并缓存，之后返回同一个对象
     * 对于外部使用，需要添加参数时，应该复制后再修改这个复制的对象
     * @return map
     */
    public ConcurrentHashMap<String, String> getMap() {
        //已缓存直接返回
        if (this.map != null) {
            return map;
        }
        // The map is cached even without JSON, so later calls return the same empty map instead of
        // building it again.
        map = new ConcurrentHashMap<>();
        if (xJsonObject != null) {
            Set<String> iter = xJsonObject.keySet();
            if (iter != null && iter.iterator() != null) {
                for (String itemTrackKey : iter) {
                    // yk_scm_info is stored as its JSON text. Parsing runs at most once, and a
                    // non-object value is passed to MapUtil.putValue as an empty string.
                    if ("yk_scm_info".equals(itemTrackKey)) {
                        if (ykScmInfo == null) {
                            parseYkScmInfo();
                        }
                        if (ykScmInfo != null) {
                            MapUtil.putValue(map,"yk_scm_info", ykScmInfo);
                        }
                    } else {
                        Object o = xJsonObject.get(itemTrackKey);
                        if (o != null) {
                            // Strings are stored as they are. Other values are turned into JSON
                            // text with the global XJson instance, so a nested object becomes its
                            // serialized form.
                            if (o instanceof String) {
                                map.put(itemTrackKey, (String) o);
                            } else if (o.getClass().isPrimitive()) {
                                map.put(itemTrackKey, String.valueOf(o));
                            } else {
                                map.put(itemTrackKey, XJson.getGlobalInstance().toJson(o));
                            }
                        }
                    }
                }
            }
        }
        return map;
    }
}
