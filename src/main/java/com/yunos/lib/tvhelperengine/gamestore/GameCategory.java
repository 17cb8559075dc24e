package com.yunos.lib.tvhelperengine.gamestore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.commons.utils.StringUtils;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Category data plus a static registry of every category registered so far, keyed by mId and
 * shared by all instances. The map is concurrent, but each category's gameInfos list is a plain
 * ArrayList.
 */
public class GameCategory {

    /**
     * 所有的Category分类
     */
    private static ConcurrentHashMap<String, GameCategory> categories = new ConcurrentHashMap<String, GameCategory>();

    /**
     * 分类对应的游戏集合
     */
    public List<GameInfo> gameInfos = new ArrayList<GameInfo>();
    /**
     * <p/>
     * * 该分类的ID
     * * <p>
     * * 1. 尚未编辑推荐列表的分类 <br/>
     * * catId = categories 接口中分类的ID <br/>
     * * <p>
     * * 2. 已编辑推荐 <br/>
     * * catId = openCategoryId <br/>
     * * <p>
     * * 3. 未登录时，Top排行，我的下载，猜你喜欢，游戏更新对应的是“正常”分类对应的ID <br/>
     * * 4. gateway为非cms接入，此字段对应的是 categoryCode
     * *
     */
    public String mId;
    /**
     * 背景图
     */
    public String mBgImageUrl;
    /**
     * 分类标题
     */
    public String mTitle;
    /**
     * 分类对应的类型 <br/>
     * 系统推荐：1 <br/>
     * 猜你喜欢：2 <br/>
     * 正常分类：3 <br/>
     * Top30排行：4 <br/>
     * 我的下载：5 <br/>
     * 最新上线：6 <br/>
     * 离线：7 <br/>
     * 更新：8 <br/>
     */
    public String mType;

    /**
     * 分类上的Icon
     */
    public String mIconUrl;

    /**
     * Returns true only when catId is present and non-empty. Only then is this category
     * registered. mId is overwritten before that check, so a failed call still clears the previous
     * id.
     */
    public boolean updateFromJSON(JSONObject json) {
        boolean ret = false;

        if ((json != null) && (json.size() > 0)) {
            this.mId = json.getString("catId");
            if (this.mId != null && this.mId.length() > 0) {
                this.mBgImageUrl = json.getString("backgroundImage");
                this.mTitle = json.getString("catTitle");
                this.mType = json.getString("catType");
                this.mIconUrl = json.getString("catIcon");
                // deserialize gameInfos
                JSONArray profilesArray = json.getJSONArray("appList");
                if ((profilesArray != null) && (profilesArray.size() > 0)) {
                    for (int i = 0; i < profilesArray.size(); ++i) {
                        GameInfo appInfo = new GameInfo();
                        appInfo.updateFromJSON(profilesArray.getJSONObject(i));
                        // Games with the same id replace earlier ones in this list, so a repeated
                        // appId keeps only the last entry.
                        this.addGame(appInfo);
                    }
                } else {
                    LogEx.w(this.tag(), "app list is empty.");
                }

                // putIfAbsent keeps the first category stored under an id. A later category with
                // the same id is not stored, and get() keeps returning the earlier one.
                GameCategory.add(this);

                ret = true;
            } else {
                LogEx.e(tag(), "category's id is emtpy.");
            }
        }

        return ret;
    }

    /**
     * An empty baseUrl leaves every URL unchanged, including those of the contained games.
     */
    public void setImageBaseUrl(String baseUrl) {
        if (StringUtils.isEmptyString(baseUrl)) {
            return;
        }

        if (!StringUtils.startWithHttpOrHttps(this.mBgImageUrl)) {
            this.mBgImageUrl = baseUrl + this.mBgImageUrl;
        }

        if (!StringUtils.startWithHttpOrHttps(this.mIconUrl)) {
            this.mIconUrl = baseUrl + this.mIconUrl;
        }

        // game infos
        for (GameInfo gameInfo : this.gameInfos) {
            gameInfo.setImageBaseUrl(baseUrl);
        }

    }

    /**
     * A game whose id matches an existing entry replaces it and moves to the end of the list.
     * Breaking right after remove() stops the for-each before it reads the modified list. A
     * stored game with no mId is never replaced.
     */
    public void addGame(GameInfo gameInfo) {
        // update game.
        for (GameInfo elem : this.gameInfos) {
            if (elem.mId != null && elem.mId.equals(gameInfo.mId)) {
                this.gameInfos.remove(elem);
                break;
            }
        }

        this.gameInfos.add(gameInfo);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static GameCategory get(String id) {
        return GameCategory.categories.get(id);
    }

    public static void add(GameCategory item) {
        // try put into.
        GameCategory.categories.putIfAbsent(item.mId, item);
    }
}
