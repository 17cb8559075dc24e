/*
 * Holds one game's store data, filled either from an AppInfo or from a fastjson object, and nests
 * Peripheral, ScreenShot and recommended GameInfo entries parsed from that same object.
 * updateFromJSON routes peripherals through addPeripheral and screenshots through addScreenshot,
 * which deduplicate. Recommended apps are appended as they are after their own recursive parse.
 * setImageBaseUrl then walks the same tree so relative image paths get the base prefix; entries
 * added after that call are not prefixed.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.ui.gamestore.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameInfo {

	/**
	 * Key used by GameCategory.addGame to replace duplicates.
	 */
	public String   mId;

	public String   mTag;

	public List<GameInfo> mRecommendApps;
	/**
	 * updateFromJSON never assigns it, so parsing leaves it at STATUS_NOT_INSTALL.
	 */
	public Status mStatus;
	public String   mName;
	public String   mIcon;
	public Bitmap   mIconBmp;
	public String   mDownloadCount;

	public float mScore;

	public List<Peripheral> mPeripherals;

	public List<ScreenShot> mScreenShots;

	public String mApkUrl;

	public String   mDeveloper;

	public String   mDesc;

	public String   mVersion;

	public int  mVersionNumber;

	public String   mSize;

	public AppInfo  mAppinfo;

  public int  mUpdateStatus;

  public int  mProgress;

  public int  mType;

  /**
   * Defaults to 1 in both constructors and is only overwritten when sourceType is present.
   */
  public int  mSource;

  public int  mCategoryCode;

	public String   mClassName;

	public String mOnlineTime;

	//   应用价格
	public String mPrice;
	//   价格描述
	public String mPriceDesc;
	// 动作类型：APP、URL 或 SHOW
	public String mAction;

	public String mPackageName;

	public String mBgUrl;

  public GameInfo() {
		mScreenShots = new ArrayList<>();
		// Lists start empty so the add methods and setImageBaseUrl can iterate without null
		// checks.
		mPeripherals = new ArrayList<>();
		mRecommendApps = new ArrayList<>();
		mSource = 1;
		mStatus = Status.STATUS_NOT_INSTALL;
	}

	/**
	 * Each constant returns its own name from toSting, the same text name() gives.
	 */
	public static enum Status {
		STATUS_INSTALLED {
			@Override
			public String toSting() {
				return "STATUS_INSTALLED";
			}
		},
		STATUS_UPDATE {
			@Override
			public String toSting() {
				return "STATUS_UPDATE";
			}
		},
		STATUS_INSTALLING {
			@Override
			public String toSting() {
				return "STATUS_INSTALLING";
			}
		},
		STATUS_DOWNLOADING {
			@Override
			public String toSting() {
				return "STATUS_DOWNLOADING";
			}
		},
		STATUS_NOT_INSTALL {
			@Override
			public String toSting() {
				return "STATUS_NOT_INSTALL";
			}
		},
		STATUS_DOWNLOAD_WAIT {
			@Override
			public String toSting() {
				return "STATUS_DOWNLOAD_WAIT";
			}
		};

		public abstract String toSting();
	}
	/**
	 * Copies the matching AppInfo fields and keeps the AppInfo itself in mAppinfo. mId and mBgUrl
	 * stay null, and a null appInfo throws NullPointerException on the first field read.
	 */
	public GameInfo(AppInfo appInfo) {
		mScreenShots = new ArrayList<>();
		mPeripherals = new ArrayList<>();
		mRecommendApps = new ArrayList<>();
		mSource = 1;
		mName = appInfo.appName;
		mIcon = appInfo.iconUrl;
		mApkUrl = appInfo.apkUrl;
		mPackageName = appInfo.packageName;
		mVersion = appInfo.versionName;
		mVersionNumber = appInfo.versionCode;
		mSize = appInfo.size;
		mIconBmp = appInfo.iconBitmap;
		mAppinfo = appInfo;
		mStatus = Status.STATUS_NOT_INSTALL;
	}

	/**
	 * An empty base leaves everything unchanged. Otherwise relative background and icon paths are
	 * prefixed, and the call recurses into recommended apps, screenshots and peripherals.
	 */
	public void setImageBaseUrl(String base) {
		do{

			if(StringUtils.isEmptyString(base)) {
				break;
			}

			if(!StringUtils.startWithHttpOrHttps(mBgUrl)) {
				mBgUrl = base + mBgUrl;
			}

			if(!StringUtils.startWithHttpOrHttps(mIcon)) {
				mIcon = base + mIcon;
			}

			for(GameInfo info : mRecommendApps) {
				info.setImageBaseUrl(base);
			}

			for(ScreenShot screenShot : mScreenShots) {
				screenShot.setImageBaseUrl(base);
			}

			for(Peripheral peripheral : mPeripherals) {
				peripheral.setImageBaseUrl(base);
			}
		} while(false);
	}

	/**
	 * Deduplicates by id only when both ids are non-null, so peripherals without an id are always
	 * appended. A match is replaced and moves to the end.
	 */
	public void addPeripheral(Peripheral p) {

		do{

			for(Peripheral peripheral : mPeripherals) {

			  if(peripheral.mId != null && p.mId != null
			    && peripheral.mId.equals(p.mId)) {
					mPeripherals.remove(peripheral);
					break;
				}
			}

			mPeripherals.add(p);

		} while(false);
	}

	/**
	 * Deduplicates by raw mOriginUrl and re-sorts after each add, so the list stays ascending by
	 * mRank. Collections.sort is stable, so equal ranks keep arrival order.
	 */
	public void addScreenshot(ScreenShot screenShot) {

		do{

			for(ScreenShot scr : mScreenShots) {
				if(scr.mOriginUrl != null && scr.mOriginUrl.equals(screenShot.mOriginUrl)) {
					mScreenShots.remove(scr);
				  break;
				}
			}

			mScreenShots.add(screenShot);
			Collections.sort(mScreenShots);
		} while(false);
	}

  public final static String ACTION_APP = "APP";
  public final static String ACTION_URL = "URL";
  public final static String ACTION_SHOW = "SHOW";

	/**
	 * Empty input only logs and leaves every field as it was. Missing downloadTimes, appScore,
	 * appVersionNumber and updateStatus fall back to "0", while missing appType, sourceType and
	 * catCode keep the current values. Any present but non-numeric value throws
	 * NumberFormatException out of this method and leaves the object half-filled.
	 */
	public void updateFromJSON(JSONObject jo) {

		do{

			if(jo == null || jo.size() <= 0) {
				LogEx.w(tag(), "update from json error. json data is empty.");
				break;
			}

			mId = jo.getString("appId");
			mTag = jo.getString("appTag");

			mDownloadCount = jo.getString("downloadTimes");
			if(mDownloadCount == null) {
				// Kept as text, so a missing count reads as "0" rather than null.
				mDownloadCount = "0";
			}

			String scoreStr =jo.getString("appScore");
			if(scoreStr == null) {
				LogEx.e(tag(), "no appScore found.");
				scoreStr = "0";
			}
      mScore = Float.valueOf(scoreStr);

			mIcon = jo.getString("appIcon");
			mName = jo.getString("appName");
			mAction = jo.getString("action");
			mApkUrl = jo.getString("apkUrl");
			mDeveloper = jo.getString("developer");
			mDesc = jo.getString("appDesc");
			mPrice = jo.getString("appPrice");
			mPriceDesc = jo.getString("appPriceDesc");
			mOnlineTime = jo.getString("onlineTime");

			String versionNumber = jo.getString("appVersionNumber");
			if(versionNumber == null) {
				LogEx.e(tag(), "no appVersionNumber found.");
				versionNumber = "0";
			}
      mVersionNumber = Integer.valueOf(versionNumber);

			mSize = jo.getString("appSize");
			mPackageName = jo.getString("packageName");
			mBgUrl = jo.getString("backgroundUrl");
			mVersion = jo.getString("appVersion");

			String updateStatus = jo.getString("updateStatus");
			if(updateStatus == null) {
				LogEx.e(tag(), "no updateStatus found.");
				updateStatus = "0";
			}
      mUpdateStatus = Integer.valueOf(updateStatus);

			String tmpStr = jo.getString("appType");
			if(tmpStr != null) {
        mType =Integer.valueOf(tmpStr);
			}

			tmpStr = jo.getString("sourceType");

			if(tmpStr != null) {
				mSource = Integer.valueOf(tmpStr);
			}

			tmpStr = jo.getString("catCode");
			if(tmpStr != null) {
        mCategoryCode = Integer.valueOf(tmpStr);
			}

      mClassName = jo.getString("className");
			// Falls back to logoAddr only when appIcon is null or empty.
			if(!(mIcon != null && mIcon.length() > 0)) {
				mIcon = jo.getString("logoAddr");
			}

			JSONArray peripheralList = jo.getJSONArray("peripheralList");

			if(peripheralList != null && peripheralList.size() > 0) {

        for(int i = 0; i < peripheralList.size(); ++i) {
          JSONObject json = peripheralList.getJSONObject(i);
          // Null or empty entries are skipped before a Peripheral is built, so they never reach
          // the list.
          if(json == null || json.size() <= 0) {
            LogEx.e(tag(), "peripheral with no element.");
            continue;
          }

          Peripheral peripheral = new Peripheral();
          peripheral.updateFromJSON(json);
					addPeripheral(peripheral);
        }
			} else {
        LogEx.v(tag(), "peripheral list is empty.");
			}

			JSONArray screenshotList = jo.getJSONArray("screenShotList");

			if(screenshotList != null && screenshotList.size() > 0) {

				for(int i = 0; i < screenshotList.size(); ++i) {
					JSONObject json = screenshotList.getJSONObject(i);
					if(json == null || json.size() <= 0) {
						LogEx.e(tag(), "screenshot with no element.");
						continue;
					}

					ScreenShot screenShot = new ScreenShot();
					screenShot.updateFromJSON(json);
					// Added before any base prefix, so deduplication compares the raw preResAddr
					// values.
					addScreenshot(screenShot);
				}
			} else {
				LogEx.v(tag(), "screenshot list is empty.");
			}

			JSONArray recommendAppList = jo.getJSONArray("recommendAppList");

			if(recommendAppList != null && recommendAppList.size() > 0) {
				for(int i = 0; i < recommendAppList.size(); ++i) {
					JSONObject json = recommendAppList.getJSONObject(i);
					if(json == null || json.size() <= 0) {
						LogEx.e(tag(), "recommend app with no element.");
						continue;
					}

					// Recommended apps go through the same parse recursively and are appended
					// without id deduplication.
					GameInfo info = new GameInfo();
					info.updateFromJSON(json);
					mRecommendApps.add(info);
				}
			} else {
				LogEx.v(tag(), "recommend app list is empty.");
			}

		} while(false);
	}

	/**
	 * One accessory entry. updateFromJSON reads id, thumbnail and name, and setImageBaseUrl
	 * rewrites only the thumbnail.
	 */
	public static class Peripheral {
		public String mName;
		public String mId;
		public String mIconUrl;

		protected void updateFromJSON(JSONObject json) {

			do{

			if(json == null || json.size() <= 0) {
				break;
			}

			mId = json.getString("id");
			mIconUrl = json.getString("thumbnail");
			mName = json.getString("name");

			} while(false);
		}

		public void setImageBaseUrl(String base) {

			do{

				if(StringUtils.isEmptyString(base)) {
					break;
				}

				if(!StringUtils.startWithHttpOrHttps(mIconUrl)) {
					mIconUrl = base + mIconUrl;
				}

			} while(false);
		}
	}

	/**
	 * One screenshot. compareTo orders by ascending mRank, e.g. ranks 3 and 1 give 2, placing rank
	 * 1 first. Only mOriginUrl and mThumbnailUrl are prefixed; mImageUrl is left as parsed.
	 */
	public static class ScreenShot implements Comparable<ScreenShot>
	{
		public String mOriginUrl;

		public String mThumbnailUrl;

		public String mImageUrl;

		public int mRank;

		protected void updateFromJSON(JSONObject json) {

			do{

				if(json == null || json.size() <= 0) {
					break;
				}

				mImageUrl = json.getString("imageUrl");

				String rankStr = json.getString("rank");

				// A missing rank becomes 0, so unranked screenshots sort before positive ranks.
				if(rankStr == null) {
					LogEx.e(tag(), "no rank found.");
					rankStr = "0";
				}
        mRank = Integer.valueOf(rankStr);
				mOriginUrl = json.getString("preResAddr");
        mThumbnailUrl = json.getString("targetResAddr");

			} while(false);
		}

		public void setImageBaseUrl(String base) {

			do{

				if(StringUtils.isEmptyString(base)) {
					break;
				}

				if(!StringUtils.startWithHttpOrHttps(mOriginUrl)) {
					mOriginUrl = base + mOriginUrl;
				}

				if(!StringUtils.startWithHttpOrHttps(mThumbnailUrl)) {
					mThumbnailUrl = base + mThumbnailUrl;
				}

			} while(false);
		}

		@Override
		public int compareTo(ScreenShot screenShot)
		{
			return mRank - screenShot.mRank;
		}
		private String tag() {
			return LogEx.tag(this);
		}
	}

	private String tag() {
		return LogEx.tag(this);
	}
}
