/*
 * Parses one game category from a fastjson object into display fields and a GameInfo list, and
 * registers each successfully parsed category in a static map by id so get can find it. Games pass
 * through addGame, which replaces by id. setImageBaseUrl only reaches games already added, so it
 * has to follow parsing.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameCategory {

	/** 壁纸地址 */
	public String mBgImageUrl;

	/** 标题*/
	public String mTitle;

	/** 分类类型*/
	public String mType;

	/** ICON地址*/
	  public String mIconUrl;
	public String mId;
	public List<GameInfo> gameInfos;

	public GameCategory() {
		gameInfos = new ArrayList<>();
	}

	/**
	 * Returns false on empty input or a missing catId, without registering. On success,
	 * putIfAbsent keeps the first category seen for an id, and get returns that one.
	 */
	public boolean updateFromJSON(JSONObject jo) {

		do{

			if(jo == null || jo.size() <= 0){
				break;
			}
			mId = jo.getString("catId");

			if(mId == null || mId.length() <= 0) {
				LogEx.e(tag(), "category's id is emtpy.");
				return false;
			}

			mBgImageUrl = jo.getString("backgroundImage");

			mTitle = jo.getString("catTitle");
			mType = jo.getString("catType");
			mIconUrl = jo.getString("catIcon");

			JSONArray appList = jo.getJSONArray("appList");

			if(appList != null && appList.size() > 0) {
				for(int i = 0; i < appList.size(); i++) {
					GameInfo gameInfo = new GameInfo();
					gameInfo.updateFromJSON(appList.getJSONObject(i));
					addGame(gameInfo);
				}
			} else {
				LogEx.w(tag(), "app list is empty.");
			}

			GameCategory.add(this);
			return true;
		} while(false);

    return false;
  }

	/**
	 * Relative paths get the base prepended, e.g. base "X/" and "a.png" give "X/a.png". An empty
	 * base changes nothing.
	 */
	public void setImageBaseUrl(String base) {

		do{

			if(StringUtils.isEmptyString(base)) {
				break;
			}

			if(!StringUtils.startWithHttpOrHttps(mBgImageUrl)) {
				mBgImageUrl = base + mBgImageUrl;
			}

			if(!StringUtils.startWithHttpOrHttps(mIconUrl)) {
				mIconUrl = base + mIconUrl;
			}

			for(GameInfo info : gameInfos) {
				info.setImageBaseUrl(base);
			}

		} while(false);
	}

  /**
   * A duplicate id replaces the old game and moves to the end. The break right after remove keeps
   * the for-each from continuing over the changed list.
   */
  public void addGame(GameInfo gameInfo) {

		do{

			for(GameInfo info : gameInfos) {

				if(info.mId != null && info.mId.equals(gameInfo.mId)) {
					gameInfos.remove(info);
					break;
				}
			}

			gameInfos.add(gameInfo);

		} while(false);
	}

	private static ConcurrentHashMap<String, GameCategory> categories = new ConcurrentHashMap<>();

	private String tag() {
		return LogEx.tag(this);
	}

	public static GameCategory get(String id) {
		return categories.get(id);
	}

	public static void add(GameCategory category) {
		categories.putIfAbsent(category.mId, category);
	}
}
