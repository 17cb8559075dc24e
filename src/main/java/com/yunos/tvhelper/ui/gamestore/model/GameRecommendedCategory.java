/*
 * Parses one recommendation template: a title, a parameter string and a positionList of
 * GameRecommendedItem entries, kept unique by id and sorted by position rank. setImageBaseUrl
 * passes the base on to each item.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRecommendedCategory {

	public String mTitle;
	public String mParameter;
	public List<GameRecommendedItem> mItems;

	public GameRecommendedCategory() {
		mItems = new ArrayList<>();
	}

	/**
	 * Title and parameter are read even when positionList is missing or empty; in that case the
	 * item list is left untouched.
	 */
	public void updateFromJSON(JSONObject jo) {

		do{

			mTitle = jo.getString("templateTitle");
			mParameter = jo.getString("templateParameter");

			LogEx.v(tag(), String.format("template title : %s parameter: %s", mTitle, mParameter));

			JSONArray location = jo.getJSONArray("positionList");

			if(location != null && location.size() > 0) {
				for(int i = 0; i < location.size(); ++i) {
					GameRecommendedItem item = new GameRecommendedItem();
					item.updateFromJSON(location.getJSONObject(i));
					addItem(item);
				}
			} else {
				LogEx.e(tag(), "template position list is empty.");
				break;
			}
		} while(false);
	}

	public void setImageBaseUrl(String base) {

		do{

			if(StringUtils.isEmptyString(base)) {
				break;
			}

			for(GameRecommendedItem item : mItems) {
				item.setImageBaseUrl(base);
			}

		} while(false);
	}

	/**
	 * A duplicate id replaces the old item. Sorting after each add keeps mItems ascending by
	 * mPositionRank, so the replacement lands in rank order rather than at the end.
	 */
	private void addItem(GameRecommendedItem item) {

		do{

			for(GameRecommendedItem i : mItems) {
				if(i.mId != null && i.mId.equals(item.mId)) {
					mItems.remove(i);
					break;
				}
			}

			mItems.add(item);
			Collections.sort(mItems);

		} while(false);
	}

	private String tag() {
		return LogEx.tag(this);
	}
}
