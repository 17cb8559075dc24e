/*
 * Collects UT tracking parameters in a string map. Every write through put or a named setter
 * passes setKeyValue, which validates the key and value when the static debug flag is on and then
 * stores them. The event id and page name live in fields outside the map. Scm info strings wait in
 * a list until formatUtargsData merges them in, and setTbsInfo copies a TBSInfo's source fields
 * into the map. A weak context reference decides whether a failed check throws, logs or shows a
 * toast, and static helpers attach an instance to a View tag and read it back.
 */
package com.yunos.tv.ut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.businesscommon.R;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.utils.MapValueUtils;
import com.yunos.tv.utils.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Ut 参数，主要是提供非TBS的参数<br>
 * 类内部的static参数所对应的数据均为ut参数 key
 * <p>
 * 用法:<br>
 * UTArgs argsClass = new UTArgs();<br>
 * argsClass.setVideoId("123");<br>
 */
public class UTArgs extends HashMap<String, String> {
    protected static final String TAG = "UTArgs";
    /**
     * Read once when the class loads. When it is false, every check method returns at once, so
     * values are stored without validation.
     */
    protected final static boolean isDebug = SystemUtil.getDebug();

    /**
     * Weak so that holding a UTArgs does not keep the context reachable. The checks throw only
     * when this reference itself is null; otherwise they report only while the referent is still
     * reachable.
     */
    protected WeakReference<Context> mContextRef;
    /**
     * Created lazily by addScmInfo and kept in insertion order. formatUtargsData reads it but
     * never clears it.
     */
    protected List<String> mScmInfoList;

    /**
     * Kept outside the map, so the map's entries never include it, but toString prints it in front
     * of them.
     */
    protected String mEventId;
    /**
     * Like mEventId this is kept out of the map, but toString does not print it.
     */
    protected String mPageName;
    /**
     * From here on, the static strings are the map keys that the named setters write under. They
     * are not final, so assigning one changes the key for every instance.
     */
    public static String CONTROL_NAME_ARGNAME = "controlname";
    public static String BUTTON_NAME_ARGNAME = "button_name";

    public static String PAGE_TITLE_ARGNAME = "page_title";
    public static String VIDEO_ID_ARGNAME = "video_id";
    public static String VIDEO_NAME_ARGNAME = "video_name";
    public static String VIDEO_DURATION_ARGNAME = "video_all_time";

    public static String ALBUM_ID_ARGNAME = "album_id";
    public static String ALBUM_NAME_ARGNAME = "album_name";
    public static String PERSONAL_ID_ARGNAME = "personal_id";
    public static String PERSONAL_NAME_ARGNAME = "personal_name";
    public static String TOPIC_ID_ARGNAME = "topic_id";
    public static String TOPIC_NAME_ARGNAME = "topic_name";

    public static String FROM_ALBUM_ID_ARGNAME = "from_album_id";
    public static String FROM_ALBUM_NAME_ARGNAME = "from_album_name";
    /**
     * These four reuse TBSInfo's key names, so the values setTbsInfo copies share keys with
     * TBS_FROM_SCM, TBS_FROM, TBS_FROM_OUT and TBS_FROM_INTERNAL.
     */
    public static String FROM_SCM_ID_ARGNAME = TBSInfo.TBS_FROM_SCM;
    public static String FROM_AGRNAME = TBSInfo.TBS_FROM;
    public static String FROM_ACT_ARGNAME = TBSInfo.TBS_FROM_OUT;
    public static String FROM_SELF_ARGNAME = TBSInfo.TBS_FROM_INTERNAL;
    public static String YT_ID_ARGNAME = "yt_id";
    public static String YT_NAME_ARGNAME = "yt_name";
    public static String IS_LOGIN_ARGNAME = "is_login";  //是否登录，跟是否是VIP没有关系

    public static String CHANNEL_ID_ARGNAME = "channel_id";
    public static String CHANNEL_NAME_ARGNAME = "channel_name";

    public static String ITEM_ID_ARGNAME = "item_id";
    public static String ITEM_NAME_ARGNAME = "item_name";
    public static String ITEM_TYPE_ARGNAME = "item_type";

    public static String CONTENT_ID_ARGNAME = "content_id";
    public static String CONTENT_NAME_ARGNAME = "content_name";
    public static String CONTENT_TYPE_ARGNAME = "content_type";

    public static String EXTEND_ID_ARGNAME = "extend_id";
    public static String EXTEND_NAME_ARGNAME = "extend_name";
    public static String EXTEND_TYPE_ARGNAME = "extend_type";

