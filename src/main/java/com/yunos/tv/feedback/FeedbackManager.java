/*
 * Submits a user's feedback text together with device details. pushFeedBack runs the work in a
 * ThreadPool task. That task sends the text to one MTOP feedback API through pushMTOPFeedback,
 * hands the returned id to the result listener, and uploads a TLog record tagged with that id.
 * When isCanUploadYoukuFeed finds a switch set, it then sends a second request carrying the same
 * id. mIsLoading, guarded by mSyncForLoading, lets one submission run per instance, and calls made
 * meanwhile are dropped. netIp is written while the first request is built and read by the second,
 * so their order matters.
 */
package com.yunos.tv.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.aliott.firebrick.safemode.ForegroundBekill;
import com.ta.utdid2.device.UTDevice;
import com.taobao.tao.log.TLog;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.bean.AppKeyType;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.common.utils.MobileInfo;
import com.yunos.tv.common.utils.SystemUtils;
import com.yunos.tv.common.utils.TimeUtils;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.config.OrangeConfig;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.error.ErrorCodes;
import com.yunos.tv.exception.MTopException;
import com.yunos.tv.manager.TagPropertyManager;
import com.yunos.tv.player.entity.PlayerType;
import com.yunos.tv.player.proxy.CloudConfigProxy;
import com.yunos.tv.player.proxy.OTTPlayerProxy;
import com.yunos.tv.utils.MiscUtils;
import com.yunos.tv.utils.ResUtils;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class FeedbackManager {

    private static final String TAG = "FeedbackManager";
    /**
     * Set before the task is queued and cleared as its last step; while it is true, pushFeedBack
     * returns without sending anything.
     */
    private boolean mIsLoading = false;
    private final Object mSyncForLoading = new Object();
    /**
     * Called from the ThreadPool task, not the caller's thread, and gets an empty string when the
     * first request failed or returned no id.
     */
    private OnFeedBackCallBackListener mOnFeedBackCallBackListener;
    /**
     * Called only when the first request's retCode is FAIL_BIZ_SEND_EXCEED, and is passed the
     * server's retMsg.
     */
    private OnFeedBackServerCallBackListener mOnFeedBackServerCallBackListener;
    /**
     * Values of the debug.yingshi.server_type property that getYoukuDomain maps to hosts; an unset
     * property reads as 0 and so selects the online hosts.
     */
    public static final int SERVER_ONLINE = 0;
    public static final int SERVER_PRE = 1;
    public static final int SERVER_DAILY = 2;

    public interface OnFeedBackCallBackListener {
        /**
         * 反馈返回id
         * 
         * @param id
         */
        void onResult(String id);
    }

    public interface OnFeedBackServerCallBackListener {
        /**
         * 服务端返回的错误信息
         * 
         * @param message
         */
        void onResult(String message);
    }

    /**
     * Caches the utdid and the two version names once, because TlogUpload and getFeedBackExtra
     * read them on every submission.
     */
    public FeedbackManager(OnFeedBackCallBackListener callback) {
        mOnFeedBackCallBackListener = callback;
        Context context = BusinessConfig.getApplicationContext();
        mUtdid = UTDevice.getUtdid(context);

        mYingshiVer = AliTvConfig.getInstance().baseVersionName;
        mYingshiDynamicVer = BusinessConfig.getAppVersionName(context.getPackageName());
    }

    public void setOnFeedBackServerCallBackListener(OnFeedBackServerCallBackListener listener) {
        mOnFeedBackServerCallBackListener = listener;
    }

    /**
     * 提交页面反馈
     * 
     * @param content 反馈的问题内容
     * @param extra feedback扩展信息
     */
    public void pushFeedBack(final String content, final String extra) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "pushFeedBack");
        }
        // Test and set happen under one lock, so two threads calling at once cannot both start a
        // submission.
        synchronized (mSyncForLoading) {
            if (mIsLoading) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "pushFeedBack -- mIsLoading return");
                }
                return;
            }
            mIsLoading = true;
        }
        // The order is fixed: the first request yields the id, then the listener, TLog and second
        // request all use it. Each failing request is caught, so the later steps still run.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Stays empty if pushMTOPFeedback throws, and the listener, TLog record and second
                // request then carry an empty id.
                String feedid = "";
                try {
                    feedid = pushMTOPFeedback(content,extra);
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "pushFeedBack feeid=" + feedid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mOnFeedBackCallBackListener != null) {
                    mOnFeedBackCallBackListener.onResult(feedid);
                }
                // Runs whether or not an id was obtained; TlogUpload catches its own exceptions,
                // so the flag reset below is still reached.
                TlogUpload(content, feedid);
                try {
                    if(isCanUploadYoukuFeed()){//配置下开关
                        pushMTOPYoukuFeedback(content, feedid,extra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared only after both requests and the log upload have been started, so a new
                // pushFeedBack call is accepted from here on.
                synchronized (mSyncForLoading) {
                    mIsLoading = false;
                }
            }
        });

    }
    /*
     * 调用youku提供的问题反馈接口
     */
    private String pushMTOPFeedback(String content,String extra) throws Exception {
        Log.d(TAG, "pushMTOPFeedback="+content);
        JSONObject json = new JSONObject();
        String net = "null";
        String ytid =  "null";
        try {
            // If the lookup throws, net keeps the text "null".
            int networkType = NetworkManager.getNetworkType(BusinessConfig.getApplicationContext());
            // 1 表示wifi
            if (networkType == 1) {
                net = "wifi";
            } else {
                net = "2g/3g";
            }
        } catch (Exception e) {
        }
        if(AliTvConfig.getInstance().isDModeType()){
            json.put("apptype", AliTvConfig.getInstance().mDmodeParam+"_android");
        } else {
            json.put("apptype", "magicbox_android");
        }
        if (LoginManager.instance().isLogin()) {
            ytid =  LoginManager.instance().getYoukuID();
            json.put("outterUserNick", ytid + ":" + LoginManager.instance().getYoukuName());
        } else {
            json.put("outterUserNick", "null");
        }
        JSONObject feedExtra = null;
        try {
            // extra must be a JSON object string. Its ip value goes to the field netIp for reuse
            // by pushMTOPYoukuFeedback. If parsing fails, feedExtra stays null and netIp keeps
            // whatever an earlier call left there.
            if(!TextUtils.isEmpty(extra)){
                feedExtra = new JSONObject(extra);
                netIp = feedExtra.optString("ip");
            }
        } catch (Exception e) {
            Log.e(TAG, "feed error");
        }

        ShareStringBuilder stringBuilder = ShareStringBuilder.getStringBuilder();
        stringBuilder.append(BusinessConfig.getVersionName() + ":")
                .append(SystemProUtils.getSystemVersion() + ":")
                .append(SystemProUtils.getDeviceName() + ":").append(":").append(net + ":")
                .append(String.valueOf(ResUtils.getDisplayMetrics().widthPixels) + "*"
                        + String.valueOf(ResUtils.getDisplayMetrics().heightPixels) + ":")
                .append(netIp + ":")
                .append(content + ":")
                .append(":").append(SystemProUtils.getUUID() + ":").append("0:");
        json.put("appInfo", stringBuilder.toString());
        // Appends "_" and the formatted current time to the text, so the same text sent twice
        // produces different content values.
        json.put("content", content
                + "_"
                + TimeUtils.getDateFormat(System.currentTimeMillis()));
        // A null feedExtra makes getFeedBackExtra start a fresh object; ytid is the text "null"
        // when no user is logged in.
        json.put("extra",
                getFeedBackExtra(feedExtra,ytid,null,true).toString());
        // extra {ethmac mac property systeminfo}
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getMTOPFeedback json=" + json.toString());
        }
        String message="";
        MtopResponse smo = BusinessMTopDao
                .getMtopResponse("com.taobao.client.user.feedback2",
                		BusinessMtopConst.API_VERSION_1,
                        SystemProUtils.getUUID(), json,
                        null, getYoukuDomain(),
                        false,
                        false,
                        false,
                        true,
                        true
                        );
        if(LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "pushComplain: "+message);
        if (smo!=null){
            try {
                byte[] bytedata =smo.getBytedata();
                if(bytedata!=null)
                    message=new String(bytedata,"UTF-8");
                // Only the FAIL_BIZ_SEND_EXCEED code reaches the listener. Processing then
                // continues to the body checks below, which decide whether to throw.
                if (mOnFeedBackServerCallBackListener!=null) {
                    if ("FAIL_BIZ_SEND_EXCEED".equals(smo.getRetCode())) {

                        mOnFeedBackServerCallBackListener.onResult(smo.getRetMsg());
                    }

                }
            } catch (Exception e) {
            }

        }
        if(LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "pushComplain: "+message);
        // A missing response or empty body throws MTOP_DATA_ERROR. Any body lacking the substring
        // SUCCESS throws MTOP_MESSAGE_FAIL carrying the body text.
        if(TextUtils.isEmpty(message))   throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        if (!message.contains("SUCCESS"))    throw new MTopException(ErrorCodes.MTOP_MESSAGE_FAIL,message);

        String feedid="";
        try {
            // If data is absent, optJSONObject returns null and the next line throws; the catch
            // then lets the method return an empty string.
            JSONObject object =new JSONObject(message);
            JSONObject data = object.optJSONObject("data");
            feedid = data.optString("id");
            if(!TextUtils.isEmpty(feedid))
                return feedid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the feedback again to mtop.alibaba.abird.user.feedback, with the first request's id
     * nested inside content. Its return value is not used by pushFeedBack. It throws MTopException
     * when no usable data object comes back.
     */
    private String pushMTOPYoukuFeedback(String content, String feedid,String extra) throws Exception {
        Log.d(TAG, "pushMTOPYoukuFeedback="+content);
        JSONObject json = new JSONObject();
        String net = "null";
        Context context = BusinessConfig.getApplicationContext();
        String utdid = UTDevice.getUtdid(context);
        // Same network classification as in pushMTOPFeedback: any failure leaves net as "null".
        try {
            int networkType = NetworkManager.getNetworkType(context);
            // 1 表示wifi
            if (networkType == 1) {
                net = "wifi";
            } else {
                net = "2g/3g";
            }
        } catch (Exception e) {
        }

        if (LoginManager.instance().isLogin()) {
            json.put("outterUserNick", LoginManager.instance().getYoukuID() + ":"
                    + LoginManager.instance().getYoukuName());
        } else {
            json.put("outterUserNick", "null");
        }
        // {'feedid':'', 'content':'','time':''}
        JSONObject contentJSON = new JSONObject();
        contentJSON.put("feedid", feedid);
        contentJSON.put("content",content);
        contentJSON.put("time",String.valueOf(System.currentTimeMillis()));


        ShareStringBuilder stringBuilder = ShareStringBuilder.getStringBuilder();
        stringBuilder.append(BusinessConfig.getVersionName() + ":")
                .append(SystemProUtils.getSystemVersion() + ":")
                .append(SystemProUtils.getDeviceName() + ":").append(":").append(net + ":")
                .append(String.valueOf(ResUtils.getDisplayMetrics().widthPixels) + "*"
                        + String.valueOf(ResUtils.getDisplayMetrics().heightPixels) + ":")
                .append(":")
                .append(netIp+":")
                .append(":")
                .append(SystemProUtils.getUUID() + ":").append("0:");
        json.put("appInfo", stringBuilder.toString());

        if(AliTvConfig.getInstance().isDModeType()){
            json.put("apptype", AliTvConfig.getInstance().mDmodeParam+"_youku");
        } else {
            json.put("apptype", "magicbox_youku");
        }

        // content is itself a JSON string holding feedid, the text and the send time in epoch
        // milliseconds.
        json.put("content", contentJSON.toString());
        // utdid
        json.put("utdid",utdid);
        // fromPage
        json.put("fromPage","ott_feedback");
        //extra
        json.put("extra", extra);

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getMTOPFeedback json=" + json.toString());
        }
        MtopResponse smo = BusinessMTopDao
                .getMtopResponse("mtop.alibaba.abird.user.feedback",
                		BusinessMtopConst.API_VERSION_1,
                        SystemProUtils.getUUID(),
                        json,
                        null,
                        getYoukuDomain(),
                        false,
                        false,
                        false,
                        true
                        );

        JSONObject data=null;
        if (smo!=null){
            try {
                byte[] bytedata =smo.getBytedata();
                String message =null;
                if(bytedata!=null)
                    message=new String(bytedata,"UTF-8");
                if(!TextUtils.isEmpty(message)){
                    JSONObject object=new JSONObject(message);
                    // data is taken only when the reply has a ret key and its text contains
                    // SUCCESS anywhere; otherwise data stays null.
                    if(object.has("ret")&&object.toString().contains("SUCCESS")){
                        data=object.optJSONObject("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (BusinessConfig.DEBUG) {
            if(data!=null&&LogProviderProxy.isLoggable(Log.INFO))
                LogProviderProxy.i(TAG, "pushComplain: "+data.toString());
        }
        // pushFeedBack catches this exception, so a failure here only skips the rest of this
        // method.
        if(data==null)   throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
        try {
            return data.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Collects the id, utdid, device name, both version names and the last stored player error
     * code into a map. It then chooses a log name and hands everything to feedbackUploadLog.
     * Exceptions are printed and swallowed.
     */
    private  void TlogUpload(String content, String feedid) {
        try {
            Log.d(TAG, "TlogUpload="+content);

            String  error_extra ="";
            SharedPreferences sp = BusinessConfig.getApplicationContext().getSharedPreferences("ott_player_error_code", Context.MODE_PRIVATE);
            error_extra = sp.getString("player_error_code","");

            Map<String, String> taskUpload = new HashMap<String, String>();
            taskUpload.put("feedback_id", feedid);
            taskUpload.put("utid", mUtdid);
            taskUpload.put("device", SystemProUtils.getDeviceName());
            taskUpload.put("version", mYingshiVer);
            taskUpload.put("dynversion", mYingshiDynamicVer);
            // For content "lag", id "123" and no stored error, this gives "lag（123_)"; the opening
            // bracket is a full-width character and the closing one is ASCII.
            taskUpload.put("reasonInfo", content + "（" + feedid + "_"
                    + error_extra + ")");
            // Checks run in order: Taitan type first, then a CIBN package name keeps the initial
            // value. After that come the WASUKM package name, then the DVB box type, then the OTT
            // box type, and anything else gets the last name.
            String TLOG_ID="cibn_feedback_23299685";
            if(AliTvConfig.getInstance().isTaitanType()){
                TLOG_ID="Taitan_TV_feedback";
            } else if (!AliTvConfig.getInstance().isCIBNPackageName()) {
                if (AliTvConfig.getInstance().isWASUKMPackageName()) {
                    TLOG_ID = "Wasukumiao_TV_feedback";
                } else if(BusinessConfig.getBoxType() == AppKeyType.DVB) {
                    TLOG_ID = "yunosTV_feedback_23058384";
                }else if(BusinessConfig.getBoxType() == AppKeyType.OTT){
                    TLOG_ID = "lianmeng_feedback_23061772";
                }else {
                    TLOG_ID = "youkuTV_feedback_23164371";
                }
            }
            feedbackUploadLog(BusinessConfig.getApplicationContext(), "FEEDBACK", TLOG_ID,
                    taskUpload);
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "PushComplainTask>>> " + "" + "issuccess:" + ",name=="
                        + TLOG_ID + " error_extra : " + error_extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues a second task so the upload work leaves the feedback task sooner. That task copies
     * the ForegroundBekill record into TLog line by line between two marker lines, then calls
     * YLog.upload in the same task.
     */
    private static void feedbackUploadLog(final Context context, final String bizType, final String logName,
            final Map<String, String> params) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                is = ForegroundBekill.readForegroundBekillReocrd(context);
                TLog.loge("Firebrick", "--- --- --- --- Abnormal Exit Logcat --- --- --- ---");
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        TLog.loge("Firebrick", line);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released even when reading stops
                    // on an IOException.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TLog.loge("Firebrick", "--- --- --- --- Logcat End --- --- --- ---");

                YLog.upload(context, bizType, logName, params);
            }
        });
    }
    
    /**
     * Adds device, memory, player and error-code fields to object, or to a new object when it is
     * null, and returns it. channelMordel is stored under the key ytid. A failure partway stops
     * the remaining puts but still returns what was added.
     */
    private JSONObject getFeedBackExtra(JSONObject object,String channelMordel, String feedid, boolean isInit){
        if(object==null){
            object =  new JSONObject();
        }
        try {
            PlayerType aliPlayerType =  OTTPlayerProxy.getInstance().getAliPlayerType();
            long memoryinfoToal = 0;
            long memoryinfoavail = 0;
            int cpuCoreNum = 0;
            // These defaults remain if any lookup in the block below throws. If the first memory
            // query fails, all four keep 0, 0, 0 and 2.
            int devicelevel = 2;
            try {
                memoryinfoToal = SystemUtils.getMemoryInfo(BusinessConfig.getApplicationContext()).totalMem;
                memoryinfoavail = SystemUtils.getMemoryInfo(BusinessConfig.getApplicationContext()).availMem;
                cpuCoreNum=Runtime.getRuntime().availableProcessors();
                devicelevel=MiscUtils.getDeviceLevel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            String sFeed_Error = "";
            try {
                SharedPreferences sp = BusinessConfig.getApplicationContext().getSharedPreferences("ott_player_error_code", Context.MODE_PRIVATE);
                sFeed_Error = sp.getString("player_error_code","");
            } catch (Exception e) {
                Log.e(TAG, "Error Code");
            }

            // An empty or unreadable stored error code is sent as the text "null" rather than
            // omitted.
            if(!TextUtils.isEmpty(sFeed_Error)){
                object.put("feed_error", sFeed_Error);
            } else {
                object.put("feed_error", "null");
            }

            // pushMTOPFeedback passes null here, so feedid is not added on that path.
            if(!TextUtils.isEmpty(feedid)){
                object.put("feedid", feedid);
            }
            object.put("utdid", mUtdid);

            object.put("ytid", channelMordel);

            object.put("pid", BusinessConfig.getPid());


            object.put("mac", BusinessConfig.getMacAddress(BusinessConfig.walnmac));
            object.put("ethmac", BusinessConfig.getMacAddress(BusinessConfig.ethmac));
            object.put("cpuCoreNum", cpuCoreNum);
            object.put("devicelevel",devicelevel);
            object.put("memoryinfoavail", memoryinfoavail);
            object.put("memoryinfoToal",  memoryinfoToal);
            // The total is divided by 1024 twice. For example, 2147483648 becomes 2048.
            object.put("mem_size", MobileInfo.getTotalMemory() / 1024 / 1024);

            object.put("os_sdk_int", Build.VERSION.SDK_INT);
            object.put("player_type", aliPlayerType);
            object.put("player_proxy", CloudConfigProxy.getInstance().isPlayerTsProxyEnable());

            // The tag map is added only when isInit is true and the feed_property system property
            // is empty; any value in that property leaves it out.
            if(TextUtils.isEmpty(SystemProUtils.getComplianceSystemProperties("feed_property", "")) && isInit)
                object.put("property",TagPropertyManager.getTagMapJsonSafe(true));

            // The same rule applies here with the feed_systeminfo property: a non-empty value
            // omits system_info.
            if(TextUtils.isEmpty(SystemProUtils.getComplianceSystemProperties("feed_systeminfo", "")) && isInit)
                object.put("system_info",BusinessConfig.getSystemInfo(true).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Chooses the MTOP host. The debug.yingshi.server_type property selects online, pre or daily
     * hosts, and any other number gets the default host.
     */
    public  static String getYoukuDomain(){
        int type = 0;
        //debug with properties
        type = SystemUtil.getInt("debug.yingshi.server_type", 0);
        String domain;
        String defaultDomain = "acs.youku.com";
        String conf = SystemProUtils.getLicense();

        switch (type) {
            case SERVER_ONLINE:
                // For the online type, a license value of "1" or "7" picks its own host, and every
                // other license value, including empty, gets the default host.
                domain = "1".equals(conf) ? "heyi-acs.cp12.wasu.tv" : "7".equals(conf) ? "heyi-acs.cp31.ott.cibntv.net":"acs.youku.com";
                break;
            case SERVER_PRE:
                domain = "pre-acs.youku.com";
                break;
            case SERVER_DAILY:
                domain = "daily-acs.youku.com";
                break;
            default:
                domain = defaultDomain;
                break;
        }
        return domain;
    }
    /**
     * Written by pushMTOPFeedback from the ip key of extra and read by pushMTOPYoukuFeedback, so
     * it must be filled before the second request is built. It keeps its value across submissions.
     */
    private String netIp="";
    /**
     * 系统属性或Orange配置开启时才上报优酷反馈
     * @return
     */
    private boolean isCanUploadYoukuFeed(){
        // Any non-empty value, whatever its text, counts as enabled. The system property is
        // checked before the OrangeConfig value, and empty in both means disabled.
        String baseConf=SystemProUtils.getComplianceSystemProperties(CAN_FEED_YOUKU, "");
        if(!TextUtils.isEmpty(baseConf)){
            return true;
        }
        String orange=OrangeConfig.getInstance().getOrangeConfValue(CAN_FEED_YOUKU, "");
        if(!TextUtils.isEmpty(orange)){
            return true;
        }
        return false;
    }
    /**
     * Set once in the constructor and read by TlogUpload and getFeedBackExtra on each submission.
     */
    private String mUtdid;
    private String mYingshiVer;
    private String mYingshiDynamicVer;
    /**
     * Used as the key for both the compliance system property and the OrangeConfig lookup.
     */
    private String CAN_FEED_YOUKU="can_feed_youku";
}
