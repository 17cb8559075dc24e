/*
 * Serves as the process-wide static configuration hub: it holds the Application reference, channel
 * and device identifiers, debug flags and a set of persisted playback settings, and it answers
 * capability questions about the device and installed packages. Startup is expected to call init
 * first, which stores the Application, resolves pid, ttid and box type, and picks the screen
 * class. Then initSharedPrefs loads the persisted settings and applyPlayerRelatedSharePrefs pushes
 * the player-bound ones to OTTPlayerProxy. Many getters dereference the stored application
 * context, and several results are cached in static fields: system-info JSON, MAC addresses,
 * version code and name, media ability and signing fingerprint.
 */
package com.yunos.tv.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import anet.channel.AwcnConfig;
import anet.channel.util.ALog;

import anetwork.channel.config.NetworkConfigCenter;

import com.ta.utdid2.device.UTDevice;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.bean.AppKeyType;
import com.yunos.tv.bean.BusinessInitParam;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.common.listener.IAbilityAdapter;
import com.yunos.tv.common.utils.DebugConfig;
import com.yunos.tv.common.utils.MobileInfo;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dao.provider.YingshiProviderMetaData;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.feiben.FastPlayHelper;
import com.yunos.tv.listener.GoLiveProgramJudger;
import com.yunos.tv.listener.PlayGlobalSetter;
import com.yunos.tv.manager.TagPropertyManager;
import com.yunos.tv.player.log.SLog;
import com.yunos.tv.player.proxy.CloudConfigProxy;
import com.yunos.tv.player.proxy.OTTPlayerProxy;
import com.yunos.tv.sign.SignAuthMaps;
import com.yunos.tv.sign.SignUtils;
import com.yunos.tv.sign.YoukuSignAuthMaps;
import com.yunos.tv.utils.FontUtil;
import com.yunos.tv.utils.MiscUtils;
import com.yunos.tv.utils.PackageUtil;
import com.yunos.tv.utils.ResUtils;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.utils.SystemUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import mtopsdk.common.util.TBSdkLog;

import org.json.JSONObject;

public class BusinessConfig {
  private static final String TAG = "BusinessConfig";
  public static final String PROPERTY_FILE = "LauncherModeProperty";
  public static final String PROPERTY_MODE = "LauncherMode";
  public static final int GLOBAL_HULK_MAKE_URL_TIME_OUT = 10;
  public static final int GLOBAL_YK_AD_REQUEST_TIMEOUT = 10000;

  public static Object mLockForProvider = new Object();

  public static AtomicBoolean mIsRecoveryOk = new AtomicBoolean(false);

  public static final int IN_DENSITY = 240;
  public static final int IN_TARGET_DENSITY = 160;
  public static Context mAppContext;
  public static Application mApplication;
  public static IAbilityAdapter abilityAdapter;
  public static PlayGlobalSetter mPlayGlobalSetter;
  public static GoLiveProgramJudger mGoLiveManager;
  public static final String HTTP_PARAMS_ENCODING = "UTF-8";
  public static final String ALICDN_DOMAIN_GALITV = "galitv.alicdn.com";
  public static final String ALICDN_DOMAIN_AECPM = "aecpm.alicdn.com";
  public static final String ALICDN_DOMAIN_CNVMC = "cn-vmc-images.alicdn.com";
  public static final String TAOBAOCDN_DOMAIN = "taobaocdn.com";

  /**
   * Starts from the system debug switch and can later be forced on by openDebug; it gates initEnv,
   * extra logging and the debug-property overrides in getDolbyStreamType and isVLoadAnimOpen.
   */
  public static boolean DEBUG = SystemUtil.getDebug();
  public static boolean DEBUG_UT = false;
  public static boolean DEBUG_NETWORK = false;
  public static boolean DEBUG_TSPROXY = false;

  public static final String LAUNCHER_PACKAGE = "com.yunos.tv.homeshell";
  private static final String RESTRICT_PRE_ADS_COUNT_ADO_PACKAGE_NAME = "com.yunos.adoplayer.service";
  private static final int RESTRICT_PRE_ADS_COUNT_ADO_VERSION_CODE = 2100208000;

  public static final int SERVER_TYPE_ONLINE = 0;
  public static final int SERVER_TYPE_PREPARE = 1;
  public static final int SERVER_TYPE_TEST = 2;
  /**
   * Defaults to online; initEnv may replace it from a debug property, and any positive property
   * value is copied as-is, so values outside the three constants are accepted.
   */
  public static int SERVER_TYPE = SERVER_TYPE_ONLINE;

  public static String API_VERSION_1 = "1.0";
  public static String API_VERSION_2 = "2.0";
  public static String API_ORDER_VERSION = "2.0";
  public static String API_DEVICEID_VERSION = "4.0";
  public static String API_VERSION_9 = "9.0";
  public static String IMEI = "D1C91C6EA9E79D50F209D8DCB1359D81";
  public static String IMSI = "D1C91C6EA9E79D50F209D8DCB1359D81";
  public static String TTID = "123@tvhomeshell_yunos_1.0.0";
  public static String APP_KEY_TOKEN = "YOUR_APP_KEY_TOKEN";
  public static boolean isPreLoadVideoConfig = true;
  private static AppKeyType boxType = AppKeyType.MAGIC;

  public static boolean IsHunan = false;
  private static boolean is4KVideoChargeSwitchOpen = true;
  private static final String OTT_TTID = "10008171";
  private static final String DVB_TTID = "10008172";
  private static final String MAGICBOX_PID = "YOUR_PID";
  private static final String MAGICBOX_TTID = "10004277";
  private static final String Haier_Virtual_PID = "YOUR_VIRTUAL_PID";
  private static final String MAGICBOX_H5_TTID = "10008173";
  public static final String TITAN_PID = "10004396";

  public static boolean isTvtaobaoDialog = true;
  public static boolean isSupportGoLive = false;
  public static boolean TestMango = false;

  public static boolean danmakuSwitchOpen = true;

  /**
   * Five hours in milliseconds (5 × 60 × 60 × 1000 = 18,000,000); initEnv can replace it with a
   * minute count taken from a debug property.
   */
  public static long LongTimePlayDuration = 5 * 60 * 60 * 1000L;

  public static boolean isYoukuDebug = false;
  public static boolean isYoukuTestHost = false;
  public static boolean isHuasuAdTestHost = false;
  public static int yku_vercode = 1807000;
  public static int YINGSHIV5_SERVER_TYPE = SERVER_TYPE_ONLINE;
  public static boolean is1080P = true;

  /**
   * These defaults hold only until initBoxType runs; afterwards ykPid and ykTtid carry the init
   * parameter values or these same defaults, and ykTtid drives setBoxType, isH5Yingshi and
   * getChannelId.
   */
  public static String ykPid = MAGICBOX_PID;
  public static String ykTtid = MAGICBOX_TTID;

  /**
   * Guards init so its body runs at most once per process; it is set only after pid, ttid, box
   * type and screen class have been resolved.
   */
  private static boolean isBusinessConfigInited = false;

  public static final String ADPREV_KEY_ADF = "ADF";
  public static final String ADPREV_KEY_ADI = "ADI";
  public static final String ADPREV_KEY_ADM = "ADM";
  public static final String ADPREV_KEY_ADP = "ADP";
  public static boolean IsAdPreview = true;
  /**
   * Maps an ad preview id to the value supplied with it; entries stay until clearAdPreviewId
   * removes them, and a lookup of an unknown id returns null.
   */
  private static HashMap<String, String> mAdPreviewIdMap = new HashMap<String, String>();

  public static boolean isHomeRequest = true;
  public static boolean isDetailRequest = true;
  public static boolean isDetailExtra = true;
  public static boolean isSSLFail = false;
  public static boolean isUpgradable = false;

  public static boolean isShortMode = false;
  public static String Suspension_window_share_name = "window_sus_name";
  public static String Suspension_window_share_key = "window_sus_key";
  public static String Suspension_seek_share_name = "seek_image_name";
  public static String Suspension_seek_share_key = "seek_image_key";
  public static String Net_speed_share_name = "net_speed_name";
  public static String Net_speed_share_key = "net_speed_key";
  public static String Net_work_share_name = "net_work_name";
  public static String Net_work_share_key = "net_work_key";
  public static String small_play_share_name = "small_play_name";
  public static String small_play_share_key = "small_play_key";
  public static String alert_small_play_share_name = "alert_small_play_name";
  public static String alert_small_play_share_key = "alert_small_play_key";
  public static String h265_play_share_name = "h265_play_name";
  public static String h265_play_share_key = "h265_play_key";
  public static boolean stIsEnableMultiScreen = true;

  public static String play_4k_share_name = "4k_play_name";
  public static String play_4k_share_key = "4k_play_key";

  public static final int VIDEO_FLOAT_AUTO = 0;
  public static final int VIDEO_FLOAT_DISABLE = 1;
  public static final int VIDEO_SEEK_PLAYIMAGE_AUTO = 0;
  public static final int VIDEO_SEEK_PLAYIMAGE_FLOAT_DISABLE = 1;

  public static final int VIDEO_NETSPEED_AUTO = 0;
  public static final int VIDEO_NETSPEED_DISABLE = 1;
  public static final int VIDEO_NETWORK_AUTO = 0;
  public static final int VIDEO_NETWORK_DISABLE = 1;