    public static String PKG_ID_ARGNAME = "pkg_id";
    public static String PKG_NAME_ARGNAME = "pkg_name";

    public static String SCM_ID_ARGNAME = "scm_id";
    public static String TAG_KEY_ARGNAME = "tag_key";
    public static String JOB_ARGNAME = "job";
    public static String AREA_ARGNAME = "area";
    public static String YEAR_ARGNAME = "year";

    public static String MAC_ARGNAME = "mac";
    public static String UUID_ARGNAME = "uuid";
    public static String EPISODE_TAB_ARGNAME = "episode_tab";
    public static String BITRATE_ARGNAME = "bitrate";
    public static String STATUS_ARGNAME = "status";

    public static String KEYCODE_ARGNAME = "key_code";
    public static String FAV_COUNT_ARGNAME = "fav_count";
    public static String HISTORY_COUNT_ARGNAME = "history_count";
    public static String ITEM_PROPERTY_LIST_ARGNAME = "itemproperty_list";

    public static String GROUP_TITLE_ARGNAME = "group_title";
    public static String GROUP_ID_ARGNAME = "group_id";
    public static String GROUP_POS_ARGNAME = "group_pos";
    public static String MODULE_ID_ARGNAME = "module_id";
    public static String MODULE_POS_ARGNAME = "module_pos";

    public static String POS_ARGNAME = "pos";//位置信息
    public static String ROW_ARGNAME = "row";//行

    public static String ORDER_ID_ARGNAME = "order_id";
    public static String PAY_PRICE_ARGNAME = "pay_price";
    public static String RAW_PRICE_ARGNAME = "raw_price";
    public static String ACTIVITY_ID_ARGNAME = "act_id";
    public static String ACTIVITY_NAME_ARGNAME = "act_name";
    public static String COUPON_ID_ARGNAME = "coupon_id";
    public static String COUPON_NUM_ARGNAME = "coupon_num";

    public static String HAS_COUPON_ARGNAME = "has_coupon";
    public static String IS_AUTO_RENEWAL_ARGNAME = "is_auto_renewal";
    public static String IS_VIP_ARGNAME = "is_vip";
    public static String GMT_START_ARGNAME = "gmt_start";
    public static String GMT_END_ARGNAME = "gmt_end";
    public static String VIP_END_ARGNAME = "vip_end_time"; //VIP结束时间

    public static String SID_ARGNAME = "sid";
    public static String AID_ARGNAME = "aid";

    public static String ADS_FROM_ARGNAME = "ads_form";
    public static String ADS_SOURCE_ARGNAME = "ads_source";
    public static String ADS_DURATION_ARGNAME = "ads_duration";
    public static String ADS_PLAY_TIME_ARGNAME = "ads_play_time";
    public static String PAUSE_TIME_ARGNAME = "pause_time";

    public static String ERR_URI_ARGNAME = "err_uri";
    public static String ERR_MSG_ARGNAME = "err_msg";
    public static String ERR_CODE_ARGNAME = "err_code";

    public static String ISV_DD_ARGNAME = "isv_dd";
    public static String ISV_COUPON_ARGNAME = "isv_coupon";
    public static String ISV_OPENVIP = "isv_openvip";

    public static String ISV_AROUND = "isv_around";
    public static String ISV_XUANJI = "isv_xuanji";
    public static String ISV_REC = "isv_rec";
    public static String ISV_ACTOR = "isv_actor";
    public static String ISV_OTHER = "isv_other";

    // url 为空
    public static String ERROR_CODE_URL_EMPTY = "10000";
    // url 无效
    public static String ERROR_CODE_URL_INVALID = "10001";
    // 组件错误
    public static String ERROR_CODE_COMPONENT_ERROR = "10002";

    public UTArgs(Context context) {
        this(context, null);
    }

    public UTArgs() {
        this(null, null);
    }

    public UTArgs(Map<String, String> paramMap) {
        this(null, paramMap);
    }

    /**
     * Every constructor ends here. mContextRef is never null after construction, even for a null
     * context; in that case it wraps null, and failed checks neither throw nor log.
     */
    public UTArgs(Context context, Map<String, String> paramMap) {
        mContextRef = new WeakReference<Context>(context);
        // Copies paramMap into this map after the reference is assigned, so an instance built from
        // a map already has its context field set.
        MapValueUtils.putMap(this, paramMap);
    }

