/*
 * Holds one game's store data and fills it from a JSON object, recursing into nested peripheral,
 * screenshot and recommended-game arrays. updateFromJSON reads the scalar fields first, then turns
 * each non-empty array element into a Peripheral, ScreenShot or GameInfo and stores it through
 * addPeripheral, addScreenshot or a plain append. setImageBaseUrl only walks lists that are
 * already filled, so calling it after updateFromJSON is what gives the relative image paths of
 * nested entries the same base. Screenshots are kept sorted by rank, and install state starts as
 * STATUS_NOT_INSTALL; no method here assigns mStatus afterwards.
 */
package com.yunos.lib.tvhelperengine.gamestore;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yunos.commons.utils.StringUtils;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 游戏的具体对象
 */
public class GameInfo {

    /**
     * APP 数据来源
     */
    public int mSource = 1;

    /**
     * SHOW 游戏大全的Action
     */
    public static final String ACTION_SHOW = "SHOW";
    /**
     * URL 网页URL的Action
     */
    public static final String ACTION_URL = "URL";
    /**
     * APP Application的Action
     */
    public static final String ACTION_APP = "APP";

    /**
     * 游戏的ID
     */
    public String mId;

    /**
     * 游戏名称
     */
    public String mName;

    /**
     * 游戏点击时的动作
     */
    public String mAction;

    /**
     * 游戏的icon
     */
    public String mIcon;

    /**
     * 详情界面的背景图
     */
    public String mBgUrl;

    /**
     * 游戏的apk的下载地址
     */
    public String mApkUrl;

    /**
     * 游戏的开发者
     */
    public String mDeveloper;

    /**
     * 游戏简介
     */
    public String mDesc;

    /**
     * 在线时间
     */
    public String mOnlineTime;

    /**
     * 游戏的版本信息
     */
    public String mVersion;

    /**
     * 游戏的版本号
     */
    public int mVersionNumber;

    /**
     * 游戏的大小
     */
    public String mSize;

    /**
     * 游戏的标签
     */
    public String mTag;

    /**
     * 游戏的包名
     */
    public String mPackageName;

    /**
     * 游戏的下载次数
     */
    public String mDownloadCount;

    /**
     * 游戏的价格
     */
    public String mPrice;

    /**
     * 游戏的价格描述
     */
    public String mPriceDesc;

    /**
     * 更新状态
     */
    public int mUpdateStatus;

    /**
     * 游戏的类型
     */
    public int mType;

    /**
     * 游戏的评分
     */
    public float mScore;

    /**
     * 游戏所属的分类代码
     */
    public int mCategoryCode;

    /**
     * 游戏的启动的className
     */
    public String mClassName;

    /**
     * 游戏下载安装的状态
     */
    public Status mStatus;

    /**
     * 游戏的下载/安装进度
     */
    public int mProgress;

    /**
     * 该游戏在 App Store上对应的AppInfo
     */
    public AppInfo mAppinfo;

    /**
     * 关联的一些游戏作为推荐
     */
    public List<GameInfo> mRecommendApps = new ArrayList<GameInfo>();

    /**
     * 游戏的一些外接设备，如手柄等信息
     */
    public List<Peripheral> mPeripherals = new ArrayList<Peripheral>();

    /**
     * 游戏的截图url等信息
     */
    public List<ScreenShot> mScreenShots = new ArrayList<ScreenShot>();

    /**
     * Icon的图片
     */
    public Bitmap mIconBmp;

    /**
     * Apart from mSource (1) and the three empty lists, every field keeps its Java default until
     * updateFromJSON fills it.
     */
    public GameInfo() {
        this.mStatus = Status.STATUS_NOT_INSTALL;
    }

    /**
     * Copies name, icon URL, apk URL, package, version name and code, size and icon bitmap from
     * the store record and keeps the record itself in mAppinfo. mId is not set and stays null, so
     * id-based merging never matches a game built this way. A null appInfo throws
     * NullPointerException on the first assignment.
     */
    public GameInfo(AppInfo appInfo) {
        this.mName = appInfo.appName;
        this.mIcon = appInfo.iconUrl;
        this.mApkUrl = appInfo.apkUrl;
        this.mPackageName = appInfo.packageName;
        this.mVersion = appInfo.versionName;
        this.mVersionNumber = appInfo.versionCode;
        this.mSize = appInfo.size;
        this.mIconBmp = appInfo.iconBitmap;
        this.mAppinfo = appInfo;
        this.mStatus = Status.STATUS_NOT_INSTALL;
    }

