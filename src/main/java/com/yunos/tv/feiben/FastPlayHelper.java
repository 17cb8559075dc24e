/*
 * Decides whether a program can start through the fast-play preload path, and otherwise hands it
 * to the ShuttlePreload history preload. Its switches and history limits are static fields filled
 * once by checkInit from compliance system properties and a private SharedPreferences flag;
 * isFastPlayClose, getLocalSwitch, getHisNum, getHisAllNum and playFast call checkInit before
 * reading them. playFast checks those switches, login state, screen mode and the presence of play
 * info, then passes the play info and a config map to MediaPreloadProxy. It then records the
 * program id, result code and outcome for the simple getters. getTsIdFromUri is a standalone
 * helper that extracts a segment name from a ts URL.
 */
package com.yunos.tv.feiben;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliott.shuttle.data.ShuttlePreload;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.UserConfig;
import com.yunos.tv.entity.Program;
import com.yunos.tv.manager.HistoryCacheDataManager;
import com.yunos.tv.player.proxy.MediaPreloadProxy;
import com.yunos.tv.player.utils.PlayTimeUtils;
import com.yunos.tv.playvideo.tools.MalvPreferenceUtils;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.utils.VideoTypeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FastPlayHelper {
    private static final String TAG = "FastPlayHelper";

    /**
     * Set by each playFast call: the play info's resultCode, or "info_null" when no play info was
     * passed.
     */
    private static String server_result_code = null;

    /**
     * Outcome of the latest playFast call; false until one has run.
     */
    private static boolean fast_play_state = false;

    private static String mProgramId = null;

    // 初始化标志位，fastPlay初始化时需要读缓存
    private static boolean HAS_INIT = false;

    // 云控开关
    private static boolean SERVER_SWITCH = true;

    // 本地开关
    private static boolean LOCAL_SWITCH = true;

    // 播放记录缓存距离现在 HIS_TIME_SEC 秒，历史可用
    private static long HIS_TIME_SEC = 3600l;

    // 播放记录条数小于 this.his_num 条，历史可用
    private static int HIS_NUM = 100;
    // 所有缓存条数，包括选集
    private static int HIS_ALL_NUM = 100;
    // 个人中心记录缓存播放，历史可用
    private static boolean HIS = true;
    // 测试开关
    private static boolean DEBUG_CLOSE = false;
    // 个人中心记录缓存播放，只启动beginplay 且m3u8可用，历史可用
    private static boolean HIS_M3U8 = true;
    // 个人中心记录缓存播放，只加载beginplay ts 且ts可用，历史可用
    private static boolean HIS_TS = true;
    // 默认关闭杜比音效
    private static boolean DEF_DOLBY_CLOSE = false;
    // 默认关闭4k
    private static boolean DEF_4K_CLOSE = false;
    /**
     * 版权区域中域内域外开关，默认不启用
     */
    private static boolean DRM_COPYRIGHT_CLOSE = false;
    /**
     * 国内国外开关，默认不启用
     */
    private static boolean DRM_CHINA_CLOSE = false;
    /**
     * 默认系统播放器开关，默认系统播放器
     */
    private static boolean SYSTEM_PLAYER_CLOSE = false;

    // 缓存数据
    private final static String FAST_PLAY_LOCAL_NAME = "fast_play_local_name";
    /**
     * The local switch is stored under this key in the app-private preferences file named above.
     */
    private final static String FAST_PLAY_LOCAL_KEY = "fast_play_local_key";

    /**
     * 是否关闭火星播放器
     * @return 返回true关闭，返回false启用
     */
    public static boolean isFastPlayClose() {
        // Closed when the server, local or debug switch disables fast play, or when the
        // small-screen check reports no playback.
        checkInit();
        if (!SERVER_SWITCH || !LOCAL_SWITCH || DEBUG_CLOSE || UserConfig.isUnFullScreenNotPlay(null)) {
            return true;
        }

        return false;
    }

    public static void checkInit() {
        // Double-checked: the test outside the lock skips locking once init is done, and the test
        // inside the lock stops a thread that waited on it from reading the properties again.
        if (HAS_INIT) {
            return;
        }

        synchronized (FastPlayHelper.class) {
            if (HAS_INIT) {
                return;
            }

            try {
                // Each flag is true only when its property reads "true" in any letter case; the
                // second argument is the default used when the property is unset.
                SERVER_SWITCH = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("is_fast_play_open",
                        "true"));
                HIS = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("fast_play_his", "true"));
                HIS_M3U8 = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("fast_play_his_m3u8",
                        "true"));
                HIS_TS = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("fast_play_his_ts",
                        "true"));
                SYSTEM_PLAYER_CLOSE = "true"
                        .equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("fast_play_system_close",
                                "false"));
                DEF_DOLBY_CLOSE = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties(
                        "fast_play_dolby_close", "false"));
                DEF_4K_CLOSE = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("fast_play_4k_close",
                        "false"));

                DRM_CHINA_CLOSE = "true".equalsIgnoreCase(SystemProUtils
                        .getComplianceSystemProperties("fast_play_drm_china_close", "false"));
                DRM_COPYRIGHT_CLOSE = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties(
                        "fast_play_drm_copyright_close", "false"));
                // Read from the plain system property and compared case-sensitively: only the
                // exact value "false" disables fast play, while unset or any other value leaves it
                // enabled.
                DEBUG_CLOSE = "false".equals(SystemProUtils.getSystemProperties("debug.fast.play"));

                // 本地开关,默认true
                try {
                    // If the application context or the preferences cannot be read, LOCAL_SWITCH
                    // keeps its current value, which is true by default.
                    LOCAL_SWITCH = BusinessConfig.getApplicationContext()
                            .getSharedPreferences(FAST_PLAY_LOCAL_NAME, Context.MODE_PRIVATE)
                            .getBoolean(FAST_PLAY_LOCAL_KEY, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An unset property gives the empty default and leaves the built-in value. A
                    // non-numeric value throws into the catch and also keeps it, so HIS_TIME_SEC
                    // stays 3600.
                    String time = SystemProUtils.getComplianceSystemProperties("fast_play_his_time_sec", "");
                    if (!TextUtils.isEmpty(time)) {
                        HIS_TIME_SEC = Long.parseLong(time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String num = SystemProUtils.getComplianceSystemProperties("fast_play_his_num", "");
                    if (!TextUtils.isEmpty(num)) {
                        HIS_NUM = Integer.parseInt(num);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String num = SystemProUtils.getComplianceSystemProperties("fast_play_his_all_num", "");
                    if (!TextUtils.isEmpty(num)) {
                        HIS_ALL_NUM = Integer.parseInt(num);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                Log.w(TAG, "checkInit fail!", ex);
            }

            // Set even after a failure, so a partly read configuration keeps its remaining
            // defaults and checkInit never retries.
            HAS_INIT = true;
        }
    }

    /**
     * 获取火星本地开关状态
     * @return 返回true启用，返回false关闭
     */
    public static boolean getLocalSwitch() {
        checkInit();
        return LOCAL_SWITCH;
    }

    public static void setLocalSwitch(boolean enable) {
        // Updates the in-memory flag and persists it; the stored value is what checkInit reads on
        // a later init.
        LOCAL_SWITCH = enable;

        BusinessConfig.getApplicationContext().getSharedPreferences(FAST_PLAY_LOCAL_NAME,
                Context.MODE_PRIVATE).edit().putBoolean(FAST_PLAY_LOCAL_KEY, enable).apply();
    }

    /**
     * 启动播放记录最多条数
     * @return 播放记录最多条数
     */
    public static int getHisNum() {
    	checkInit();
        return HIS_NUM;
    }

    /**
     * 发送历史数据时所有缓存数据最大条数
     */
    public static int getHisAllNum() {
    	checkInit();
        return HIS_ALL_NUM;
    }

    public static String getServerResultCode() {
        return server_result_code;
    }
    //测试获取fastplay状态
    public static boolean getFastPlayState(){
        return fast_play_state;
    }

    public static String getProgramId() {
        return mProgramId;
    }

    /**
     * 分析火星播放器的播放信息,判断是否可以支持火星播放器,支持的话则预加载启动
     */
    public static boolean playFast(String programId, String lastFileId, EM3u8 fakeM3u8,
            String cp, JSONObject channel, String putVid, final String key_BizType,
            final String key_extraId) {
        return playFast(programId, lastFileId, fakeM3u8, cp, channel, putVid, key_BizType,
                key_extraId, null);
    }

    /**
     * 分析火星播放器的播放信息,判断是否可以支持火星播放器,支持的话则预加载启动
     * @param programId 视频ID
     * @param fakeM3u8 播放信息
     */
    public static boolean playFast(String programId, String lastFileId, EM3u8 fakeM3u8,
            String cp, JSONObject channel, String putVid, final String key_BizType,
            final String key_extraId, Map<String,String> playInfoMap) {
        // Builds one log line for the request; the business keys and most play-info fields are
        // included only in debug builds.
        ShareStringBuilder msb = ShareStringBuilder.getStringBuilder();
        msb.append("fakeM3u8 programId:").append(programId).append(" uriVid:").append(lastFileId);
        if(BusinessConfig.DEBUG) {
            msb.append(" key_BizType:").append(key_BizType)
               .append(" key_extraId:").append(key_extraId);
        }
        msb.append(" playInfo=");
        if (null == fakeM3u8) {
            msb.append("null");
        } else {
            msb.append("m3u8:").append(fakeM3u8.m3u8Url);
            msb.append(",vid:").append(fakeM3u8.vid);
            if(BusinessConfig.DEBUG) {
                msb.append(",drmType:").append(fakeM3u8.drmType);
                msb.append(",firstTsUrl:").append(fakeM3u8.firstTsUrl);
                msb.append(",lastPlayTsUrl:").append(fakeM3u8.lastPlayTsUrl);
                msb.append(",openingTsUrl:").append(fakeM3u8.openingTsUrl);
                msb.append(",streamType:").append(fakeM3u8.streamType);
                msb.append(",resultCode:").append(fakeM3u8.resultCode);
                msb.append(",encryptRServer:").append(fakeM3u8.encryptRServer);
                msb.append(",r1:").append(fakeM3u8.r1);
                msb.append(",copyrightKey:").append(fakeM3u8.copyrightKey);
                msb.append(",showCategory:").append(fakeM3u8.showCategory);
                msb.append(",head:").append(fakeM3u8.head);
            }
        }
        Log.i(TAG, msb.toString());// 记录fast日志

        checkInit();

        // Resets timing and clears the proxy's fast-play state before deciding, so the state
        // logged on the fallback path reflects this call.
        PlayTimeUtils.reset();

        MediaPreloadProxy.getInstance().setFastPlayState(null);
        // 如果是小屏幕不启用
        boolean uFullScreenNotPlay = UserConfig.isUnFullScreenNotPlay(null);
        boolean canFastPlay = false;

        // 视频信息为null
        boolean playInfoNull = (null == fakeM3u8);
        // Login state is read once and reused both in the gate below and in the config map.
        boolean userLogin = LoginManager.instance().isLogin();
        if (BusinessConfig.DEBUG)
            Log.i(TAG, "fakeM3u8 SERVER_SWITCH:" + SERVER_SWITCH + " LOCAL_SWITCH:"
                    + LOCAL_SWITCH + " HIS_TIME_SEC:" + HIS_TIME_SEC + " HIS_NUM:"
                    + HIS_NUM + " HIS:" + HIS + " HIS_M3U8:" + HIS_M3U8
                    + " HIS_TS:" + HIS_TS + " SYSTEM_PLAYER_CLOSE:" + SYSTEM_PLAYER_CLOSE);
        // All of these must hold: debug, local and server switches on, full screen, play info
        // present, user logged in, and a non-empty program id. If any one fails, the call goes
        // straight to the fallback with canFastPlay false.
        if (!DEBUG_CLOSE && LOCAL_SWITCH && SERVER_SWITCH && !uFullScreenNotPlay && !playInfoNull
                && userLogin && !TextUtils.isEmpty(programId)) {
            String key = programId;
            // Flattens the play info into strings; non-string fields pass through String.valueOf.
            Map<String, String> map = new HashMap<String, String>();
            map.put("m3u8Url", fakeM3u8.m3u8Url);
            map.put("vid", fakeM3u8.vid);
            map.put("drmType", fakeM3u8.drmType);
            map.put("firstTsUrl", fakeM3u8.firstTsUrl);
            map.put("lastPlayTsUrl", fakeM3u8.lastPlayTsUrl);
            map.put("openingTsUrl", fakeM3u8.openingTsUrl);
            map.put("streamType", fakeM3u8.streamType);
            map.put("resultCode", fakeM3u8.resultCode);
            map.put("encryptRServer", fakeM3u8.encryptRServer);
            map.put("r1", fakeM3u8.r1);
            map.put("copyrightKey", fakeM3u8.copyrightKey);
            map.put("showCategory", String.valueOf(fakeM3u8.showCategory));
            map.put("head", String.valueOf(fakeM3u8.head));
            map.put("width", String.valueOf(fakeM3u8.width));
            map.put("height", String.valueOf(fakeM3u8.height));

            // 增加功能启用开关检测
            Map<String, Object> config = new HashMap<String, Object>();
            // 增加业务类型
            config.put("key_originalBizType", key_BizType);
            config.put("key_extraId", key_extraId);

            // The config carries the caller's business keys plus every switch and limit as
            // checkInit read them, with the login and small-screen results computed above, so the
            // proxy sees the same values this gate used.
            config.put("is_login", userLogin);
            config.put("small_window_close", uFullScreenNotPlay);
            config.put("SYSTEM_PLAYER_CLOSE", SYSTEM_PLAYER_CLOSE);
            config.put("SERVER_SWITCH", SERVER_SWITCH);
            config.put("LOCAL_SWITCH", LOCAL_SWITCH);
            config.put("HIS_NUM", HIS_NUM);
            config.put("HIS", HIS);
            config.put("HIS_M3U8", HIS_M3U8);
            config.put("HIS_TS", HIS_TS);
            config.put("DEBUG_CLOSE", DEBUG_CLOSE);
            config.put("DEF_DOLBY_CLOSE", DEF_DOLBY_CLOSE);
            config.put("DRM_CHINA_CLOSE", DRM_CHINA_CLOSE);
            config.put("DRM_COPYRIGHT_CLOSE", DRM_COPYRIGHT_CLOSE);
            config.put("DEF_4K_CLOSE", DEF_4K_CLOSE);
            config.put("HIS_TIME_SEC", HIS_TIME_SEC);
            // Head skipping is requested for every category except the one
            // VideoTypeUtils.isDianying recognizes.
            config.put("skipHead", !VideoTypeUtils.isDianying(fakeM3u8.showCategory));
            // A cached history entry adds the resume point, and its language vid wins over
            // lastFileId when it is non-empty. Without a cache entry these keys are absent.
            Program p = HistoryCacheDataManager.getInstance().getHisCacheProgram(programId);
            if (null != p) {
                config.put("hisVid", TextUtils.isEmpty(p.languageVid) ? p.lastFileId : p.languageVid);
                config.put("lastTsInfo", p.lastTsInfo);
                config.put("lastplayPosition", p.lastplayPosition);
            }
            config.put("savedHuazhiIndex", MalvPreferenceUtils.getSavedHuazhiIndex());
            config.put("small_window_4k_not_play",
                    UserConfig.is_4k_yingshidetail_small_window_not_play());
            // Any H.265 setting other than 0 counts as enabled.
            config.put("is_h265_play", BusinessConfig.getH265PlaySetting() == 0 ? false : true);

            // Fast play counts as started only when the proxy accepts the preload; a false return
            // leads to the fallback below.
            if (MediaPreloadProxy.getInstance().preloadFastPlay(key, lastFileId, channel, map,
                    config)) {
                canFastPlay = true;
            }
        }

        // Fallback: the play info's vid is written into the caller's channel JSONObject as
        // defaultVideoId, which changes that object. A JSONException there is only printed.
        if (!canFastPlay) {
            if (null != channel && null != fakeM3u8 && !TextUtils.isEmpty(fakeM3u8.vid)) {
                Log.i(TAG, "fakeM3u8 ShuttlePreload startPreloadHis putVid:" + fakeM3u8.vid);
                try {
                    channel.put("defaultVideoId", fakeM3u8.vid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every fallback, whether or not a channel or vid was available.
            ShuttlePreload.getInstance().startPreloadHis(BusinessConfig.getApplication(), cp,
                    channel, putVid);// 启动秒播引擎

            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "fakeM3u8 canFastPlay false! mFastPlayState:" +
                    MediaPreloadProxy.getInstance().getFastPlayState());

        } else {
            if (LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "fakeM3u8 canFastPlay true! programId:" + programId);
        }

        // Recorded on both paths of every call, for getProgramId, getServerResultCode and
        // getFastPlayState.
        mProgramId = programId;
        server_result_code = (null == fakeM3u8 ? "info_null" : fakeM3u8.resultCode);
        fast_play_state = canFastPlay;
        return canFastPlay;
    }

    public static String getTsIdFromUri(String tsUri) {
        try {
            if (TextUtils.isEmpty(tsUri))
                return null;
            String vs[] = tsUri.split("\\?");
            String t = vs[0].substring(vs[0].lastIndexOf("/") + 1);
            if (t.endsWith(".ts"))
                t = t.substring(0, t.length() - 3);
            return t;
        } catch (Exception ex) {
            Log.w(TAG, "getTsIdFromUri err tsUri:" + tsUri);
        }

        return null;
    }
}
