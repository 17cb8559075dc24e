/*
 * Parses one recommendation template from JSON: its title and parameter, then each positionList
 * element as a GameRecommendedItem. Items are merged by id, and the list is re-sorted by position
 * rank after every insertion, so mItems stays ordered whatever the JSON order. setImageBaseUrl
 * hands the base URL down to each item.
 */
package com.yunos.lib.tvhelperengine.gamestore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.commons.utils.StringUtils;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 游戏推荐列表的数据实体定义
 */
public class GameRecommendedCategory {

    /**
     * 模板的标题
     */
    public String mTitle;

    /**
     * 模板的参数
     */
    public String mParameter;

    /**
     * 该模板对应的推荐项数据
     */
    public List<GameRecommendedItem> mItems = new ArrayList<GameRecommendedItem>();

    /**
     * json must be non-null; a null argument throws NullPointerException at the first getString. A
     * missing or empty positionList is logged and leaves mItems unchanged after title and
     * parameter are set. A null array element still yields an item, since
     * GameRecommendedItem.updateFromJSON returns early and leaves it with null id and rank 0.
     */
    public void updateFromJSON(JSONObject json) {
        this.mTitle = json.getString("templateTitle");
        this.mParameter = json.getString("templateParameter");

        LogEx.v(this.tag(), String.format("template title : %s parameter: %s",
            this.mTitle, this.mParameter));

        // recommendation items
        JSONArray items = json.getJSONArray("positionList");
        if (items == null || items.size() <= 0) {
            LogEx.e(this.tag(), "template position list is empty.");
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            JSONObject item = items.getJSONObject(i);
            GameRecommendedItem recommendedItem = new GameRecommendedItem();
            recommendedItem.updateFromJSON(item);
            // items with the same id are merged.
            this.addItem(recommendedItem);
        }
    }

    public void setImageBaseUrl(String baseUrl) {
        if (StringUtils.isEmptyString(baseUrl)) {
            return;
        }

        for (GameRecommendedItem item : this.mItems) {
            item.setImageBaseUrl(baseUrl);
        }
    }

    /**
     * An item with a matching id is replaced. Stored items with a null mId are never matched.
     */
    private void addItem(GameRecommendedItem item) {
        // merge the same item.
        for (GameRecommendedItem i : this.mItems) {
            if (i.mId != null && i.mId.equals(item.mId)) {
                this.mItems.remove(i);
                break;
            }
        }

        // add
        this.mItems.add(item);
        // sort
        Collections.sort(this.mItems);
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