    /**
     * Only mBgUrl and mIcon of this game are prefixed; mApkUrl is left as is. With base "B/", a
     * path "a.png" becomes "B/a.png". Values already starting with http or https are skipped, so a
     * second call with an http(s) base leaves prefixed paths unchanged, while a base without that
     * scheme would be prepended a second time.
     */
    public void setImageBaseUrl(String baseUrl) {
        if (StringUtils.isEmptyString(baseUrl)) {
            return;
        }
        // background
        if (!StringUtils.startWithHttpOrHttps(this.mBgUrl)) {
            this.mBgUrl = baseUrl + this.mBgUrl;
        }

        // icon
        if (!StringUtils.startWithHttpOrHttps(this.mIcon)) {
            this.mIcon = baseUrl + this.mIcon;
        }

        // recommended apps
        for (GameInfo gameInfo : this.mRecommendApps) {
            // Each recommended game also prefixes its own screenshots, peripherals and recommended
            // games, so the whole nested tree gets the same base.
            gameInfo.setImageBaseUrl(baseUrl);
        }
        // screen shots
        for (ScreenShot screenShot : this.mScreenShots) {
            screenShot.setImageBaseUrl(baseUrl);
        }

        // peripherals
        for (Peripheral peripheral : this.mPeripherals) {
            peripheral.setImageBaseUrl(baseUrl);
        }

    }

    /**
     * 添加一个外设
     */
    public void addPeripheral(Peripheral p) {
        // A peripheral with a matching id replaces the stored one and moves to the end of the
        // list. An id that is null on either side never matches, so such peripherals are always
        // appended. The break right after remove ends the for-each before its iterator reads the
        // changed list.
        for (Peripheral pp : this.mPeripherals) {
            if (pp.mId != null && p.mId != null && pp.mId.equals(p.mId)) {
                this.mPeripherals.remove(pp);
                break;
            }
        }

        this.mPeripherals.add(p);
    }

    public void addScreenshot(ScreenShot screenshot) {
        // Screenshots match on mOriginUrl; entries without one never match. After
        // setImageBaseUrl has prefixed stored URLs, a new screenshot with the same raw relative
        // path no longer matches.
        for (ScreenShot ss : this.mScreenShots) {
            if (ss.mOriginUrl != null && ss.mOriginUrl.equals(screenshot.mOriginUrl)) {
                this.mScreenShots.remove(ss);
                break;
            }
        }

        this.mScreenShots.add(screenshot);

        // Re-sorting after every add keeps mScreenShots ordered by ascending mRank;
        // Collections.sort is stable, so screenshots with equal ranks keep their arrival order.
        Collections.sort(this.mScreenShots);
    }