  public static final int SMALL_PLAY_AUTO = 0;
  public static final int SMALL_PLAY_CLOSE = 1;
  public static final int SMALL_PLAY_OPEN = 2;
  public static final int PLAY_4k_AUTO = 0;
  public static final int PLAY_4k_OPEN = 1;

  /**
   * In-memory copy of the persisted media-ability string; null means prefs have not been read yet,
   * while an empty string means they were read and held nothing.
   */
  private static String mSpAbility = null;

  /**
   * Zero marks a version code that has not been computed yet; getVersionCode fills it on the first
   * successful lookup and returns it unchanged afterwards.
   */
  public static int VERSION_CODE = 0;

  public static final String SETTING_SHARED_PREFERENCES = "YingshiSetting";
  public static final String SETTING_PLAYER = "YingshiPlayer";

  private static final String SP_KEY_DEVICE_MEDIA = "device_media";

  /**
   * Both id and value must be non-empty, otherwise the call is ignored; a repeated id overwrites
   * the earlier value.
   */
  public static void addAdPreviewId(String id, String ip) {
    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(ip)) {
      mAdPreviewIdMap.put(id, ip);
    }
  }

  public static String getAdPreviewId(String id) {
    return mAdPreviewIdMap.get(id);
  }

  public static void clearAdPreviewId(String id) {
    mAdPreviewIdMap.remove(id);
  }

  public static Context getApplicationContext() {
    return mAppContext;
  }

  public static Application getApplication() {
    return mApplication;
  }

  /**
   * Passing null clears both the Application and the derived context, after which
   * context-dependent getters lose their data source.
   */
  public static void setApplication(Application application) {
    mApplication = application;
    mAppContext = (application == null ? null : application.getApplicationContext());
  }

  public static void setAbilityAdapter(IAbilityAdapter adapter) {
    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, "setAbilityAdapter abilityAdapter=" + adapter);
    }
    abilityAdapter = adapter;
  }

  /**
   * Does not read the abilityAdapter field set by setAbilityAdapter; each call asks OTTPlayerProxy
   * for the adapter tied to the current Application, and the result may be null.
   */
  public static IAbilityAdapter getAbilityAdapter() {
    return OTTPlayerProxy.getInstance().getAbilityAdapter(getApplication());
  }

  /**
   * A no-op until setPlayGlobalSetter has supplied a setter.
   */
  public static void setPlayGlobalFrost(Boolean isFrost) {
    if (mPlayGlobalSetter != null) {
      mPlayGlobalSetter.setIsFrost(isFrost);
    }
  }

  public static void setPlayGlobalSetter(PlayGlobalSetter setter) {
    if (mPlayGlobalSetter != setter) {
      mPlayGlobalSetter = setter;
    }
  }

  /**
   * Returns false whenever no judger has been registered through setGoLiveManager.
   */
  public static boolean isGoliveProgram(ProgramRBO programRBO) {
    if (mGoLiveManager != null) {
      return mGoLiveManager.isGoliveProgram(programRBO);
    }
    return false;
  }

  public static void setGoLiveManager(GoLiveProgramJudger goLiveManager) {
    if (mGoLiveManager != goLiveManager) {
      mGoLiveManager = goLiveManager;
    }
  }

  /**
   * Acts only when DEBUG is true. Each override reads an integer system property with default 0,
   * and only positive values replace the server types or the play duration.
   */
  public static void initEnv() {
    if (DEBUG) {
      int libInt = SystemUtil.getInt("debug.yingshi.home_server_type", 0);
      if (libInt > 0) {
        YINGSHIV5_SERVER_TYPE = libInt;
      }
      libInt = SystemUtil.getInt("debug.yingshi.server_type", 0);
      if (libInt > 0) {
        SERVER_TYPE = libInt;
      }
      // The property is in minutes: a value of 30 becomes 30 × 60 × 1000 = 1,800,000 ms, and the
      // time > 0 check keeps a non-positive product from being stored.
      libInt = SystemUtil.getInt("debug.yingshi.long_time", 0);
      if (libInt > 0) {
        long time = libInt * 60 * 1000L;
        if (time > 0) {
          LongTimePlayDuration = time;
        }
      }

      // Unlike the overrides above, these three log flags are reset to false when their property
      // is 0 or absent, so each call reflects the current properties.
      libInt = SystemUtil.getInt("debug.log.net", 0);
      if (libInt > 0) {
        DEBUG_NETWORK = true;
      } else {
        DEBUG_NETWORK = false;
      }
      libInt = SystemUtil.getInt("debug.log.ut", 0);
      if (libInt > 0) {
        DEBUG_UT = true;
      } else {
        DEBUG_UT = false;
      }

      libInt = SystemUtil.getInt("debug.log.ts", 0);
      if (libInt > 0) {
        DEBUG_TSPROXY = true;
      } else {
        DEBUG_TSPROXY = false;
      }

    }
  }

  @Deprecated
  public static void init(Application application) {
    init(application, null);
  }

  /**
   * The Application must be non-null here, because getSWValue dereferences the stored application
   * context. setApplication has to run before initBoxType and getSWValue since both read it, and
   * initBoxType must finish before anything reads ykPid, ykTtid or the box type. Calls after the
   * first completed one do nothing.
   */
  public static void init(Application application, BusinessInitParam param) {
    if (!isBusinessConfigInited) {
    setApplication(application);
    initBoxType(param);


    BusinessMtopConst.initAppKey();
    // Screen class: a display height under 1080 pixels yields sw720, which marks the device as not
    // 1080p.
    if (getSWValue().equals("sw720")) {
      is1080P = false;
    } else {
      is1080P = true;
    }

    // Devices below device level 2 start with the danmaku switch off.
    if (BusinessConfig.isPerformanceMode()) {
        danmakuSwitchOpen = false;
    }
      isBusinessConfigInited = true;
    // Once the init flag is set, change notifications go out for the history and favorite list
    // URIs, so registered observers receive them even though no row changed here.
    if (mApplication != null
        && mApplication.getContentResolver() != null) {
        mApplication.getContentResolver().notifyChange(
        YingshiProviderMetaData.CONTENT_URI_HISTORY_LIST,
        null);
        mApplication.getContentResolver().notifyChange(
        YingshiProviderMetaData.CONTENT_URI_FAVOR_LIST,
        null);
    }
    }
  }

  /**
   * Loads every persisted user setting into its static field. Network, small-play and 4K settings
   * are also applied to their libraries right away, while net speed and H.265 are only loaded here
   * and reach the player later through applyPlayerRelatedSharePrefs. It needs the application
   * context, so it belongs after init.
   */
  public static void initSharedPrefs() {
    LogEx.i(TAG, "hit, initSharedPrefs");

    initPref();
    initSeekPref();

    initNetSpeedPref();

    initNetWorkPref();

    initSmallPlayPref();

    initH265PlayPref();
    FastPlayHelper.checkInit();
    init4kPlayPref();
  }

  /**
   * Pushes the net speed and H.265 values loaded by initSharedPrefs into OTTPlayerProxy; if called
   * before initSharedPrefs, it applies the field defaults, which are both 0.
   */
  public static void applyPlayerRelatedSharePrefs() {
    LogEx.i(TAG, "hit, applyPlayerRelatedSharePrefs");
    applyNetSpeedPref();
    applyH265PlayPref();
  }

  /**
   * A null param, or an empty pid or ttid inside it, falls back to the built-in default, decided
   * separately for each of the two values.
   */
  private static void initBoxType(BusinessInitParam param) {

    if (param == null || TextUtils.isEmpty(param.getPid()))
      ykPid = MAGICBOX_PID;
    else
      ykPid = param.getPid();

    if (param == null || TextUtils.isEmpty(param.getTtid()))
      ykTtid = MAGICBOX_TTID;
    else
      ykTtid = param.getTtid();

    if (LogProviderProxy.isLoggable(Log.INFO)) {
      LogProviderProxy.i(TAG, "BusinessConfig init ykPid=" + ykPid + ",ykTtid=" + ykTtid);
    }
    // The box type is derived from the ykTtid just assigned, so this call must follow the ttid
    // assignment; DVB and OTT boxes also switch UserConfig.player_type to 1.
    setBoxType(BusinessConfig.getApplication());
    if (boxType == AppKeyType.DVB || boxType == AppKeyType.OTT) {
      UserConfig.player_type = 1;
    }
  }

  /**
   * Resolution order: the adapter's live ability string (persisted when it changed), then the
   * string cached in prefs, then a fresh computation by checkMediaAbility. The computed result is
   * not stored, so with no adapter and nothing cached it is recomputed on every call.
   */
  public static String getAppMediaAbility() {
    if (getAbilityAdapter() != null) {
      String ability = getAbilityAdapter().getAbility();
      saveSpMediaAbility(ability);
      return ability;
    }

    if (LogProviderProxy.isLoggable(Log.WARN))
      LogProviderProxy.w(TAG, "getAppMediaAbility abilityAdapter is null.");

    String ability = getSpMediaAbility();
    return TextUtils.isEmpty(ability) ? checkMediaAbility() : ability;
  }

  /**
   * Builds a comma-separated capability list starting from the system media parameters, and each
   * addition is prefixed with a comma, so an empty starting string gives a leading comma. Example:
   * system media "h264,h265", DRM type 2, cloud 4K on, no VR and no dolby type gives
   * "h264,h265,drm_type_2,h265_4k2k".
   */
  private static String checkMediaAbility() {
    String mediaAbility = "";

    String systemMedia = SystemProUtils.getMediaParams();

    boolean needPan = false;
    boolean need4K = false;
    boolean needVRNormal = false;

    String pansize4k = SystemProUtils.getAliPlayerMediaParams();

    // DRM types 0 and 1 add nothing; any other positive type is appended as drm_type_N.
    int supportDrmType = OTTPlayerProxy.getInstance().getSupportDrmType();
    if (supportDrmType > 0 && supportDrmType != 1) {
        systemMedia = systemMedia + ",drm_type_" + supportDrmType;
    }

    need4K = CloudConfigProxy.getInstance().isNeed4K();
    mediaAbility = systemMedia;
    // With 4K off in cloud config, the whole string is lower-cased before the h265_4k2k token is
    // removed, so every other entry also comes back in lower case.
    if (!need4K) {
      if (!TextUtils.isEmpty(mediaAbility) && mediaAbility.toLowerCase().contains("h265_4k2k")) {
        mediaAbility = mediaAbility.toLowerCase().replace("h265_4k2k", "");
      }
    } else {
      if (TextUtils.isEmpty(mediaAbility) || !mediaAbility.contains("h265_4k2k")) {
          mediaAbility = mediaAbility + ",h265_4k2k";
      }
    }

    // One device model string counts as VR-capable without checking the player parameters, and a
    // match turns on both panorama flags.
    boolean localVR = isLocalVR();

    // The player media parameters are matched as raw text against a fixed fragment, so any change
    // in their formatting or spacing stops the match.
    needPan = pansize4k.contains("\"vr_cublic\":\"enable:1") || localVR;

    needVRNormal = pansize4k.contains("\"vr_normal\":\"enable:1") || localVR;

    if (needPan) {
      if (TextUtils.isEmpty(mediaAbility) || !mediaAbility.contains("pan_cubic")) {
        mediaAbility = mediaAbility + ",pan_cubic,pansize_4k";
      }
    }

    if (needVRNormal) {
      if (TextUtils.isEmpty(mediaAbility) || !mediaAbility.contains("pan_normal")) {
        mediaAbility = mediaAbility + ",pan_cubic,pan_normal";
      }
    }

    // Any non-empty dolby stream type, whatever its value, adds the dolby_v token.
    String dolby = getDolbyStreamType();
    if (!TextUtils.isEmpty(dolby)) {
      if (TextUtils.isEmpty(mediaAbility) || !mediaAbility.contains("dolby_v")) {
          mediaAbility = mediaAbility + ",dolby_v";
      }
    }

    return mediaAbility;
  }

  private static boolean isLocalVR() {
    String ret = SystemProUtils.getDeviceModel();
    if ("MagicBox_M16S".equalsIgnoreCase(ret)) {
      return true;
    }
    return false;
  }

  /**
   * Starts from the cloud property. "disable_dolby" yields an empty result; otherwise a fixed
   * stream type is chosen when the system media parameters mention dolby, and in any other case
   * the cloud value is returned unchanged. An empty cloud value stays empty.
   */
  private static String getDolbyStreamType() {
    String typeInCloud = SystemProUtils.getComplianceSystemProperties("ottsdk_dolby_stream_type", "");
    String ret = typeInCloud;
    if (!TextUtils.isEmpty(typeInCloud)) {
      if (typeInCloud.equalsIgnoreCase("disable_dolby")) {
        ret = "";
        if (DEBUG) {
          SLog.d(TAG, "getDolbyStreamType disable_dolby ");
        }
      } else {
        String systemMedia = SystemProUtils.getMediaParams();
        if (!TextUtils.isEmpty(systemMedia) && systemMedia.contains("dolby")) {
          ret = "mp4hd3v2sdr_dolby";
          if (DEBUG) {
            SLog.d(TAG, "getDolbyStreamType yunos has dolby " + systemMedia);
          }
        }
      }
    }

    if (DEBUG) {
      // The log line pairs the cloud-derived value with the debug property so both are visible
      // before the replacement below.
      ShareStringBuilder allInfo = ShareStringBuilder.getStringBuilder();
      allInfo.append("cloud dolby stream type: ");
      allInfo.append(ret);
      String debugValue = SystemProUtils.getSystemProperties("debug.ottsdk.dolby_stream_type");
      allInfo.append(" debug value: ").append(debugValue);
      // in debug builds the debug property decides the stream type
      ret = debugValue;
      String all = allInfo.toString();
      if (SLog.isEnable()) {
        SLog.d(TAG, all);
      }
    }

    return ret;
  }

  /**
   * Skips the write when the new string matches the cached one, ignoring case. The cache field is
   * updated before the write, so a failed write still changes what getSpMediaAbility returns in
   * this process. The value is stored in the prefs file named after the package, under
   * device_media.
   */
  private static void saveSpMediaAbility(String abilityStr) {
    if (!TextUtils.isEmpty(mSpAbility) && mSpAbility.equalsIgnoreCase(abilityStr))
      return;

    mSpAbility = abilityStr;
    try {
      SharedPreferences sp = getApplicationContext().getSharedPreferences(getPackageName(),
          Context.MODE_PRIVATE);
      sp.edit().putString(SP_KEY_DEVICE_MEDIA, mSpAbility).apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads prefs only while the cache is null, so after one read even an empty string sticks. If
   * the read throws, the cache stays null and the next call retries.
   */
  private static String getSpMediaAbility() {
    if (mSpAbility == null) {
      try {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(getPackageName(),
            Context.MODE_PRIVATE);
        mSpAbility = sp.getString(SP_KEY_DEVICE_MEDIA, "");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return mSpAbility;
  }

  public static boolean is4KVideoChargeSwitchOpen() {
    return is4KVideoChargeSwitchOpen;
  }

  /**
   * True only when the preload config flag is on, the player type is 2 and a specific cache
   * package is installed; initBoxType sets player type 1 on DVB and OTT boxes, which rules preload
   * out there.
   */
  public static boolean isPreLoadVideo() {
    return isPreLoadVideoConfig && UserConfig.player_type == 2 && hasAdoCache();
  }

  private static boolean hasAdoCache() {
    final String packageName = "com.yunos.tv.adocache";
    PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName);

    return (packageinfo != null);
  }

  /**
   * Compares ykTtid case-insensitively with the H5 channel constant, so the answer depends on
   * initBoxType having run.
   */
  public static boolean isH5Yingshi() {
    if (MAGICBOX_H5_TTID.equalsIgnoreCase(ykTtid)) {
      return true;
    }
    return false;
  }

  /**
   * Caches the result in VERSION_CODE after the first non-zero value. It prefers the code derived
   * from the version name and falls back to the package manager's versionCode; the context
   * argument is used only for that fallback, with null replaced by the application context. If
   * both lookups fail the result is 0, and the next call tries again.
   */
  public static int getVersionCode(Context context) {
    if (VERSION_CODE != 0) {
      return VERSION_CODE;
    } else {
      if (context == null) {
        context = getApplicationContext();
      }
      int tempCode = getVersionCodeFromVersionName();
      if (LogProviderProxy.isLoggable(Log.DEBUG)) {
        LogProviderProxy.d(TAG, "getVersionCode getVersionCodeFromVersionName=" + tempCode);
      }
      if (tempCode > 0) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
          LogProviderProxy.d(TAG, "getVersionCode getVersionCodeFromVersionName true.");
        }
        VERSION_CODE = tempCode;
        return VERSION_CODE;
      }

      PackageInfo pi = PackageUtil.getPackageInfo(context.getPackageName(), 0);
      if (pi != null) {
        VERSION_CODE = pi.versionCode;
      }
    }
    return VERSION_CODE;
  }

  private static int getVersionCodeFromVersionName() {
    int iVer = -1;
    String[] vers = null;

    String verName = getVersionName();
    try {
      if (!TextUtils.isEmpty(verName)) {
        vers = verName.split("\\.");
        int splitLen = vers.length;

        if (splitLen != 4) {
          return iVer;
        }

        ShareStringBuilder versionDigits = ShareStringBuilder.getStringBuilder();
        versionDigits.append("212");
        for (int i = 0; i < splitLen; i++) {
          String itemStr = vers[i];
          if (TextUtils.isEmpty(itemStr) || !TextUtils.isDigitsOnly(itemStr)) {
            return iVer;
          }

          int item = Integer.parseInt(itemStr);
          if (item > 99 || item < 0) {
            return iVer;
          }

          if (i == 2 && item > 9) {
            return iVer;
          }

          // Parts other than the third get a leading zero below 10, so 6 becomes 06; the two
          // remaining branches both append the number as it is.
          if (i != 2 && item < 10) {
            versionDigits.append("0").append(item);
          } else if (i != 2) {
              versionDigits.append(item);
          } else {
              versionDigits.append(item);
          }
        }

        iVer = Integer.parseInt(versionDigits.toString());
      }
    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.WARN)) {
        LogProviderProxy.w(TAG, "getVersionCodeFromVersionName exception=", e);
      }
    }

    return iVer;
  }

  /**
   * Lock and cache for the shared system-info object built by getSystemInfo(boolean); once built,
   * the same JSONObject instance is returned to every caller.
   */
  private static final Object systemInfoLock = new Object();
  static JSONObject stSysInfoObj = null;
  /**
   * Network interface names passed to getMacAddress for the wireless and wired addresses.
   */
  public static String walnmac = "wlan0";
  public static String ethmac = "eth0";

  /**
   * The static fields are built once under double-checked locking, and the request-dependent
   * fields (uuid, device_media, stoken, ytid and the tag properties) are rewritten on every call.
   * All callers receive and mutate the same JSONObject instance. If the first build throws, the
   * exception is swallowed, null is returned, and a later call builds again.
   */
  public static JSONObject getSystemInfo(boolean stoken) {
    try {

      Context context = getApplicationContext();

      String uuid = getUUID();
      if (stSysInfoObj == null) {
        synchronized (systemInfoLock) {
          if (stSysInfoObj == null) {
            JSONObject sysInfo = new JSONObject();

            String deviceSN = StringUtils.getSubStr(uuid, 32, false);

            String packageName = getPackageName();
            sysInfo.put("app_package", packageName);
            sysInfo.put("package_name", packageName);
            sysInfo.put("ykPid", getPid());
            sysInfo.put("device_model", SystemProUtils.getDeviceName());
            sysInfo.put("device_system_version", SystemProUtils.getSystemVersion());
            sysInfo.put("device_sn", deviceSN);
            sysInfo.put("device_firmware_version", android.os.Build.VERSION.RELEASE);
            sysInfo.put("firmware", android.os.Build.VERSION.RELEASE);
            sysInfo.put("charge_type", "2,3,5,7");
            sysInfo.put("sw", getSWValue());
            int versionCode = getVersionCode(context);
            sysInfo.put("version_code", versionCode);
            sysInfo.put("yingshi_version", versionCode);
            sysInfo.put("ccode", SystemProUtils.getCCode());

            // The package name itself is also used as a key, with the version code as its value.
            sysInfo.put(packageName, versionCode);
            sysInfo.put("mac", getMacAddress(walnmac));
            sysInfo.put("ethmac", getMacAddress(ethmac));
            sysInfo.put("from", "0,7,9");
            sysInfo.put("license", SystemProUtils.getLicense());
            sysInfo.put("bcp", SystemProUtils.getLicense());
            // TestMango overwrites both license and bcp with "8" after the real license was
            // written.
            if (BusinessConfig.TestMango) {
              sysInfo.put("bcp", "8");
              sysInfo.put("license", "8");
            }

            if (BusinessConfig.IsHunan) {
              sysInfo.put("card_no", SystemProUtils.getCAId());
            }
            sysInfo.put("v_model", getDesktopMode());
            sysInfo.put("chip", SystemProUtils.getChip());
            // publish only the fully built object to other threads
            stSysInfoObj = sysInfo;
          }
        }
      }

      stSysInfoObj.put("uuid", uuid);
      {
        stSysInfoObj.put("device_media", getAppMediaAbility());
      }
      // Passing false writes an empty stoken instead of leaving a previous caller's token in the
      // shared object.
      if (stoken)
        stSysInfoObj.put("stoken", LoginManager.instance().getStoken());
      else
        stSysInfoObj.put("stoken", "");

      stSysInfoObj.put("ytid", LoginManager.instance().getYoukuID());

      TagPropertyManager.fillObject(stSysInfoObj);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return stSysInfoObj;
  }

    /**
     * Returns null when SecurityGuardManager has no instance or when the call throws.
     */
    public static String getWua(String key, String hex) {
        String result = null;
        try {
            if (SecurityGuardManager.getInstance(BusinessConfig.getApplicationContext()) != null) {
                result = SecurityGuardManager.getInstance(BusinessConfig.getApplicationContext()).getSecurityBodyComp().getSecurityBodyData(key, hex);
                if (LogProviderProxy.isLoggable(Log.DEBUG))
                    LogProviderProxy.d(TAG, "getWua: " + result);
            } else {
                if (LogProviderProxy.isLoggable(Log.WARN))
                    LogProviderProxy.w(TAG, "getWua failed, SecurityGuardManager not inited");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks availability through SecurityGuardManager but reads the token from DeviceSecuritySDK;
     * returns null when unavailable or on error.
     */
    public static String getUmid() {
        String result = null;
        try {
            if (SecurityGuardManager.getInstance(BusinessConfig.getApplicationContext()) != null) {
                result = DeviceSecuritySDK.getInstance(BusinessConfig.getApplicationContext()).getSecurityToken();
                if (LogProviderProxy.isLoggable(Log.DEBUG))
                    LogProviderProxy.d(TAG, "getUmidSync: " + result);
            } else {
                if (LogProviderProxy.isLoggable(Log.WARN))
                    LogProviderProxy.w(TAG, "getUmidSync failed, SecurityGuardManager not inited");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getUUID() {
        return SystemProUtils.getUUID();
    }

    /**
     * Fills the caller's object on every call with no caching, unlike getSystemInfo(boolean). It
     * also adds layout_version and a from list built from system contents. stoken is written only
     * when requested, so an earlier value in obj survives when stoken is false.
     */
    public static void getSystemInfo(JSONObject obj, boolean stoken) {
        if (obj == null) {
            return;
        }
        try {

            Context context = getApplicationContext();

            String uuid = getUUID();
            String deviceSN = StringUtils.getSubStr(uuid, 32, false);

            String packageName = getPackageName();
            obj.put("app_package", packageName);
            obj.put("package_name", packageName);
            obj.put("ykPid", getPid());
            obj.put("uuid", uuid);
            obj.put("device_model", SystemProUtils.getDeviceName());
            obj.put("device_system_version", SystemProUtils.getSystemVersion());
            obj.put("device_sn", deviceSN);
            obj.put("device_firmware_version", android.os.Build.VERSION.RELEASE);
            obj.put("firmware", android.os.Build.VERSION.RELEASE);
            obj.put("charge_type", "2,3,5,7");
            obj.put("sw", getSWValue());
            int versionCode = getVersionCode(context);
            obj.put("version_code", versionCode);
            obj.put("yingshi_version", versionCode);
            obj.put("ccode", SystemProUtils.getCCode());

            obj.put(packageName, versionCode);
            obj.put("device_media", getAppMediaAbility());
            obj.put("mac", getMacAddress(walnmac));
            obj.put("ethmac", getMacAddress(ethmac));
            // Each required code is appended when missing, using contains as a plain substring
            // test, so a source of "0,17" already counts as containing 7. With isSupportGoLive on
            // and "0,7,9" as input, the result is "0,7,9,10".
            String from = SystemProUtils.getContents("0,7,9");
            if (!from.contains("7"))
                from += ",7";
            if (!from.contains("9"))
                from += ",9";
            if (isSupportGoLive && !from.contains("10")) {
                from += ",10";
            }
            if (TestMango && !from.contains("11")) {
                from += ",11";
            }

            obj.put("from", from);
            obj.put("license", SystemProUtils.getLicense());
            obj.put("bcp", SystemProUtils.getLicense());
            if (BusinessConfig.TestMango) {
                obj.put("bcp", "8");
                obj.put("license", "8");
            }


            if (BusinessConfig.IsHunan) {
                obj.put("card_no", SystemProUtils.getCAId());
            }

            obj.put("v_model", getDesktopMode());
            obj.put("chip", SystemProUtils.getChip());

            obj.put("ytid", LoginManager.instance().getYoukuID());
            if (stoken)
                obj.put("stoken", LoginManager.instance().getStoken());

            obj.put("layout_version", "7.0");

            TagPropertyManager.fillObject(obj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the values that change between requests (uuid, stoken, device_media, ytid) in
     * an object already filled by getSystemInfo; a false stoken sets the token to an empty string.
     */
    public static void updateSystemInfo(JSONObject obj, boolean stoken) {
        if (obj == null) {
            return;
        }
        try {
            obj.put("uuid", getUUID());
            if (stoken)
                obj.put("stoken", LoginManager.instance().getStoken());
            else
                obj.put("stoken", "");
            obj.put("device_media", getAppMediaAbility());
            obj.put("ytid", LoginManager.instance().getYoukuID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isHomeshellPackage() {
      return BusinessConfig.LAUNCHER_PACKAGE.equals(getPackageName());
    }

  /**
   * Non-numeric or missing license text yields 0.
   */
  public static int getLicense() {
    int bcp = 0;

    try {
      bcp = Integer.parseInt(SystemProUtils.getLicense());
    } catch (Exception e) {
      bcp = 0;
    }

    return bcp;
  }

  /**
   * Each mode carries a one-letter code; getDesktopMode returns the launcher's stored string and
   * uses the Normal code F as its default.
   */
  public static enum DesktopMode {
    Normal("F"), Child("C"), Aged("O");

    private String type;

    private DesktopMode(String value) {
      type = value;
    }
  }

  private static Context laucherContext;

  /**
   * Reads the mode from the launcher package's shared preferences through a package context cached
   * in laucherContext. Any failure, or a null application context, yields F. A successful read
   * returns the stored string directly, whatever it is, and skips the debug log below.
   */
  public static String getDesktopMode() {
    String currentMode = DesktopMode.Normal.type;
    Context context = getApplicationContext();
    if (context != null) {
      try {
        if (laucherContext == null)
          laucherContext = context.createPackageContext(LAUNCHER_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
        SharedPreferences sharedPreferences = laucherContext.getSharedPreferences(PROPERTY_FILE, Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
        return sharedPreferences.getString(PROPERTY_MODE, DesktopMode.Normal.type);
      } catch (Exception e) {
        currentMode = DesktopMode.Normal.type;
      }
    }
    if (LogProviderProxy.isLoggable(Log.DEBUG))
      LogProviderProxy.d(TAG, "getCurrentMode: " + currentMode);
    return currentMode;
  }

  private static HashMap<String, String> macCacheMap = new HashMap<String, String>();

  /**
   * Returns the interface's hardware address as uppercase hex with no separators, each byte padded
   * to two digits, so bytes 0x0a and 0x1b become "0A1B". Successful results are cached per
   * interface name for the rest of the process. A missing interface, a missing address or an
   * exception returns the literal text "null"; that result is not cached and is retried next time.
   */
  public static String getMacAddress(String macType) {
    if (macCacheMap != null && !TextUtils.isEmpty(macType) && macCacheMap.containsKey(macType)
        && !TextUtils.isEmpty(macCacheMap.get(macType))) {
      return macCacheMap.get(macType);
    }
    String macAddress = "null";
    try {
      NetworkInterface nif = NetworkInterface.getByName(macType);
      if (nif == null) {
        if (LogProviderProxy.isLoggable(Log.ERROR))
          LogProviderProxy.e(TAG, "getMacAddress: NIC == null");
        return macAddress;
      }
      byte[] b = nif.getHardwareAddress();
      if (b == null) {
        if (LogProviderProxy.isLoggable(Log.ERROR))
          LogProviderProxy.e(TAG, "getMacAddress: b == null");
        return macAddress;
      }
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < b.length; i++) {
        // The & 0xFF mask turns a negative byte into its unsigned value before formatting, so 0xFF
        // prints as ff rather than a sign-extended string.
        String hex = Integer.toHexString(b[i] & 0xFF);
        if (hex.length() == 1) {
          hex = '0' + hex;
        }
        sb.append(hex);
      }
      macAddress = sb.toString().toUpperCase();

      if (!TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(macType)) {
        macCacheMap.put(macType, macAddress);
      }

    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.ERROR)) {
        LogProviderProxy.e(TAG, "getMacAddress: error:" + e.toString());
      }
    }
    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, "getMacAddress Mac Address : " + macAddress);
    }

    return macAddress;
  }

  /**
   * Returns 0 for an empty name or a package that is not installed; the ado restriction constant
   * appears here only in the debug log.
   */
  public static int getAppVersionCode(String pkgName) {
    int versionCode = 0;
    if (TextUtils.isEmpty(pkgName)) {
      return versionCode;
    }
    PackageInfo packageinfo = PackageUtil.getPackageInfo(pkgName, 0);
    if (packageinfo != null) {
      versionCode = packageinfo.versionCode;
    }

    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, pkgName + " versionCode=" + versionCode + ", restrictAdoVersionCode="
          + RESTRICT_PRE_ADS_COUNT_ADO_VERSION_CODE);
    }

    return versionCode;
  }

  /**
   * For the app's own package the cached getVersionName result is used. Other packages go through
   * the package manager, and an empty name or missing package yields an empty string. The
   * application context must already be set.
   */
  public static String getAppVersionName(String pkgName) {
    String versionName = "";
    if (TextUtils.isEmpty(pkgName)) {
      return versionName;
    }
    if (pkgName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
      versionName = getVersionName();
      return versionName;
    }
    PackageInfo packageinfo = PackageUtil.getPackageInfo(pkgName, 0);
    if (packageinfo != null) {
      versionName = packageinfo.versionName;
    }

    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, pkgName + " versionName=" + versionName);
    }

    return versionName;
  }

  /**
   * Cache for getVersionName; an empty string means the name has not been loaded yet.
   */
  private static String s_versionName = "";

  /**
   * Only a non-empty name is cached, so a lookup that finds nothing is repeated on the next call.
   */
  public static String getVersionName() {
    if (!TextUtils.isEmpty(s_versionName)) {
      return s_versionName;
    }
    String versionName = "";
    Context context = getApplicationContext();
    PackageInfo packageinfo =
        PackageUtil.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    if (packageinfo != null) {
      versionName = packageinfo.versionName;
    }
    if (TextUtils.isEmpty(versionName)) {
      return "";
    }

    s_versionName = versionName;
    return versionName;
  }

  public static String getRawVersionName() {
    return getVersionName();
  }

  /**
   * Before setApplication has run, the fixed fallback package name is returned instead of the real
   * one.
   */
  public static String getPackageName() {

    Context context = getApplicationContext();
    return context != null ? context.getPackageName() : "com.yunos.tv.yingshi.boutique";
  }

  private static String getBoxBuildModel() {
    String BoxMODEL = "";

    try {
      BoxMODEL = android.os.Build.MODEL;
    } catch (Exception e) {
      BoxMODEL = "";
      if (LogProviderProxy.isLoggable(Log.WARN)) {
        LogProviderProxy.w(TAG, "getBoxBuildModel exception=" + e.toString());
      }
    }

    return BoxMODEL;
  }

  /**
   * Forces hardware acceleration only on devices whose level is 0 or below and whose chip matches
   * one of two chip names, compared case-insensitively.
   */
  public static void checkHardwareAcceleration(Window curWindow) {
    String chip = SystemProUtils.getChip();
    int level = MiscUtils.getDeviceLevel();
    if (LogProviderProxy.isLoggable(Log.DEBUG))
      LogProviderProxy.d(TAG, "checkHardwareAcceleration, chip: " + chip + ", deviceAbility: "
          + level);
    if (level <= 0 && ("rk3128".equalsIgnoreCase(chip) || "H2".equalsIgnoreCase(chip))) {
      tryForceEnableHardwareAcceleration(curWindow);
    }
  }

  /**
   * Uses reflection on the hidden privateFlags field of the window's layout params, then
   * setAttributes hands the modified params back so the window applies them. Any Throwable, such
   * as a missing field on another platform version, is logged and swallowed.
   */
  public static void tryForceEnableHardwareAcceleration(Window curWindow) {
    try {
      WindowManager.LayoutParams wlayoutParams = curWindow.getAttributes();

      Field layoutParamsField = wlayoutParams.getClass().getDeclaredField("privateFlags");
      if (layoutParamsField != null) {
        layoutParamsField.setAccessible(true);
        int beforeFlag = (Integer) layoutParamsField.get(wlayoutParams);
        // 0x2 is the hidden private flag that forces hardware acceleration
        layoutParamsField.set(wlayoutParams, beforeFlag | 2);
        curWindow.setAttributes(wlayoutParams);

        if (LogProviderProxy.isLoggable(Log.DEBUG))
          LogProviderProxy.d(TAG,
              "tryForceEnableHardwareAcceleration done, before privateFlags: " + beforeFlag);
      }
    } catch (Throwable t) {
      if (LogProviderProxy.isLoggable(Log.ERROR))
        LogProviderProxy.e(TAG, "tryForceEnableHardwareAcceleration failed. ", t);
    }
  }

  /**
   * True only when the package is installed with a versionCode of at least yku_vercode; lookup
   * errors give false.
   */
  public static boolean isHasYouku() {
    final String packageName = "com.youku.tv.ykew";
    try {
      PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName, 0);
      if (packageinfo != null && packageinfo.versionCode >= yku_vercode) {
        return true;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isHasAppStore() {
    final String packageName = "com.yunos.tv.appstore";
    return PackageUtil.hasPackage(packageName);
  }
  public static boolean needSetInDensity() {
    return getSWValue().equals("sw720");
  }

  /**
   * Classifies the screen by display height in pixels: 720 gives sw720, and 1080 or more gives
   * sw1080. The application context must be set.
   */
  public static String getSWValue() {
    int minresolution = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    return (minresolution < 1080) ? "sw720" : "sw1080";
  }

  /**
   * Returns false only when total memory is known, below 1 GiB, and the screen class is sw1080;
   * every other case, including an exception, returns true.
   */
  public static boolean isMemTotal2() {
    boolean isMemLess1G = true;

    try {
      long memtotal = MobileInfo.getTotalMemory();
      String judgestr = getSWValue();

      if (LogProviderProxy.isLoggable(Log.DEBUG)) {
        LogProviderProxy.d(TAG, memtotal + "===isMemTotal2==" + judgestr);
      }

      if (memtotal <= 0 || memtotal >= TOTAL_1G || !judgestr.contains("1080")) {
        isMemLess1G = true;
      } else {
        isMemLess1G = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return isMemLess1G;
  }

  /**
   * True for a known total up to and including 1 GiB (1,073,741,824 bytes); a non-positive total
   * gives false, while an exception gives true.
   */
  public static boolean isMemTotal1G() {
    try {
      long memtotal = MobileInfo.getTotalMemory();
      if (memtotal > 0 && memtotal <= TOTAL_1G) {
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }

    return false;
  }

  /**
   * Same test against 512 MiB (536,870,912 bytes), except that an exception gives false.
   */
  public static boolean isMemTotal512M() {
    try {
      long memtotal = MobileInfo.getTotalMemory();
      if (memtotal > 0 && memtotal <= TOTAL_512M) {
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return false;
  }

  /**
   * Cache for the device's total memory, where -1 means not read yet.
   */
  private static long totalMemory = -1L;
  private static final long TOTAL_1G = 1073741824;
  private static final long TOTAL_768M = 805306368;
  private static final long TOTAL_512M = 536870912;

  /**
   * The total is read once and cached. If the read throws, true is returned and the cache stays
   * -1, so the next call reads again. A non-positive total, or one of 768 MiB or more, gives
   * false.
   */
  public static boolean isMemTotalLessThan768M() {
    if (totalMemory == -1) {
      try {
        totalMemory = MobileInfo.getTotalMemory();
      } catch (Throwable e) {
        if (LogProviderProxy.isLoggable(Log.WARN)) {
          LogProviderProxy.w(TAG, "isMemTotalLessThan768M getTotalMemory error:" + e.getLocalizedMessage());
        }
        return true;
      }
    }
    return (totalMemory <= 0 || totalMemory >= TOTAL_768M) ? false : true;
  }

  /**
   * Returns a fixed count of 2.
   */
  public static int getImageloadThreadCount() {
    Runtime.getRuntime().availableProcessors();
    int threadcount = 2;

    return threadcount;
  }

  /**
   * Devices with a level below 2 count as performance mode; init turns danmaku off for them, and
   * the typeface setters leave their default font.
   */
  public static boolean isPerformanceMode() {
    return MiscUtils.getDeviceLevel() < 2;
  }

  private static Typeface mDINProTypeface = null;

  /**
   * Loads the font asset once; a failed load leaves the field null, so the next call tries again.
   */
  private static Typeface getDINProTypeface() {
    if (mDINProTypeface == null) {
      try {
        mDINProTypeface =
            Typeface.createFromAsset(ResUtils.getAssets(), "font/DINPro-Regular.otf");
      } catch (Exception e) {
        if (LogProviderProxy.isLoggable(Log.ERROR)) {
          LogProviderProxy.e(TAG, "getDINProTypeface fail!", e);
        }
      }
    }
    return mDINProTypeface;
  }

  /**
   * Null views and performance-mode devices are skipped, and a font that cannot be loaded leaves
   * the view's typeface unchanged.
   */
  public static void setDINProTypeface(TextView t) {
    if (t == null || isPerformanceMode()) {
      return;
    }
    Typeface tFace = getDINProTypeface();
    if (tFace == null) {
      return;
    }
    t.setTypeface(tFace);
  }

  /**
   * No field caches this face; each call goes through FontUtil.
   */
  private static Typeface getFZFYSJWRegular() {
      return FontUtil.getFontTypefaceFromAsset(ResUtils.getAssets(), "font/FZFYSJW.ttf");
  }

  public static void setFZFYSJWRegular(TextView t) {
    if (t == null || isPerformanceMode()) {
      return;
    }
    Typeface fZFYSJW = getFZFYSJWRegular();
    if (fZFYSJW == null) {
      return;
    }
    t.setTypeface(fZFYSJW);
  }

  /**
   * Treats any current year before the fixed threshold as a wrong system clock.
   */
  public static boolean isSystemTimeError() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    if (year < 2015) {
      return true;
    }
    return false;
  }

  /**
   * Without the package the flag is true; with it installed, the flag is true only from the
   * version-code threshold upward, so older installs turn the dialog flag off.
   */
  public static void updateTvtaobaoDialogFlag() {
    String packageName = "com.yunos.tvtaobao";
    int versionCode = 0;

    PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName, 0);
    if (packageinfo == null) {
      isTvtaobaoDialog = true;
      return;
    } else {
      versionCode = packageinfo.versionCode;
    }

    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, "isTvtaobaoDialog versionCode=" + versionCode);
    }
    if (versionCode >= 2100300100) {
      isTvtaobaoDialog = true;
    } else {
      isTvtaobaoDialog = false;
    }
    return;
  }

  public static boolean isHaveAdoPlayer() {
    final String packageName = "com.yunos.adoplayer.service";
    PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName, 0);
    return (packageinfo != null);
  }

  /**
   * Always false in D mode; otherwise true when the data center package is installed.
   */
  public static boolean isHaveDataCenter() {
    if (AliTvConfig.getInstance().isDModeType()) {
      return false;
    }

    final String packageName = "com.yunos.datacenter";
    PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName, 0);
    return (packageinfo != null);
  }

  /**
   * False in D mode. Otherwise it requires the package at or above the version threshold, and a
   * missing package counts as version 0.
   */
  public static boolean isHaveDataCenterYouku() {

    if (AliTvConfig.getInstance().isDModeType()) {
      return false;
    }

    String packageName = "com.yunos.datacenter";
    int versionCode = 0;

    PackageInfo packageinfo = PackageUtil.getPackageInfo(packageName, 0);
    if (packageinfo != null) {
      versionCode = packageinfo.versionCode;
    }

    if (versionCode >= 2100207000) {
      return true;
    }

    return false;
  }

  public static boolean isHaveYokuAccount() {

    return true;
  }

  public static boolean isHaveYktkTyid() {

    return true;
  }

  public static boolean isHaveSearch() {
    String packageName = "com.yunos.tv.universalsearch";
    PackageInfo pkgInfo = PackageUtil.getPackageInfo(packageName, 0);
    return (pkgInfo != null);
  }

  public static String getPid() {
    return ykPid;
  }

  public static String getTtid() {
    return ykTtid;
  }

  /**
   * In D mode, a fixed prefix plus the D-mode auth code is returned. Otherwise the MD5 signing
   * fingerprint of the app's own package is computed once, cached in stSign (shared with
   * getDrmAuthCode) and used to look up the code.
   */
  public static String getMwuaAuthCode() {
    if (AliTvConfig.getInstance().isDModeType()) {
      return "mwua_" + AliTvConfig.DMODE_SECURITY_AUTHCODE;
    }
    if (stSign == null)
      stSign =
          SignUtils.getMd5FingerprintFromPackage(getApplicationContext(), getApplicationContext()
              .getPackageName());
    return YoukuSignAuthMaps.getMwuaSignAuthCode(stSign);
  }

  private static String stSign = null;

  /**
   * Uses the same fingerprint cache as getMwuaAuthCode but looks the code up in SignAuthMaps; D
   * mode returns the D-mode auth code without any prefix.
   */
  public static String getDrmAuthCode() {
    String authCode = "";
    if (!AliTvConfig.getInstance().isDModeType()) {
      if (stSign == null)
        stSign =
            SignUtils.getMd5FingerprintFromPackage(getApplicationContext(),
                getApplicationContext().getPackageName());
      authCode = SignAuthMaps.getSignAuthCode(stSign);
    } else {
      authCode = AliTvConfig.DMODE_SECURITY_AUTHCODE;
    }

    return authCode;
  }

  /**
   * An app key K yields "K@android".
   */
  public static String getAppId() {
    return getAppKey() + "@android";
  }

  /**
   * D mode replaces the default key with the D-mode online key.
   */
  public static String getAppKey() {
    String appKey = "YOUR_APP_KEY";
    if (AliTvConfig.getInstance().isDModeType()) {
      appKey = AliTvConfig.DMODE_APP_ONLINE_KEY;
    }
    return appKey;
  }

  /**
   * The box type comes only from the current ttid, compared case-insensitively: the OTT ttid gives
   * OTT, the DVB ttid gives DVB, and anything else gives MAGIC.
   */
  public static void setBoxType(Application app) {
    if (OTT_TTID.equalsIgnoreCase(BusinessConfig.getTtid())) {
      BusinessConfig.setBoxType(AppKeyType.OTT);
    } else if (DVB_TTID.equalsIgnoreCase(BusinessConfig.getTtid())) {
      BusinessConfig.setBoxType(AppKeyType.DVB);
    } else {
      BusinessConfig.setBoxType(AppKeyType.MAGIC);
    }

    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
      LogProviderProxy.d(TAG, "setBoxType strBoxType=" + boxType + " boxType=" + getBoxType());
    }
  }

  public static void setBoxType(AppKeyType boxType) {
    BusinessConfig.boxType = boxType;
  }

  public static AppKeyType getBoxType() {
    return boxType;
  }

  /**
   * MAGIC maps to 1 and OTT to 2; DVB, as well as any other type, maps to 3.
   */
  public static int getBoxTypeFlag() {
    switch (getBoxType()) {
      case MAGIC:
        return 1;
      case OTT:
        return 2;
      case DVB:
        return 3;
      default:
        return 3;
    }
  }

  public static boolean isDVBOrOTT() {
    return (getBoxType() == AppKeyType.DVB) || (getBoxType() == AppKeyType.OTT);
  }

  public static boolean isDVB() {
    return (getBoxType() == AppKeyType.DVB);
  }

  private static WeakReference<Choreographer> mChoreographer;

  /**
   * Returns null when no Choreographer reference is held or when it has been collected.
   */
  public static Choreographer getChoreographer() {
    return mChoreographer != null ? mChoreographer.get() : null;
  }

  /**
   * Reads an integer system property that is 0 when absent and returns it as-is; the unit is left
   * to the caller.
   */
  public static long getHotpatchDelayTime() {
    int delayTime = SystemUtil.getInt("hotpatch.yingshi.delaytime", 0);

    if (LogProviderProxy.isLoggable(Log.DEBUG))
      LogProviderProxy.d(TAG, "hotpatch.yingshi.delaytime =" + delayTime);

    return delayTime;
  }

  /**
   * Prefers the current ttid; only an empty ttid falls back to the D-mode publish channel or a
   * fixed id.
   */
  public static String getChannelId() {
    if (!TextUtils.isEmpty(ykTtid)) {
      return ykTtid;
    }
    String channelId;
    if (AliTvConfig.getInstance().isDModeType()) {
      channelId = AliTvConfig.getInstance().publishChannel;
    } else {
      channelId = "10004277";
    }
    return channelId;
  }

  /**
   * Read from the YingshiSetting prefs; returns 0 when the value is absent or on error.
   */
  public static int getDNAPlayerType() {
    int type = 0;
    try {
      type = getApplicationContext().getSharedPreferences(SETTING_SHARED_PREFERENCES, Context.MODE_PRIVATE)
          .getInt(SETTING_PLAYER, 0);
    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.ERROR)) {
        LogProviderProxy.e(TAG, "getDNAPlayerType:", e);
      }
    }
    return type;
  }

  /**
   * Writes with apply, so a read in the same process sees the value at once while the write to
   * disk completes in the background.
   */
  public static void setDNAPlayerType(int type) {
    if (LogProviderProxy.isLoggable(Log.INFO)) {
      LogProviderProxy.i(TAG, "setDNAPlayerType:" + type);
    }
    try {
      SharedPreferences preferences =
          getApplicationContext().getSharedPreferences(SETTING_SHARED_PREFERENCES,
              Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(SETTING_PLAYER, type);
      editor.apply();
    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.ERROR)) {
        LogProviderProxy.e(TAG, "setDNAPlayerType:" + type, e);
      }
    }
  }

  /**
   * The video float, seek image, net speed, network, small play, H.265 and 4K settings all follow
   * one pattern. A static field holds the live value, an init method copies the persisted value in
   * at startup, and the setter updates the field before persisting it.
   */
  private static int mVideoFloat = VIDEO_FLOAT_AUTO;

  /**
   * The field changes even when persisting throws, since it is assigned first.
   */
  public static void setVideoFloatSetting(int setting) {
    try {
      mVideoFloat = setting;
      getApplicationContext().getSharedPreferences(Suspension_window_share_name, Context.MODE_PRIVATE).edit()
          .putInt(Suspension_window_share_key, setting).apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getVideoFloatSetting() {
    return mVideoFloat;
  }

  /**
   * Defaults to 0 (VIDEO_FLOAT_AUTO) when nothing is stored.
   */
  private static void initPref() {
    try {
      mVideoFloat = getApplicationContext().getSharedPreferences(Suspension_window_share_name, Context.MODE_PRIVATE)
          .getInt(Suspension_window_share_key, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int mSeekPlayImg = VIDEO_SEEK_PLAYIMAGE_AUTO;

  private static void initSeekPref() {
    try {
      mSeekPlayImg = getApplicationContext().getSharedPreferences(Suspension_seek_share_name, Context.MODE_PRIVATE)
          .getInt(Suspension_seek_share_key, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setSeekPlayImageSetting(int setting) {
    try {
      mSeekPlayImg = setting;
      getApplicationContext().getSharedPreferences(Suspension_seek_share_name, Context.MODE_PRIVATE).edit()
          .putInt(Suspension_seek_share_key, setting).apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getSeekPlayImageSetting() {
    return mSeekPlayImg;
  }

  private static int mNetSpeed = VIDEO_NETSPEED_AUTO;

  private static void initNetSpeedPref() {
    try {
      mNetSpeed = getApplicationContext().getSharedPreferences(Net_speed_share_name, Context.MODE_PRIVATE).getInt(Net_speed_share_key, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Failures are printed and ignored, so startup continues.
   */
  private static void applyNetSpeedPref() {
    try {
      setEnableTsProxy(mNetSpeed);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Persists the value and immediately re-applies the TS proxy switch to the player.
   */
  public static void setNetSpeedSetting(int setting) {
    try {
      mNetSpeed = setting;
      getApplicationContext().getSharedPreferences(Net_speed_share_name, Context.MODE_PRIVATE).edit()
          .putInt(Net_speed_share_key, setting).apply();
      setEnableTsProxy(mNetSpeed);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getNetSpeedSetting() {
    return mNetSpeed;
  }

  /**
   * Only AUTO enables the TS proxy; DISABLE and any other value turn it off.
   */
  private static void setEnableTsProxy(int netspeed) {
    if (netspeed == VIDEO_NETSPEED_AUTO) {
      OTTPlayerProxy.getInstance().setEnableTsProxy(true);
    } else {
      OTTPlayerProxy.getInstance().setEnableTsProxy(false);
    }
  }

  private static int mNetWork = VIDEO_NETWORK_AUTO;

  /**
   * A non-empty compliance property mtop_close_domain forces DISABLE for this process without
   * overwriting the stored choice; otherwise the stored value is used. Either way the result is
   * applied to the network libraries at once.
   */
  private static void initNetWorkPref() {
    try {
      SharedPreferences preferences =
          getApplicationContext().getSharedPreferences(Net_work_share_name, Context.MODE_PRIVATE);

      String ver = SystemProUtils.getComplianceSystemProperties("mtop_close_domain", "");
            if (!TextUtils.isEmpty(ver)) {
        mNetWork = VIDEO_NETWORK_DISABLE;
      } else {
        mNetWork = preferences.getInt(Net_work_share_key, 0);
      }
      setEnableNetWork(mNetWork);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setNetWorkSetting(int setting) {
    try {
      mNetWork = setting;
      getApplicationContext().getSharedPreferences(Net_work_share_name, Context.MODE_PRIVATE).edit()
          .putInt(Net_work_share_key, setting).apply();
      setEnableNetWork(mNetWork);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getNetWorkSetting() {
    return mNetWork;
  }

  /**
   * AUTO turns on HTTPS SNI and HTTP sessions and clears the two domain-failure flags in
   * BusinessMTopDao; any other value turns both off and marks both domains as failed.
   */
  private static void setEnableNetWork(int setting) {
    try {

      Log.d("config", "setEnableNetWork==" + setting);
      if (setting == VIDEO_NETWORK_AUTO) {
        Log.d("config", "setEnableNetWork=true=");
        AwcnConfig.setHttpsSniEnable(true);
        NetworkConfigCenter.setHttpSessionEnable(true);
        BusinessMTopDao.isYoukuDomainFail = false;
        BusinessMTopDao.iswasuDomainFail = false;

      } else {
        Log.d("config", "setEnableNetWork=false=");
        AwcnConfig.setHttpsSniEnable(false);
        NetworkConfigCenter.setHttpSessionEnable(false);
        BusinessMTopDao.isYoukuDomainFail = true;
        BusinessMTopDao.iswasuDomainFail = true;

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int mSmallPlay = SMALL_PLAY_AUTO;

  /**
   * A saved alert backup of -1 means there is none. If a backup exists and differs from the stored
   * value, the backup wins: a stored CLOSE (1) with backup OPEN (2) restores OPEN. setSmallPlay
   * then persists the chosen value and pushes it to UserConfig, and the backup itself is left in
   * place here.
   */
  private static void initSmallPlayPref() {
    try {
      mSmallPlay = getApplicationContext().getSharedPreferences(small_play_share_name, Context.MODE_PRIVATE)
          .getInt(small_play_share_key, 0);
      final int originalSmallPlayWhenAlert = getApplicationContext().getSharedPreferences(alert_small_play_share_name, Context.MODE_PRIVATE)
          .getInt(alert_small_play_share_key, -1);
      Log.d("config", "mSmallPlay:" + mSmallPlay + ";originalSmallPlayWhenAlert:" + originalSmallPlayWhenAlert);
      if (originalSmallPlayWhenAlert != -1 && mSmallPlay != originalSmallPlayWhenAlert) {
        mSmallPlay = originalSmallPlayWhenAlert;
        Log.d("config", "start regulate small play config!");
      }
      setSmallPlay(mSmallPlay);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Assigns, persists and forwards in one call; an exception at any step skips the steps after it.
   */
  public static void setSmallPlay(int smallPlay) {
    try {
      Log.d("config", "setSmallPlay==" + smallPlay);
      mSmallPlay = smallPlay;
      getApplicationContext().getSharedPreferences(small_play_share_name, Context.MODE_PRIVATE).edit()
          .putInt(small_play_share_key, smallPlay).apply();

      // CLOSE maps to DISABLE, OPEN to ENABLE, and any other value to AUTO in setUnFullScreenPlay.
      if (smallPlay == SMALL_PLAY_CLOSE) {
        UserConfig.setUnFullScreenPlay(UserConfig.UNFULLSCREEN_PLAY_DISABLE);
      } else if (smallPlay == SMALL_PLAY_OPEN) {
        UserConfig.setUnFullScreenPlay(UserConfig.UNFULLSCREEN_PLAY_ENABLE);
      } else {
        UserConfig.setUnFullScreenPlay(UserConfig.UNFULLSCREEN_PLAY_AUTO);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getSmallPlay() {
    return mSmallPlay;
  }

  /**
   * Records the current small-play value as the backup that initSmallPlayPref restores on the next
   * start, while resetOriginSmallPlayWhenAlert writes -1 to cancel it. Neither method catches
   * exceptions, unlike the setters around them.
   */
  public static void setOriginSmallPlayWhenAlert() {
    getApplicationContext().getSharedPreferences(alert_small_play_share_name, Context.MODE_PRIVATE).edit()
            .putInt(alert_small_play_share_key, BusinessConfig.getSmallPlay()).apply();
    Log.d("config", "setOriginSmallPlayWhenAlert==" + mSmallPlay);
  }

  public static void resetOriginSmallPlayWhenAlert() {
    getApplicationContext().getSharedPreferences(alert_small_play_share_name, Context.MODE_PRIVATE).edit()
            .putInt(alert_small_play_share_key, -1).apply();
    Log.d("config", "resetOriginSmallPlayWhenAlert==-1");
  }

  private static long stLastVersionCode = 0;
  private static boolean hasAppVersionChecked = false;

  public static boolean isHomeFirstLaunch = false;
  public static boolean isHomeFirstInstall = false;
  public static long homeFirstLaunchTime = -1L;

  /**
   * Runs once per process under the class lock. hasAppVersionChecked is set before the work, so a
   * failure is not retried. A stored version of 0 means first install, and a different stored
   * version means first launch after an update; in both cases the current code is stored. Example:
   * stored 100 and current 101 gives isHomeFirstLaunch true, isHomeFirstInstall false, and stores
   * 101. LaunchTime is written only on first install.
   */
  private synchronized static void checkAppVersion() {
    if (hasAppVersionChecked) {
      return;
    }
    hasAppVersionChecked = true;
    try {
      SharedPreferences preferences = mAppContext.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      stLastVersionCode = preferences.getLong("versionCode", 0);

      // The version code here comes from the package manager, not from getVersionCode's
      // name-derived value.
      long versionCode = getAppVersionCode(getPackageName());
      Log.i(TAG, "last versioncode is " + stLastVersionCode + "; current versionCode is " + versionCode);
      if (stLastVersionCode == 0) {
        isHomeFirstInstall = true;
        isHomeFirstLaunch = true;
        homeFirstLaunchTime = System.currentTimeMillis();
      } else if (stLastVersionCode != versionCode) {
        isHomeFirstInstall = false;
        isHomeFirstLaunch = true;
        homeFirstLaunchTime = System.currentTimeMillis();
      } else {
        isHomeFirstInstall = false;
        isHomeFirstLaunch = false;
      }
      if (isHomeFirstInstall || isHomeFirstLaunch) {
        preferences.edit().putLong("versionCode", versionCode).apply();
      }
      if (isHomeFirstInstall) {
        preferences.edit().putLong("LaunchTime", homeFirstLaunchTime).apply();
      }
    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.ERROR)) {
        LogProviderProxy.e(TAG, "isAppFirstLaunch:", e);
      }
    }
  }

  /**
   * Each query triggers checkAppVersion, so the flags are filled whichever of these methods is
   * called first.
   */
  public static boolean isAppFirstLaunch() {
    checkAppVersion();
    return isHomeFirstLaunch;
  }

  public static boolean isAppFirstInstall() {
    checkAppVersion();
    return isHomeFirstInstall;
  }

  /**
   * On an unchanged version this stays -1, since homeFirstLaunchTime is set only on install or
   * update.
   */
  public static long getAppFirstInstallTime() {
    checkAppVersion();
    return homeFirstLaunchTime;
  }

  /**
   * Sets DEBUG and turns on verbose, printed logging in the player and networking libraries. It
   * does not re-run initEnv, so the debug-property overrides read there are not applied by this
   * call.
   */
  public static void openDebug() {
    DEBUG = true;
    OTTPlayerProxy.getInstance().openDebug();
    DebugConfig.setDebug(true);
    ALog.setUseTlog(false);
    ALog.setPrintLog(true);
    TBSdkLog.setLogEnable(TBSdkLog.LogEnable.VerboseEnable);
    TBSdkLog.setPrintLog(true);
    com.taobao.accs.utl.ALog.setPrintLog(true);
    com.taobao.accs.utl.ALog.setUseTlog(false);
  }

  private static boolean hasVLoadAnimOpenInit = false;
  private static boolean vLoadAnimOpen = false;

  /**
   * With DEBUG on, a non-empty debug property decides on every call, uncached. Otherwise the
   * compliance property is read once, only "true" in any letter case enables the animation, and
   * the result is cached for the process.
   */
  public static boolean isVLoadAnimOpen() {
    if (DEBUG) {
      String animOpen = SystemProUtils.getSystemProperties("debug.video.load.animation");
      if (!TextUtils.isEmpty(animOpen)) {
        return "true".equalsIgnoreCase(animOpen);
      }
    }

    if (!hasVLoadAnimOpenInit) {
      String ret = SystemProUtils.getComplianceSystemProperties("video_load_animation", "false");
      if ("true".equalsIgnoreCase(ret)) {
        vLoadAnimOpen = true;
      } else {
        vLoadAnimOpen = false;
      }
      hasVLoadAnimOpenInit = true;
    }
    return vLoadAnimOpen;
  }

  private static int mH265Play = 0;

  private static void initH265PlayPref() {
    try {
      mH265Play = getApplicationContext().getSharedPreferences(h265_play_share_name, Context.MODE_PRIVATE).getInt(h265_play_share_key, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void applyH265PlayPref() {
    try {
      setH265Play(mH265Play);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setH265PlaySetting(int setting) {
    try {
      mH265Play = setting;
      getApplicationContext().getSharedPreferences(h265_play_share_name, Context.MODE_PRIVATE).edit().putInt(h265_play_share_key, setting)
          .apply();
      setH265Play(mH265Play);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getH265PlaySetting() {
    return mH265Play;
  }

  /**
   * A setting of 0 leaves H.265 allowed by passing false to closeH265; any other value passes
   * true.
   */
  private static void setH265Play(int setting) {
    try {
      Log.d("config", "setH265Play==" + setting);
      if (setting == 0) {
        OTTPlayerProxy.getInstance().closeH265(false);
        Log.d("config", "setH265Play=false=");
      } else {
        OTTPlayerProxy.getInstance().closeH265(true);
        Log.d("config", "setH265Play=true=");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the virtual pid only when a specific package is installed at or above a version
   * threshold, otherwise an empty string; errors also give an empty string.
   */
  public static String getVirtualPid() {
    try {
      String pid = "";
      int code = getAppVersionCode("com.yunos.tv.bluray");
      if (code >= 2100302017) {
        pid = Haier_Virtual_PID;
      }

      if (LogProviderProxy.isLoggable(Log.INFO)) {
        LogProviderProxy.i(TAG, pid + "==getVirtualPid=" + code);
      }
      return pid;
    } catch (Exception e) {
      if (LogProviderProxy.isLoggable(Log.ERROR)) {
        LogProviderProxy.e(TAG, "getVirtualPid:", e);
      }
    }
    return "";
  }

  private static boolean needStopVideoOnPause = false;

  public static void setNeedStopVideoOnPause(boolean need) {
    needStopVideoOnPause = need;
  }

  public static boolean isNeedStopVideoOnPause() {
    return needStopVideoOnPause;
  }

  public static boolean isFastPlayOpen() {
    return FastPlayHelper.getLocalSwitch();
  }

  public static void setIsFastPlayOpen(boolean isOpen) {
    FastPlayHelper.setLocalSwitch(isOpen);
  }

    public static String getUtDid(Context context) {
        return UTDevice.getUtdid(context);
    }


  private static int m4KPlay = 0;

  /**
   * Defaults to AUTO when nothing is stored and applies the value to the player straight away.
   */
  private static void init4kPlayPref() {
    try {
      m4KPlay = getApplicationContext().getSharedPreferences(play_4k_share_name, Context.MODE_PRIVATE)
          .getInt(play_4k_share_key, PLAY_4k_AUTO);
      set4KPlay(m4KPlay);
      if (DEBUG) {
        Log.d(TAG, "init4kPlayPref=" + m4KPlay);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void set4KPlaySetting(int setting) {
    try {
      m4KPlay = setting;
      getApplicationContext().getSharedPreferences(play_4k_share_name, Context.MODE_PRIVATE).edit()
          .putInt(play_4k_share_key, setting).apply();
      set4KPlay(m4KPlay);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int get4KPlaySetting() {
    return m4KPlay;
  }

  /**
   * AUTO sends false as the second argument of commonApi with selector 0; any other value sends
   * true.
   */
  private static void set4KPlay(int setting) {
    try {
      Log.d("config", "set4KPlay==" + setting);
      if (setting == PLAY_4k_AUTO) {
          OTTPlayerProxy.getInstance().commonApi(0, false);
        Log.d("config", "set4KPlay=false=");
      } else {
          OTTPlayerProxy.getInstance().commonApi(0, true);
        Log.d("config", "set4KPlay=true=");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Returns a fixed code string.
     */
    public static String getLiveCcode() {
        return "live01040101";
    }
}