    /**
     * Sends plain map puts through the same not-empty check as the named setters. Returns the
     * previous value for the key, or null if there was none.
     */
    public String put(String key, String value) {
        return setKeyValue(key, value, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    /**
     * Replaces the reference instead of clearing it. Passing null leaves a non-null reference
     * whose get returns null, so later failed checks neither throw nor log.
     */
    public void setContext(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public void addScmInfo(String scmInfo) {
        // Null or empty strings are logged at error level and not queued. Duplicates are queued
        // again, since the list does not filter them.
        if (TextUtils.isEmpty(scmInfo)) {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "addScmInfo scmInfo null");
            return;
        }

        // Created on first use, so an instance that never receives scm info holds no list and
        // formatUtargsData skips its loop.
        if (mScmInfoList == null) {
            mScmInfoList = new LinkedList<String>();
        }

        mScmInfoList.add(scmInfo);
    }

    /**
     * 整理 utargs数据 主要用于处理需要特殊处理的数据
     */
    public void formatUtargsData() {
        // Nothing queued by addScmInfo reaches the map until this runs. Because the list is kept,
        // a second call passes every entry to insertScmInfo again.
        if (mScmInfoList != null && mScmInfoList.size() > 0) {
            // The size is read once. insertScmInfo gets each string in the order it was added,
            // with this map as the target.
            final int size = mScmInfoList.size();
            for (int i = 0; i < size; i++) {
                MapValueUtils.insertScmInfo(mScmInfoList.get(i), this);
            }
        }
    }

    public void setTbsInfo(TBSInfo tbsInfo) {
        // A null TBSInfo writes nothing and goes to checkNotNullObject. In debug builds that
        // throws when mContextRef is null and otherwise shows a toast; release builds ignore it.
        if (tbsInfo != null) {
            // Each of these four source fields is always passed to MapValueUtils.putValuePair,
            // with the text "null" as its last argument.
            MapValueUtils.putValuePair(this, FROM_AGRNAME, tbsInfo.tbsFrom, "null");
            MapValueUtils.putValuePair(this, FROM_SCM_ID_ARGNAME, tbsInfo.tbsFromScm, "null");
            MapValueUtils.putValuePair(this, FROM_ACT_ARGNAME, tbsInfo.tbsFromOut, "null");
            MapValueUtils.putValuePair(this, FROM_SELF_ARGNAME, tbsInfo.tbsFromInternal, "null");
            // The yk scm info key is written only for a non-empty value, unlike the four fields
            // above.
            if (!TextUtils.isEmpty(tbsInfo.tbsFromYkScmInfo)) {
                MapValueUtils.putValuePair(this, TBSInfo.TBS_YK_SCM_INFO, tbsInfo.tbsFromYkScmInfo, "null");
            }
            // tbsExtra is copied last with putAll, so an extra entry whose key matches one written
            // above replaces that value.
            if (tbsInfo.tbsExtra != null) {
                this.putAll(tbsInfo.tbsExtra);
            }
        } else {
            checkNotNullObject(tbsInfo);
        }
    }

    public String getEventId() {
        return mEventId;
    }

    /**
     * The field is assigned before the check. In a debug build where the check throws, the failing
     * value is already kept. The single-argument check is used because there is no key to test.
     */
    public void setEventId(String mEventId) {
        this.mEventId = mEventId;
        checkValue(ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE, mEventId);
    }

    public String getPageName() {
        return mPageName;
    }

    /**
     * Same order as setEventId: the value is stored first and checked afterwards.
     */
    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
        checkValue(ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE, mPageName);
    }

    /**
     * Each named setter below writes one fixed key through setKeyValue with the not-empty check.
     * It returns that key's previous value, or null.
     */
    public String setControlName(String controlName) {
        return setKeyValue(CONTROL_NAME_ARGNAME, controlName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setButtonName(String buttonName) {
        return setKeyValue(BUTTON_NAME_ARGNAME, buttonName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPageTitle(String pageTitle) {
        return setKeyValue(PAGE_TITLE_ARGNAME, pageTitle, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setVideoId(String videoId) {
        return setKeyValue(VIDEO_ID_ARGNAME, videoId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setVideoName(String videoName) {
        return setKeyValue(VIDEO_NAME_ARGNAME, videoName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setVideoAllDuration(String videoDuration) {
        return setKeyValue(VIDEO_DURATION_ARGNAME, videoDuration, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAlbumId(String albumId) {
        return setKeyValue(ALBUM_ID_ARGNAME, albumId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAlbumName(String albumName) {
        return setKeyValue(ALBUM_NAME_ARGNAME, albumName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPersonId(String personId) {
        return setKeyValue(PERSONAL_ID_ARGNAME, personId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPersonName(String personName) {
        return setKeyValue(PERSONAL_NAME_ARGNAME, personName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setTopicId(String topicId) {
        return setKeyValue(TOPIC_ID_ARGNAME, topicId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setTopicName(String topicName) {
        return setKeyValue(TOPIC_NAME_ARGNAME, topicName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setFromAlbumId(String fromAlbumId) {
        return setKeyValue(FROM_ALBUM_ID_ARGNAME, fromAlbumId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setFromAlbumName(String fromAlbumName) {
        return setKeyValue(FROM_ALBUM_NAME_ARGNAME, fromAlbumName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    /**
     * Booleans are stored as the text "true" or "false" from getBooleanValue, so they are never
     * empty strings.
     */
    public String setIsLogin(boolean isLogin) {
        String stringVal = getBooleanValue(isLogin);
        return setKeyValue(IS_LOGIN_ARGNAME, stringVal, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setChannelId(String channelId) {
        return setKeyValue(CHANNEL_ID_ARGNAME, channelId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setChannelName(String channelName) {
        return setKeyValue(CHANNEL_NAME_ARGNAME, channelName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setItemId(String itemId) {
        return setKeyValue(ITEM_ID_ARGNAME, itemId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setItemName(String itemName) {
        return setKeyValue(ITEM_NAME_ARGNAME, itemName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setItemType(String itemType) {
        return setKeyValue(ITEM_TYPE_ARGNAME, itemType, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setContentId(String contentId) {
        return setKeyValue(CONTENT_ID_ARGNAME, contentId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setContentName(String contentName) {
        return setKeyValue(CONTENT_NAME_ARGNAME, contentName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setContentType(String contentType) {
        return setKeyValue(CONTENT_TYPE_ARGNAME, contentType, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setExtendId(String extendId) {
        return setKeyValue(EXTEND_ID_ARGNAME, extendId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setExtendName(String extendName) {
        return setKeyValue(EXTEND_NAME_ARGNAME, extendName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setExtendType(String extendType) {
        return setKeyValue(EXTEND_TYPE_ARGNAME, extendType, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPkgId(String pkgId) {
        return setKeyValue(PKG_ID_ARGNAME, pkgId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPkgName(String pkgName) {
        return setKeyValue(PKG_NAME_ARGNAME, pkgName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setScmId(String scmId) {
        return setKeyValue(SCM_ID_ARGNAME, scmId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setTagKey(String tagKey) {
        return setKeyValue(TAG_KEY_ARGNAME, tagKey, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setJob(String job) {
        return setKeyValue(JOB_ARGNAME, job, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setArea(String area) {
        return setKeyValue(AREA_ARGNAME, area, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setYear(String year) {
        return setKeyValue(YEAR_ARGNAME, year, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setMac(String mac) {
        return setKeyValue(MAC_ARGNAME, mac, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setUuid(String uuid) {
        return setKeyValue(UUID_ARGNAME, uuid, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setEpisodeTab(String episodeTab) {
        return setKeyValue(EPISODE_TAB_ARGNAME, episodeTab, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setBitrate(String bitrate) {
        return setKeyValue(BITRATE_ARGNAME, bitrate, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setStatus(String status) {
        return setKeyValue(STATUS_ARGNAME, status, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setKeyCode(String keyCode) {
        return setKeyValue(KEYCODE_ARGNAME, keyCode, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setFavCount(String favCount) {
        return setKeyValue(FAV_COUNT_ARGNAME, favCount, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setHistoryCount(String historyCount) {
        return setKeyValue(HISTORY_COUNT_ARGNAME, historyCount, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setItemPropertyList(String itemPropertyList) {
        return setKeyValue(ITEM_PROPERTY_LIST_ARGNAME, itemPropertyList, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setGroupTitle(String groupTitle) {
        return setKeyValue(GROUP_TITLE_ARGNAME, groupTitle, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setGroupId(String groupId) {
        return setKeyValue(GROUP_ID_ARGNAME, groupId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setGroupPos(String groupPos) {
        return setKeyValue(GROUP_POS_ARGNAME, groupPos, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setModuleId(String moduleId) {
        return setKeyValue(MODULE_ID_ARGNAME, moduleId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setModulePos(String modulePos) {
        return setKeyValue(MODULE_POS_ARGNAME, modulePos, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPos(Object pos) {
        // A null pos is logged but not rejected. String.valueOf(Object) turns it into the
        // four-letter text "null", which is then stored under pos.
        if (pos == null) {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "setPos object null");
        }

        // Catches an exception from the conversion, or the IllegalArgumentException a debug check
        // throws, and returns an empty string in place of a previous value. When the check throws,
        // nothing is stored.
        try {
            return setPos(String.valueOf(pos));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For example, 3 is stored as "3". A primitive never takes the null path of the Object
     * overload.
     */
    public String setPos(int pos) {
        return setPos(String.valueOf(pos));
    }

    /**
     * The int and Object overloads both end here, so every pos value passes the same check.
     */
    public String setPos(String pos) {
        return setKeyValue(POS_ARGNAME, pos, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setRow(String row) {
        return setKeyValue(ROW_ARGNAME, row, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setOrderId(String orderId) {
        return setKeyValue(ORDER_ID_ARGNAME, orderId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPayPrice(String payPrice) {
        return setKeyValue(PAY_PRICE_ARGNAME, payPrice, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setRawPrice(String rawPrice) {
        return setKeyValue(RAW_PRICE_ARGNAME, rawPrice, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setActId(String actId) {
        return setKeyValue(ACTIVITY_ID_ARGNAME, actId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setActName(String actName) {
        return setKeyValue(ACTIVITY_NAME_ARGNAME, actName, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setCouponId(String couponId) {
        return setKeyValue(COUPON_ID_ARGNAME, couponId, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setHasCoupon(boolean hasCoupon) {
        String stringVal = getBooleanValue(hasCoupon);
        return setKeyValue(HAS_COUPON_ARGNAME, stringVal, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setCouponNum(String couponNum) {
        return setKeyValue(COUPON_NUM_ARGNAME, couponNum, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setIsAutoRenewal(boolean isAutoRenewal) {
        String stringVal = getBooleanValue(isAutoRenewal);
        return setKeyValue(IS_AUTO_RENEWAL_ARGNAME, stringVal, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setIsVip(boolean isVip) {
        String stringVal = getBooleanValue(isVip);
        return setKeyValue(IS_VIP_ARGNAME, stringVal, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setGmtStart(String gmtStart) {
        return setKeyValue(GMT_START_ARGNAME, gmtStart, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setGmtEnd(String gmtEnd) {
        return setKeyValue(GMT_END_ARGNAME, gmtEnd, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setSid(String sid) {
        return setKeyValue(SID_ARGNAME, sid, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAid(String aid) {
        return setKeyValue(AID_ARGNAME, aid, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAdsFrom(String adsFrom) {
        return setKeyValue(ADS_FROM_ARGNAME, adsFrom, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAdsSource(String adsSource) {
        return setKeyValue(ADS_SOURCE_ARGNAME, adsSource, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAdsDuration(String adsDuration) {
        return setKeyValue(ADS_DURATION_ARGNAME, adsDuration, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setAdsPlayTime(String adsPlayTime) {
        return setKeyValue(ADS_PLAY_TIME_ARGNAME, adsPlayTime, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setPauseTime(String pauseTime) {
        return setKeyValue(PAUSE_TIME_ARGNAME, pauseTime, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    public String setErrorMsg(String errMsg) {
        return setKeyValue(ERR_MSG_ARGNAME, errMsg, ValueCheck.NOTEMPTY_VALUE_CHECK_TYPE);
    }

    /**
     * 检测后写入键值对
     */
    protected String setKeyValue(String key, String value, int checkType) {
        // The check runs before the write, so when it throws nothing is stored. super.put is
        // required here because this.put calls setKeyValue, and calling it would recurse without
        // end.
        checkValue(checkType, key, value);
        return super.put(key, value);
    }


    /**
     * 对value 不为空进行检测
     *
     * @param value
     */
    protected void checkNotNullObject(Object value) {
        // Acts only in debug builds and only on null. With no reference at all it throws; with a
        // live context it shows a short toast; with a cleared or null referent it does nothing.
        // Only null gets this far, so the message always reads value:null.
        if (isDebug && value == null) {
            if (mContextRef == null)
                throw new IllegalArgumentException("checkNotNullObject value:" + value + " faile ");
            else {
                Context c = mContextRef.get();
                if (c != null) {
                    Toast.makeText(c, "checkNotNullObject value:" + value + " faile ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 检测值是否合法， isDebug 为false时，不检测
     *
     * @param checkType 检测类型
     * @param value     待检测值
     */
    protected void checkValue(int checkType, String value) {
        if (isDebug) {
            ValueCheck.ValueCheckFactory.getInstance();
            // A check type with no registered checker gives null here, and the value then passes
            // unchecked.
            ValueCheck.IValueCheck checkImpl = ValueCheck.ValueCheckFactory.getCheckValueImplByType(checkType);
            // A failure throws only when mContextRef is null. Otherwise it logs at error level
            // while the context is reachable, and the caller keeps the value.
            if (checkImpl != null && !checkImpl.checkValue(value)) {
                if (mContextRef == null)
                    throw new IllegalArgumentException("checkValue value:" + value + " faile " + " checkType:" + checkType);
                else {
                    Context c = mContextRef.get();
                    if (c != null && LogProviderProxy.isLoggable(Log.ERROR))
                        LogProviderProxy.e(TAG, "checkValue value:" + value + " faile " + " checkType:" + checkType);
                }
            }
        }
    }

    /**
     * 检测键值对是否合法，key 不能为空，value 按 checkType 对应的检测方式检测，无对应检测方式时不检测
     *
     * @param checkType 检测类型
     * @param key       待检测key
     * @param value     待检测值
     */
    protected void checkValue(int checkType, String key, String value) {
        if (isDebug) {
            ValueCheck.ValueCheckFactory.getInstance();
            // As in the single-value check, except that an empty or null key also counts as a
            // failure. The key is tested only when a checker exists for checkType, so an unknown
            // type skips the key test as well.
            ValueCheck.IValueCheck checkImpl = ValueCheck.ValueCheckFactory.getCheckValueImplByType(checkType);
            if (checkImpl != null) {
                if (TextUtils.isEmpty(key) || !checkImpl.checkValue(value)) {
                    // Throwing here stops setKeyValue before super.put. The log branch lets the
                    // write go ahead. The message names the value and type but not the key.
                    if (mContextRef == null)
                        throw new IllegalArgumentException("checkValue value:" + value + " faile " + " checkType:" + checkType);
                    else {
                        Context c = mContextRef.get();
                        if (c != null && LogProviderProxy.isLoggable(Log.ERROR))
                            LogProviderProxy.e(TAG, "checkValue value:" + value + " faile " + " checkType:" + checkType);
                    }
                }
            }
        }
    }

    /**
     * For example, an event id of click and one entry give mEvetId=click
     * properties={video_id=123}, with the entries in HashMap's own format. mPageName and the
     * queued scm info are not shown.
     */
    public String toString() {
        return ShareStringBuilder.getStringBuilder().append("mEvetId=").append(mEventId).append(" properties=")
                .append(super.toString()).toString();
    }


    /**
     * 将UTArgs参数对象设置到 view 的tag 中
     */
    public static void setViewUtargsTag(View view, UTArgs utArgs) {
        // A null view is ignored. The object is stored under the resource id ut_tagkey, the same
        // key getViewUtArgsTag reads.
        if (view == null)
            return;
        view.setTag(R.string.ut_tagkey, utArgs);
    }

    /**
     * 从view 的tag 中获取 UTArgs 参数对象，结果不返回
     */
    public static void getViewUtArgsTag(View view) {
        // The result is dropped. When the tag is missing, a UTArgs is built and discarded and the
        // view is left unchanged.
        getViewUtArgsTag(view, null);
    }

    /**
     * 从view 的tag 中获取 UTArgs 参数对象
     *
     * @return 如果 view 的tag 中没有 UTArgs，则生成一个新的 UTArgs 参数对象
     */
    public static UTArgs getViewUtArgsTag(View view, Context context) {
        // A null view, a missing tag or a tag of another type each give a new UTArgs bound to
        // context. That object is not attached to the view, so changes to it are lost unless it is
        // passed to setViewUtargsTag.
        if (view == null)
            return new UTArgs(context);

        // Only an object stored under ut_tagkey is found; tags under other keys or the view's
        // plain tag are not read.
        Object utArgs = view.getTag(R.string.ut_tagkey);

        if (utArgs != null && (utArgs instanceof UTArgs)) {
            return (UTArgs) utArgs;
        }

        return new UTArgs(context);

    }

    protected String getBooleanValue(boolean boolVal) {
        // Gives the lowercase text "true" or "false", the same strings Boolean.toString returns.
        String stringVal = "false";
        if (boolVal)
            stringVal = "true";

        return stringVal;
    }
}