    /**
     * Each call overwrites the string fields, so a key missing from json sets its field to null;
     * mType, mSource and mCategoryCode instead keep their previous values when their key is
     * absent. A missing downloadTimes, appScore, appVersionNumber or updateStatus becomes 0.
     * Calling this twice on one object merges peripherals and screenshots, but appends recommended
     * games again. Text that does not parse as a number throws NumberFormatException, leaving the
     * fields assigned before it already changed.
     */
    public void updateFromJSON(JSONObject json) {
        if ((json == null) || (json.size() <= 0)) {
            LogEx.w(this.tag(), "update from json error. json data is empty.");
            return;
        }
        // update game info
        this.mId = json.getString("appId");
        this.mTag = json.getString("appTag");
        this.mDownloadCount = json.getString("downloadTimes");
        if (this.mDownloadCount == null) {
            this.mDownloadCount = "0";
        }

        String scoreStr = json.getString("appScore");
        if (scoreStr == null) {
            LogEx.e(this.tag(), "no appScore found.");
            scoreStr = "0";
        }
        this.mScore = Float.valueOf(scoreStr);

        this.mIcon = json.getString("appIcon");
        this.mName = json.getString("appName");
        this.mAction = json.getString("action");
        this.mApkUrl = json.getString("apkUrl");
        this.mDeveloper = json.getString("developer");

        this.mDesc = json.getString("appDesc");
        this.mPrice = json.getString("appPrice");
        this.mPriceDesc = json.getString("appPriceDesc");
        this.mOnlineTime = json.getString("onlineTime");
        String versionNumber = json.getString("appVersionNumber");
        if (versionNumber == null) {
            LogEx.e(this.tag(), "no appVersionNumber found.");
            versionNumber = "0";
        }

        // Integer.valueOf accepts only integer text, so a value such as "1.0" throws here,
        // although the same text would parse for appScore above.
        this.mVersionNumber = Integer.valueOf(versionNumber);
        this.mSize = json.getString("appSize");
        this.mPackageName = json.getString("packageName");
        this.mBgUrl = json.getString("backgroundUrl");

        this.mVersion = json.getString("appVersion");
        String updateStatusStr = json.getString("updateStatus");
        if (updateStatusStr == null) {
            LogEx.e(this.tag(), "no updateStatus found.");
            updateStatusStr = "0";
        }
        this.mUpdateStatus = Integer.valueOf(updateStatusStr);
        String typeStr = json.getString("appType");
        if (typeStr != null) {
            this.mType = Integer.valueOf(typeStr);
        }
        typeStr = json.getString("sourceType");
        if (typeStr != null) {
            this.mSource = Integer.valueOf(typeStr);
        }
        typeStr = json.getString("catCode");
        if (typeStr != null) {
            this.mCategoryCode = Integer.valueOf(typeStr);
        }
        this.mClassName = json.getString("className");
        // An empty string triggers the fallback too; if logoAddr is also absent, mIcon ends up
        // null.
        if (this.mIcon == null || this.mIcon.length() <= 0) {
            // fall back to the logo address when no icon is given
            this.mIcon = json.getString("logoAddr");
        }

        // peripheral list
        JSONArray profilesArray = json.getJSONArray("peripheralList");
        // Null or empty elements are logged and skipped rather than producing blank peripherals;
        // screenshots and recommended games below are filtered the same way.
        if ((profilesArray != null) && (profilesArray.size() > 0)) {
            for (int i = 0; i < profilesArray.size(); ++i) {
                JSONObject peripheral = profilesArray.getJSONObject(i);
                if (peripheral != null && peripheral.size() > 0) {
                    Peripheral p = new Peripheral();
                    p.updateFromJSON(peripheral);
                    this.addPeripheral(p);
                } else {
                    LogEx.e(this.tag(), "peripheral with no element.");
                }
            }
        } else {
            LogEx.v(this.tag(), "peripheral list is empty.");
        }

        // screenshot list
        profilesArray = json.getJSONArray("screenShotList");
        if ((profilesArray != null) && (profilesArray.size() > 0)) {
            for (int i = 0; i < profilesArray.size(); ++i) {
                JSONObject screenShot = profilesArray.getJSONObject(i);
                if (screenShot != null && screenShot.size() > 0) {
                    ScreenShot ss = new ScreenShot();
                    ss.updateFromJSON(screenShot);
                    // Since addScreenshot sorts after each insertion, the list ends ordered by
                    // rank whatever order the JSON array uses.
                    this.addScreenshot(ss);
                } else {
                    LogEx.e(this.tag(), "screenshot with no element.");
                }
            }
        } else {
            LogEx.v(this.tag(), "screenshot list is empty.");
        }

        // recommend app list
        profilesArray = json.getJSONArray("recommendAppList");
        if ((profilesArray != null) && (profilesArray.size() > 0)) {
            for (int i = 0; i < profilesArray.size(); ++i) {
                JSONObject recommend_app_obj = profilesArray.getJSONObject(i);
                if (recommend_app_obj != null && recommend_app_obj.size() > 0) {
                    GameInfo recommendApp = new GameInfo();
                    // Each recommended game parses its own recommendAppList, so nesting depth
                    // follows the JSON. Entries are appended without merging by id, unlike
                    // peripherals and screenshots.
                    recommendApp.updateFromJSON(recommend_app_obj);
                    this.mRecommendApps.add(recommendApp);
                } else {
                    LogEx.e(this.tag(), "recommend app with no element.");
                }
            }
        } else {
            LogEx.v(this.tag(), "recommend app list is empty.");
        }

    }

