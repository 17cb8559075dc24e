/*
 * Parses one slot of a recommendation template, including an optional GameInfo when the slot's
 * action is APP, and orders slots by their position rank.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.utils.StringUtils;

public class GameRecommendedItem implements Comparable<GameRecommendedItem> {

	public final static String ACTION_APP = "APP";
	public final static String ACTION_URL = "URL";
	public final static String ACTION_SHOW = "SHOW";

	public String mId;
	public String mAction;
	public int    mPositionRank;
	public String mImageUrl;

	public String mUrl;

	public int mPositionType;

	public String mDescription;

	public String mTitle;
	// 模版名称
	public String mTemplateName;

	public GameInfo mGameInfo;

	/**
	 * Missing positionRank and positionType become -1, so unranked items sort ahead of ranked
	 * ones. A non-numeric value throws NumberFormatException.
	 */
	public void updateFromJSON(JSONObject jo) {

		do{

			if(jo == null || jo.size() <= 0) {
				break;
			}

			mId = jo.getString("id");

			mAction = jo.getString("action");

			mImageUrl = jo.getString("recommendImage");

			String rank = jo.getString("positionRank");

			if(rank == null) {
				LogEx.e(tag(), "no positionRank found.");
				rank = "-1";
			}
			mPositionRank = Integer.valueOf(rank);

			String positionType = jo.getString("positionType");

			if(positionType == null) {
				LogEx.e(tag(), "no positionType found.");
				positionType = "-1";
			}
			mPositionType = Integer.valueOf(positionType);

			mUrl = jo.getString("url");

			mTitle = jo.getString("title");

			mDescription = jo.getString("description");

			mTemplateName = jo.getString("templateName");

			JSONObject extra = jo.getJSONObject("extra");

			// mGameInfo is built only for APP actions with a non-empty extra object. Otherwise it
			// keeps whatever value it had, which is null on a new item.
			if(!ACTION_APP.equals(mAction) || extra == null || extra.size() <= 0) {
				break;
			}

			mGameInfo = new GameInfo();
			mGameInfo.updateFromJSON(extra);

		} while(false);
	}

	/**
	 * Only mImageUrl is rewritten; the images of the nested mGameInfo are not prefixed here.
	 */
	public void setImageBaseUrl(String base) {
		do{
			if(StringUtils.isEmptyString(base)) {
				break;
			}

			if(StringUtils.startWithHttpOrHttps(mImageUrl)) {
				break;
			}

			mImageUrl = base + mImageUrl;
		} while(false);
	}

	private String tag() {
		return LogEx.tag(this);
	}

	/**
	 * Ascending by rank: ranks 2 and 5 give -3, so rank 2 comes first.
	 */
	@Override
	public int compareTo(GameRecommendedItem item) {

		return mPositionRank - item.mPositionRank;
	}
}
