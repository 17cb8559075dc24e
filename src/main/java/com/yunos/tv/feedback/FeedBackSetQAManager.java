/*
 * Applies playback and network settings pushed from a server as JSON, on a background thread, to
 * BusinessConfig and the player proxy, and sends one UT event per applied setting.
 * setCheckServerCompliance stores the JSON in complainJson and posts DOWN_SERVER_COMPLIANCE to
 * InternalHandler, which runs on the "feedback" PlayerTrackThread looper. handleMessage then calls
 * setServerFeed, which reads each key through getProperty and strToInt and calls the matching
 * setter only when the number is in that setting's range. The handler exists only while isOpenFeed
 * holds and releaseHandler has not cleared it.
 */
package com.yunos.tv.feedback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.player.entity.PlayerType;
import com.yunos.tv.player.proxy.OTTPlayerProxy;
import com.yunos.tv.playvideo.def.HuaZhiType;
import com.yunos.tv.playvideo.manager.PlayerTrackThread;
import com.yunos.tv.playvideo.utils.MalvUtils;
import com.yunos.tv.ut.TBSInfo;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.yingshi.boutique.AppEnvConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackSetQAManager {
    public static final String TAG = "FeedBackSetQAManager";
    /**
     * The only message code InternalHandler acts on; it means "apply the JSON currently held in
     * complainJson".
     */
    private static final int DOWN_SERVER_COMPLIANCE = 1334;
    /**
     * Null when isOpenFeed was false at creation or after releaseHandler; setCheckServerCompliance
     * recreates it on demand.
     */
    private InternalHandler mHandler;

    public static String FEED_PAGE_ENTER_ONE = "feedback_enter_page_one";
    public static String FEED_QRCODE_SHOW = "feed_qrcode_show";// 生成二维码
    public static String FEED_XIAOMI_URL = "feed_url";

    /**
     * Keys of the server JSON; each is expected to map to an object whose "value" field holds the
     * setting as a decimal string.
     */
    private static String FEED_HUAZHI_SET = "feed_huazhi_set"; // 画质
    private static String FEED_FAST_PLAY_SET = "feed_fast_play_set"; // 秒开
    private static String FEED_H265_PLAY_SET = "feed_h265_play_set"; // 软解方式
    private static String FEED_VIDEO_FLOAT_SET = "feed_video_float_set"; // 播放窗口
    private static String FEED_SEEK_PLAY_IMAGE_SET = "feed_seek_play_image_set"; // 播放切面显示设置
    private static String FEED_NET_SPEED_SET = "feed_net_speed_set"; // 网速悬浮窗设置
    private static String FEED_NET_WORK_SET = "feed_net_work_set"; // Wi-fi参数缓存
    private static String FEED_SMALL_PLAY_SET = "feed_small_play_set"; // 边看边搜小窗口显示
    private static String FEED_PLAYER_SET = "feed_player_set"; // 播放器类别选择

    private static String CAN_COMPLIANCE = "is_can_compliance"; // 是否能合规
    /**
     * Looked up first as a system property and then as an Orange config key in
     * isCanFeedCompliance.
     */
    private static String CAN_FEED_COMPLIANCE = "is_can_feed_compliance";
    private static String CHECK_COMPLIANCE_TIME = "check_compliance_time";

    /**
     * Written on the caller's thread and read on the handler thread when the message runs, so the
     * handler applies whichever JSON was stored last.
     */
    private JSONObject complainJson = null;

    private FeedBackSetQAManager() {
        if (mHandler == null) {
            if (isOpenFeed()) {
                mHandler = new InternalHandler(PlayerTrackThread.getInstance("feedback").getLooper());
            }
        }
    }

    /**
     * Drops pending messages as well as the handler; a later setCheckServerCompliance call builds
     * a new one if feedback is still open.
     */
    public void releaseHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Holder idiom: the instance is created on first call to instance(), and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final FeedBackSetQAManager INSTANCE = new FeedBackSetQAManager();
    }

    public static FeedBackSetQAManager instance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Nothing is stored or posted unless compliance feedback is allowed and a handler exists; a
     * null or empty JSON is stored but no message is posted.
     */
    public void setCheckServerCompliance(JSONObject json) {
        boolean canFeedCompliance = isCanFeedCompliance();
        Log.d(TAG, "setCheckServerCompliance:" + canFeedCompliance);
        if (mHandler == null && isOpenFeed()) {
            mHandler = new InternalHandler(PlayerTrackThread.getInstance("feedback").getLooper());
        }

        if (canFeedCompliance && mHandler != null) {
            this.complainJson = json;
            if (this.complainJson != null && complainJson.length() > 0) {
                // Removing before sending keeps at most one pending message, so several quick
                // calls result in one apply of the latest JSON.
                mHandler.removeMessages(DOWN_SERVER_COMPLIANCE);
                mHandler.sendEmptyMessage(DOWN_SERVER_COMPLIANCE);
            }
        }
    }

    /**
     * Only logs; it does not store or apply anything.
     */
    public void setCheckServerCompliance() {
        Log.d(TAG, "setCheckServerCompliance0:");
    }

    /**
     * Each value is -1 when its key is missing or malformed, so that key's range check fails and
     * the setting is left untouched. Example: {"feed_fast_play_set":{"value":"0"}} gives
     * FAST_PLAY_VALUE 0, which calls setIsFastPlayOpen(true) and tbsExp("feed_fast_play_set", 0).
     */
    private void setServerFeed(JSONObject json) {
        if (json != null) {
            int HUA_ZHI_SET_VALUE = strToInt(getProperty(json, FEED_HUAZHI_SET)); // 画质
            int FAST_PLAY_VALUE = strToInt(getProperty(json, FEED_FAST_PLAY_SET)); // 秒开
            int H265_PLAY_VALUE = strToInt(getProperty(json, FEED_H265_PLAY_SET)); // 软解方式
            int NET_SPEED_VALUE = strToInt(getProperty(json, FEED_NET_SPEED_SET)); // 网速悬浮窗设置
            int NET_WORK_VALUE = strToInt(getProperty(json, FEED_NET_WORK_SET)); // Wi-fi参数缓存
            int PLAYER_SELECT_VALUE = strToInt(getProperty(json, FEED_PLAYER_SET)); // 播放器类别选择
            int SEEK_IMAGE_VALUE = strToInt(getProperty(json, FEED_SEEK_PLAY_IMAGE_SET)); // 播放切面显示设置
            int SMALL_PLAY_VALUE = strToInt(getProperty(json, FEED_SMALL_PLAY_SET)); // 边看边搜小窗口显示
            int VIDEO_FLOAT_VALUE = strToInt(getProperty(json, FEED_VIDEO_FLOAT_SET)); // 播放窗口

            // 画质的控制保存
            if (HUA_ZHI_SET_VALUE == 0 || HUA_ZHI_SET_VALUE == 1 || HUA_ZHI_SET_VALUE == 2 || HUA_ZHI_SET_VALUE == 3
                    || HUA_ZHI_SET_VALUE == 4 || HUA_ZHI_SET_VALUE == 5) {
                // Picture quality accepts 0–5 and is the one setting applied without a tbsExp
                // event.
                saveHuazhiIndex(HUA_ZHI_SET_VALUE);
            }

            // 秒开：0 打开，1 关闭
            if (FAST_PLAY_VALUE == 0 || FAST_PLAY_VALUE == 1) {
                // The mapping is inverted: 0 turns fast play on and 1 turns it off.
                setIsFastPlayOpen(FAST_PLAY_VALUE == 0);
                tbsExp(FEED_FAST_PLAY_SET, FAST_PLAY_VALUE);
            }

            // 软解方式
            if (H265_PLAY_VALUE == 0 || H265_PLAY_VALUE == 1) {
                setH265PlaySetting(H265_PLAY_VALUE);
                tbsExp(FEED_H265_PLAY_SET, H265_PLAY_VALUE);
            }

            // 网速悬浮窗设置
            if (NET_SPEED_VALUE == 0 || NET_SPEED_VALUE == 1) {
                setNetSpeedSetting(NET_SPEED_VALUE);
                tbsExp(FEED_NET_SPEED_SET, NET_SPEED_VALUE);
            }

            // Wi-fi参数缓存
            if (NET_WORK_VALUE == 0 || NET_WORK_VALUE == 1) {
                setNetWorkSetting(NET_WORK_VALUE);
                tbsExp(FEED_NET_WORK_SET, NET_WORK_VALUE);
            }

            // 播放器类别选择
            if (PLAYER_SELECT_VALUE == 0 || PLAYER_SELECT_VALUE == 1 || PLAYER_SELECT_VALUE == 2
                    || PLAYER_SELECT_VALUE == 3) {
                // Accepts 0–3; setDNAPlayerType maps these through coverPositionToPlayType.
                setDNAPlayerType(PLAYER_SELECT_VALUE);
                tbsExp(FEED_PLAYER_SET, PLAYER_SELECT_VALUE);
            }

            // 播放切面显示设置
            if (SEEK_IMAGE_VALUE == 0 || SEEK_IMAGE_VALUE == 1) {
                setSeekPlayImageSetting(SEEK_IMAGE_VALUE);
                tbsExp(FEED_SEEK_PLAY_IMAGE_SET, SEEK_IMAGE_VALUE);
            }

            // 边看边搜小窗口显示
            if (SMALL_PLAY_VALUE == 0 || SMALL_PLAY_VALUE == 1) {
                setSmallPlay(SMALL_PLAY_VALUE);
                tbsExp(FEED_SMALL_PLAY_SET, SMALL_PLAY_VALUE);
            }

            // 播放窗口
            if (VIDEO_FLOAT_VALUE == 0 || VIDEO_FLOAT_VALUE == 1) {
                setVideoFloatSetting(VIDEO_FLOAT_VALUE);
                tbsExp(FEED_VIDEO_FLOAT_SET, VIDEO_FLOAT_VALUE);
            }
        }
    }

    private class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {
                case DOWN_SERVER_COMPLIANCE:
                    Log.d(TAG, "DOWN_SERVER_COMPLIANCE:");
                    setServerFeed(complainJson);
                    break;

                }
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "handleMessage" + e.toString());
                }
            }
        }
    }

    // 非负且不为 10 的值才有效，否则返回 -1
    private int strToInt(String str_times) {
        int times = -1;
        try {
            int parsed = Integer.valueOf(str_times, 10);
            if (parsed >= 0 && parsed != 10) {
                times = parsed;
            }
        } catch (Exception e) {
            Log.e(TAG, "strToInt error");
        }
        if (BusinessConfig.DEBUG)
            Log.d(TAG, "strToInt:" + times);
        return times;
    }

    /**
     * Returns "" when the JSON is null, when the key is missing, or when the key's value is not an
     * object. Example: {"feed_huazhi_set":{"value":"2"}} gives "2", while {"feed_huazhi_set":"2"}
     * gives "".
     */
    private static String getProperty(JSONObject abilityJsonObject, String propertyName) {
        String value = "";
        if (null == abilityJsonObject) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getProperty: abilityJsonObject=null.");
            }
            return "";
        }
        try {
            JSONObject jsonObj = abilityJsonObject.optJSONObject(propertyName);
            value = (jsonObj != null) ? jsonObj.optString("value", "") : "";
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getProperty: propertyName=" + propertyName + ", value=" + value);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return value;
    }

    public void saveHuazhiIndex(int type) {
        Log.d(TAG, "saveHuazhiIndex=" + type);
        // Index 0 is stored as HuaZhiType.HUAZHI_AUTO's value; 1–5 are stored unchanged.
        MalvUtils.saveHuazhiIndex(type == 0 ? HuaZhiType.HUAZHI_AUTO.value() : type);
    }

    public void setDNAPlayerType(int type) {
        // 0：自动 1：系统播放器 2：私有播放器3：软解播放器
        PlayerType pt = coverPositionToPlayType(type);
        // A type outside 0–3 maps to null, and the player type is then left as it was.
        if (null != pt) {
            OTTPlayerProxy.getInstance().setPlayerType(pt);
            // BusinessConfig stores pt.getIndex(), the PlayerType's own index, not the position
            // number that was passed in.
            BusinessConfig.setDNAPlayerType(pt.getIndex());
            if (LogProviderProxy.isLoggable(Log.INFO)) {
                LogProviderProxy.i(TAG, "setDNAPlayerType:" + pt.getIndex());
            }
        }
    }

    // 窗口显示设置
    public void setVideoFloatSetting(int index) {
        BusinessConfig.setVideoFloatSetting(index);
    }

    // 播放切面显示设置
    public void setSeekPlayImageSetting(int index) {
        BusinessConfig.setSeekPlayImageSetting(index);
    }

    // 网速悬浮窗设置
    public void setNetSpeedSetting(int index) {
        BusinessConfig.setNetSpeedSetting(index);
    }

    // WI-FI缓存设置
    public void setNetWorkSetting(int index) {
        BusinessConfig.setNetWorkSetting(index);
    }

    // 小窗播放设置
    public void setSmallPlay(int index) {
        BusinessConfig.setSmallPlay(index);
    }

    // 软解列表方式
    public void setH265PlaySetting(int index) {
        BusinessConfig.setH265PlaySetting(index);
    }

    // 秒开具体设置
    public void setIsFastPlayOpen(boolean open) {
        BusinessConfig.setIsFastPlayOpen(open);
    }

    /**
     * Converts a position to a player type: 0 AUTO, 1 SYSTEM, 2 PRIVATE, 3 SOFT, and any other
     * value to null.
     */
    private PlayerType coverPositionToPlayType(int index) {
        if (index == 3) {
            return PlayerType.SOFT;
        } else if (index == 2) {
            return PlayerType.PRIVATE;
        } else if (index == 1) {
            return PlayerType.SYSTEM;
        } else if (index == 0) {
            return PlayerType.AUTO;
        }
        return null;
    }

    /**
     * Builds a map holding the setting key and its numeric value, fills a TBSInfo from that map,
     * and sends both through UtManager under "feed_type" / "feedBack"; any failure is printed and
     * swallowed.
     */
    protected void tbsExp(String exp_name, int content) {
        try {
            Log.d("FeedBackSetQAManager", "tbsExp:name==" + exp_name);
            Map<String, String> args = new HashMap<String, String>();
            args.put("content", String.valueOf(content));
            args.put("exp_name", exp_name);
            TBSInfo tbsInfo = new TBSInfo();
            TBSInfo.getUTFromMap(args, tbsInfo);
            UtManager.getInstance().utSend("feed_type", "feedBack", args, tbsInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否执行合规操作：系统属性与 Orange 配置均为空时才允许
     */
    private boolean isCanFeedCompliance() {
        boolean isCan = true;
        try {
            // The system property takes precedence, and Orange is consulted only when the property
            // is empty.
            String complainFeed = SystemProUtils.getComplianceSystemProperties(CAN_FEED_COMPLIANCE, "");

            if (TextUtils.isEmpty(complainFeed)) {
                complainFeed = OrangeConfig.getInstance().getOrangeConfValue(CAN_FEED_COMPLIANCE, "");
            }

            if (BusinessConfig.DEBUG)
                Log.d(TAG, "isCanCompliance()==" + complainFeed);
            if (!TextUtils.isEmpty(complainFeed)) {
                isCan = false;
            }
        } catch (Exception e) {
            // On any exception the check defaults to allowing the apply.
            isCan = true;
            e.printStackTrace();
        }
        return isCan;
    }

    /**
     * Outside lite mode this always returns true; in lite mode it needs a non-empty
     * "open_feedback_qa" system property.
     */
    private static boolean isOpenFeed() {
        if (AppEnvConfig.isLiteMode) {
            String result = SystemProUtils.getComplianceSystemProperties("open_feedback_qa");
            if (!TextUtils.isEmpty(result)) {
                Log.d(TAG, "isOpenFeed true");
                return true;
            }
            Log.d(TAG, "isOpenFeed false");
            return false;
        }
        Log.d(TAG, "isOpenFeed true");
        return true;
    }

}