    /**
     * A peripheral entry keyed by mId, which addPeripheral uses to replace duplicates.
     */
    public static class Peripheral {
        /**
         * ID
         */
        public String mId;
        /**
         * 名称
         */
        public String mName;
        /**
         * 图标
         */
        public String mIconUrl;

        /**
         * Null or empty json leaves all fields untouched; otherwise any absent key sets its field
         * to null. The icon comes from the icon2ndEdition key.
         */
        protected void updateFromJSON(JSONObject json) {
            if ((json != null) && (json.size() > 0)) {
                this.mId = json.getString("id");
                this.mIconUrl = json.getString("icon2ndEdition");
                this.mName = json.getString("name");
            }
        }

        /**
         * Only mIconUrl is rewritten, by the same rule as GameInfo.setImageBaseUrl: prefix unless
         * it already starts with http or https.
         */
        public void setImageBaseUrl(String baseUrl) {
            if (StringUtils.isEmptyString(baseUrl)) {
                return;
            }

            // icon
            if (!StringUtils.startWithHttpOrHttps(this.mIconUrl)) {
                this.mIconUrl = baseUrl + this.mIconUrl;
            }
        }
    }

    /**
     * Ordered by mRank through compareTo; addScreenshot uses mOriginUrl to detect duplicates.
     */
    public static class ScreenShot implements Comparable<ScreenShot> {
        /**
         * 图片大URL
         */
        public String mImageUrl;
        /**
         * 缩略图
         */
        public String mThumbnailUrl;

        /**
         * 图片原始大小
         */
        public String mOriginUrl;

        /**
         * 图片的顺序
         */
        public int mRank;

        /**
         * A missing rank is logged and treated as 0, so such screenshots sort together with rank-0
         * entries; a non-integer rank throws NumberFormatException. mOriginUrl is read from
         * preResAddr and mThumbnailUrl from targetResAddr.
         */
        protected void updateFromJSON(JSONObject json) {
            if ((json != null) && (json.size() > 0)) {
                this.mImageUrl = json.getString("imageUrl");

                String rankStr = json.getString("rank");
                if (rankStr == null) {
                    LogEx.e(this.tag(), "no rank found.");
                    rankStr = "0";
                }

                this.mRank = Integer.valueOf(rankStr);
                this.mOriginUrl = json.getString("preResAddr");
                this.mThumbnailUrl = json.getString("targetResAddr");
            }
        }

        /**
         * Rewrites mOriginUrl and mThumbnailUrl only; mImageUrl keeps its parsed value.
         */
        public void setImageBaseUrl(String baseUrl) {
            if (StringUtils.isEmptyString(baseUrl)) {
                return;
            }

            if (!StringUtils.startWithHttpOrHttps(this.mOriginUrl)) {
                this.mOriginUrl = baseUrl + this.mOriginUrl;
            }

            if (!StringUtils.startWithHttpOrHttps(this.mThumbnailUrl)) {
                this.mThumbnailUrl = baseUrl + this.mThumbnailUrl;
            }
        }

        @Override
        public int compareTo(ScreenShot another) {
            // Ascending by rank: ranks 2 and 5 give -3, so the rank-2 screenshot sorts first.
            return this.mRank - another.mRank;
        }

        private String tag() {
            return LogEx.tag(this);
        }
    }

    /**
     * 下载/安装的状态
     */
    public enum Status {
        /**
         * 已安装
         */
        STATUS_INSTALLED() {

            @Override
            public String toSting() {
                return "STATUS_INSTALLED";
            }
        },
        /**
         * 安装中
         */
        STATUS_INSTALLING() {

            @Override
            public String toSting() {
                return "STATUS_INSTALLING";
            }
        },
        /**
         * 未安装
         */
        STATUS_NOT_INSTALL() {

            @Override
            public String toSting() {
                return "STATUS_NOT_INSTALL";
            }
        },
        ;

        /**
         * Each constant overrides this to return its own constant name, for example
         * STATUS_INSTALLED returns "STATUS_INSTALLED".
         */
        public abstract String toSting();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
