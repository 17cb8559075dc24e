/*
 * Holds one recommended position parsed from JSON and, when its action is APP, a full GameInfo
 * built from its extra object. Items sort by ascending mPositionRank, which
 * GameRecommendedCategory relies on when it re-sorts after each insertion. setImageBaseUrl
 * prefixes only the recommendation image and does not touch the nested GameInfo.
 */
package com.yunos.lib.tvhelperengine.gamestore;

import com.alibaba.fastjson.JSONObject;
import com.yunos.commons.utils.StringUtils;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 推荐列表的数据的实体定义
 */
public class GameRecommendedItem implements Comparable<GameRecommendedItem> {

    /**
     * 该推荐项数据的ID
     */
    public String mId;

    /**
     * 推荐项点击时的动作
     */
    public String mAction;

    /**
     * 推荐图标的URL
     */
    public String mImageUrl;

    /**
     * 推荐项的排序规则
     */
    public int mPositionRank;

    /**
     * 推荐项的类型
     */
    public int mPositionType;

    /**
     * 推荐项的URL
     */
    public String mUrl;
    /**
     * 推荐的标题
     */
    public String mTitle;

    /**
     * 推荐的简介描述
     */
    public String mDescription;

    /**
     * 该推荐项的模板名称
     */
    public String mTemplateName;

    /**
     * 推荐项对应的游戏数据，只针对app类型（即上层的ACTION_APP）的对象
     */
    public GameInfo mGameInfo;

    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_URL = "URL";
    public static final String ACTION_APP = "APP";

    /**
     * Null or empty json leaves every field at its default, including rank 0. A missing
     * positionRank or positionType is logged and stored as -1, so an item without a rank sorts
     * ahead of items ranked 0 and up.
     */
    public void updateFromJSON(JSONObject json) {
        if (json == null || json.size() <= 0) {
            return;
        }

        this.mId = json.getString("id");
        this.mAction = json.getString("action");
        this.mImageUrl = json.getString("recommendImage");

        String positionRankStr = json.getString("positionRank");
        if (positionRankStr == null) {
            LogEx.e(this.tag(), "no positionRank found.");
            positionRankStr = "-1";
        }

        this.mPositionRank = Integer.valueOf(positionRankStr);

        String positionTypeStr = json.getString("positionType");
        if (positionTypeStr == null) {
            LogEx.e(this.tag(), "no positionType found.");
            positionTypeStr = "-1";
        }

        this.mPositionType = Integer.valueOf(positionTypeStr);
        this.mUrl = json.getString("url");
        this.mTitle = json.getString("title");
        this.mDescription = json.getString("description");
        this.mTemplateName = json.getString("templateName");

        // extra field
        JSONObject extraJson = json.getJSONObject("extra");
        // A GameInfo is built only when the action equals "APP" exactly, case included, and extra
        // has content; otherwise mGameInfo keeps its previous value, which is null on a new item.
        if (ACTION_APP.equals(this.mAction) && (extraJson != null) && (extraJson.size() > 0)) {
            // create a game info
            this.mGameInfo = new GameInfo();
            this.mGameInfo.updateFromJSON(extraJson);
        }
    }

    public void setImageBaseUrl(String baseUrl) {
        if (StringUtils.isEmptyString(baseUrl)) {
            return;
        }

        if (!StringUtils.startWithHttpOrHttps(this.mImageUrl)) {
            this.mImageUrl = baseUrl + this.mImageUrl;
        }
    }

    @Override
    public int compareTo(GameRecommendedItem another) {
        // Ranks 3 and 1 give 2, so the rank-1 item sorts first.
        return this.mPositionRank - another.mPositionRank;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
