/*
 * Wraps the Analytics UT reporting SDK behind one singleton, created when the class loads. The
 * singleton starts the SDK, adds device and login properties to outgoing UT events, and picks the
 * click (2101), exposure (2201) or plain send path from each event id. An event sent before
 * AnalyticsMgr reports the SDK as initialized is rescheduled on the thread pool every 5 seconds
 * until it is. A second path queues events in mUtEventList and posts a delayed MSG_REPORT_CACHED
 * to the SDK handler, so batches wait for 3 seconds of quiet; reportCachedEvent then drains the
 * queue in slices. The amSend, avSend and recordXiaomi helpers only forward to Analytics when its
 * instance exists.
 */
package com.yunos.tv.ut;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.analytics.AnalyticsMgr;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.common.utils.GuidUtils;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.player.proxy.OTTPlayerProxy;
import com.yunos.tv.utils.MapValueUtils;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.utils.SystemUtil;
import com.yunos.tv.yingshi.analytics.AMArgs;
import com.yunos.tv.yingshi.analytics.AVArgs;
import com.yunos.tv.yingshi.analytics.Analytics;
import com.yunos.tv.yingshi.analytics.UTExtraArgs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UtManager implements Analytics.UTReportCallback{
    
    protected static final String TAG = "UtManager";
    /**
     * Delay before Analytics.MSG_REPORT_CACHED is delivered; each added event or key press
     * restarts it.
     */
    protected static final long DELAY_CACHE_MSG_TIME = 3000L;//缓存延时上报时间
    /**
     * Checked by equality in reportCachedEvent, so only exactly -1 means "send the whole queue";
     * other negative values are not treated as unlimited.
     */
    protected static final int MAX_UT_REPORT_COUNT = -1;//UT上报最大数量限制,-1不限制
    /**
     * Initial value of mUtReportCount; reportCachedEvent does not read that field and takes its
     * count as an argument instead.
     */
    public static final int DEFAULT_UT_REPORT_COUNT = 10;//缺省上报数量限制
    /**
     * Built when the class loads, so getInstance never returns null; every handler message posted
     * here carries this same instance as its obj.
     */
    protected static UtManager mInstance = new UtManager();//单例
    private final String EXT_PID = "ext_pid";
    protected int mUtReportCount = DEFAULT_UT_REPORT_COUNT;
    public static final int Optimize_Memory_Count = 5;
    /**
     * Cache for getChhongDeviceName; while it stays empty, each call reads the device info file
     * again.
     */
    private static String chhongProductName = "";
    /**
     * Compared with BusinessConfig.getPid() in setGlobalArgs to decide which system property
     * supplies bi_device_model.
     */
    private static String tcl_wasu_pid = "8c21f2c4bfb7d16d";
    private AtomicInteger mEventId = new AtomicInteger(100);
    private ConcurrentHashMap<String, Integer> mIdTable = new ConcurrentHashMap<String, Integer>(100);
    private ConcurrentHashMap<Integer, String> mIdIndex = new ConcurrentHashMap<Integer, String>(100);
    /**
     * Filled by addCacheUtEvent and drained by reportCachedEvent, which swaps in a new list
     * instead of removing entries one by one.
     */
    protected List<UtCachedEvent> mUtEventList = new LinkedList<UtCachedEvent>();
    /**
     * Sent as ext_pid by setGlobalArgs on every event; setExtPid maps null to an empty string, so
     * the field is never null.
     */
    private String mExtPid = "";
    public static String UT_PROPERTIES_CONTROLNAME = "controlname";

    private UtManager() {
        mUtEventList = new LinkedList<UtCachedEvent>();
    }
    public static UtManager getInstance() {
        return mInstance;
    }

    /**初始化UT
     * @param authCode UT要求参数
     * @param homeActivityPath UT要求参数
     */
    public void init(String authCode, String homeActivityPath,long appInitTimestamp) {
        // SDK failures inside the try are logged, not thrown, so the domain setup and the cache
        // flush below still run when Analytics.init fails.
        String versionName = BusinessConfig.getVersionName();        
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "homeActivityPath=" + homeActivityPath  + ",onCreateTime=" + appInitTimestamp +  ",versionName=" + versionName);
        try {
            Analytics.init(
                    BusinessConfig.getApplication(),
                    BusinessMtopConst.APP_KEY,
                    authCode,
                    versionName,
                    BusinessConfig.getChannelId(),
                    BusinessMtopConst.PLAY_MODERL, homeActivityPath,appInitTimestamp);

            if (AliTvConfig.getInstance().bIsXiaomiPlatform){
                initXiaoMiUtSdk();
            }
            // Real-time logging is turned on only for debug builds that also have the UT real-time
            // switch set; in every other case it is explicitly turned off.
            Boolean utRealtimeSwitcher = BusinessConfig.DEBUG && SystemUtil.isUtRealTimeTurnOn();
            enableRealTimeLog(utRealtimeSwitcher);
        } catch (Exception e) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "Analytics init error.", e);
        }

        //非DEBUG模式,生产环境, 配置ut域名,不使用默认域名
        boolean isDebug = BusinessConfig.DEBUG;
        boolean isDebugYingshi = SystemUtil.isUtRealTimeTurnOn();
        // This is the negation of the real-time condition above: the compliance domains replace
        // the defaults unless the build is debug and the real-time switch is on.
        if (false == isDebug || false == isDebugYingshi) {
            String tmpHost4TimeAdjustService = "api.m.taobao.com";
            if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "setHost4TimeAdjustService and  setHostPort4Http");
            String hosthttp = SystemProUtils.getComplianceDomain(tmpHost4TimeAdjustService);
            if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "UTsetHost4TimeAdjustService domain=" + hosthttp + ", default=" + tmpHost4TimeAdjustService);
            String tmpHostPort4Http = "adash.m.taobao.com";//默认
            String hosthttpport = SystemProUtils.getComplianceDomain(tmpHostPort4Http);
            if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "UTsetHostPort4Http adashdomain=" + hosthttpport + ", default=" + tmpHostPort4Http);

            // If Analytics.init threw and no instance exists, the domains are silently not
            // applied.
            if (null!=Analytics.getInstance()) {
                Analytics.getInstance().setDomain(hosthttp, hosthttpport);
            }
        }
        //上次没上报完的先补报
        utCacheFlush();
    }

    protected void initXiaoMiUtSdk() {

        Log.d(TAG,"initXiaoMiUtSdk");
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().initXiaoMiSDK(BusinessConfig.getApplication(), BusinessConfig.getChannelId());
        }
    }

    public void recordXiaomiPageStart(Context context,String page){

        if (Analytics.getInstance() != null) {

            Analytics.getInstance().recordXiaomiPageStart(context,page);
        }
    }

    public void recordXiaomiPageEnd(){

        if (Analytics.getInstance() != null) {

            Analytics.getInstance().recordXiaomiPageEnd();
        }
    }
    /**
     * init calls this last, after the domains are set, so the SDK can report what it still holds
     * from an earlier run.
     */
    public void utCacheFlush() {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().utCacheFlush();
        }
    }
    /**
     * Passes the device UUID along with the flag; nothing happens before an Analytics instance
     * exists.
     */
    public void enableRealTimeLog(boolean enable) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().enableRealTimeLog(enable,SystemProUtils.getUUID());
        }
    }
    /**是否上报av数据
     *
     * */
    public void enableAvDataUpload() {
        // isTaitanType devices always upload AV data. Other devices read yingshi_av_upload, which
        // defaults to false on DMode devices and true elsewhere.
        if (null!=Analytics.getInstance()) {
            boolean enable= false;
            if (AliTvConfig.getInstance().isTaitanType()) {
                enable = true;
            }else {
                // DMode类型默认不开启av, 由系统属性控制
                enable="true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("yingshi_av_upload", (AliTvConfig.getInstance().isDModeType() ? "false" : "true" )));
                //校验, 实现DMode策略
                if (enable && AliTvConfig.getInstance().isDModeType()) {
                    // DMode sampling treats the value as a percentage, clamped to 0..100; a value
                    // that does not parse leaves the default of 10.
                    String sample = SystemProUtils.getComplianceSystemProperties("yingshi_av_upload_sample_rate", "10");
                    if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "DMode type enabled yingshi_av_upload, try calc sampleRate. sample=" + sample);
                    int sampleRate = 10;
                    try {
                        sampleRate = Integer.valueOf(sample);
                        if(sampleRate<0) sampleRate = 0;
                        if(sampleRate>100) sampleRate = 100;
                    } catch (NumberFormatException e) {}// ignore e
                    // Upload is kept when rate*10 is at least a random draw from 0..999. Rate 10
                    // gives 100, so draws 0..100 keep it, about 10.1% of devices. Rate 100 always
                    // keeps it, and rate 0 keeps it only on a draw of 0.
                    if(sampleRate*10<new Random().nextInt(1000)){
                        enable = false;
                        if( LogProviderProxy.isLoggable(Log.WARN))LogProviderProxy.w(TAG, "disableAvDataUpload because of sampleRate");
                    }
                }
                // Debug builds can force upload back on through debug.av.upload after the property
                // or the sampling turned it off; the isTaitanType branch never reaches this.
                if(!enable && BusinessConfig.DEBUG) {
                    enable = "true".equalsIgnoreCase(SystemProUtils.getSystemProperties("debug.av.upload"));
                }
            }
            if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "enableAvDataUpload enable=" + enable);
            Analytics.getInstance().setAVEnable(enable);
        }else {
            if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "enableAvDataUpload enable faile");
        }
    }
    /**
     * The pid is stored for setGlobalArgs and also handed at once to the player proxy through
     * addPublicUTProp under the same ext_pid key.
     */
    public void setExtPid(String pid) {
        if (pid == null) {
            pid = "";
        }
        mExtPid = pid;
        
        Map<String, String> map = new HashMap<String, String>();
        map.put(EXT_PID, mExtPid);
        OTTPlayerProxy.getInstance().addPublicUTProp(map);
    }
    
    /**
     * Unlike utSend, a null argument throws here. The event then goes through _utSend, so its id
     * still chooses the 2101, 2201 or plain path, and it waits for SDK initialization.
     */
    public void send(UTArgs utArgs) {

        if (utArgs == null) {
            throw new IllegalArgumentException("utArgs=null");
        }
        
    	if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "utArgs:" + utArgs);
    	
    	UTExtraArgs args = new UTExtraArgs(utArgs.getEventId());
        args.setPageName(utArgs.getPageName());
        utArgs.formatUtargsData();
        args.setProp(utArgs);
        
        _utSend(args);
    }
    
    /**
     * Goes straight to the 2201 path whatever the event id is, after adding global properties with
     * the login check; unlike _utSend, it does not wait for AnalyticsMgr.isInit.
     */
    public void send2201(UTArgs utArgs) {

        if (utArgs == null) {
            throw new IllegalArgumentException("utArgs=null");
        }
        
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "send2201 utArgs:" + utArgs);
        
        UTExtraArgs args = new UTExtraArgs(utArgs.getEventId());
        args.setPageName(utArgs.getPageName());
        utArgs.formatUtargsData();
        args.setProp(utArgs);
        
        _utSend2201(setGlobalArgs(args));
    }
    
    /**
     * Same as send2201 but forces the 2101 path, again without the initialization wait or retry.
     */
    public void send2101(UTArgs utArgs) {

        if (utArgs == null) {
            throw new IllegalArgumentException("utArgs=null");
        }
        
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "send2101 utArgs:" + utArgs);
        
        UTExtraArgs args = new UTExtraArgs(utArgs.getEventId());
        args.setPageName(utArgs.getPageName());
        utArgs.formatUtargsData();
        args.setProp(utArgs);
        
        _utSend2101(setGlobalArgs(args));
    }

    /**
     * @Deprecated use utSend(UTExtraArgs) instead
     */
    @Deprecated
   public void utSend(String event, final String pageName, Map<String, String> keyValues) {
        utSend(event, pageName, keyValues, null);
    }

    /**
     * @Deprecated use utSend(UTExtraArgs) instead
     */
    @Deprecated
   public void utSend(String event, final String pageName, Map<String, String> keyValues, TBSInfo tbsInfo) {
        // An empty pageName falls back to tbsInfo.tbsFromInternal when that is set; otherwise the
        // empty or null name is sent as it is.
        final String pageName1;
        if (TextUtils.isEmpty(pageName)) {
           if (null!=tbsInfo && !TextUtils.isEmpty(tbsInfo.tbsFromInternal)) {
               pageName1 = tbsInfo.tbsFromInternal;
           }else {
               pageName1 = pageName;
           }
       }else {
           pageName1 = pageName;
       }
        
        final Map<String, String> keyValues2 = TBSInfo.getUTFromMap(keyValues, tbsInfo);
        
        UTExtraArgs args = new UTExtraArgs(event);
        args.setPageName(pageName1);
        args.setProp(keyValues2);
        _utSend(args);
    }
    
    public void utSend(final UTExtraArgs pendArgs) {
        utSend(pendArgs, true);
    }
    
    /**
     * Null is logged and dropped rather than thrown. With checkLogin false, the login query is
     * skipped, so yt_id and yt_name are not added and is_login becomes false unless the caller
     * already set it.
     */
    public void utSend(final UTExtraArgs pendArgs, boolean checkLogin) {
        if (pendArgs == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "args=" + pendArgs);
            return;
        }
        _utSend(pendArgs, checkLogin);
    }
    
    /**
     * @Deprecated use utSend(UTExtraArgs) instead
     */
    @Deprecated
    public void utSend(String event, Map<String, String> keyValues, TBSInfo tbsInfo) {
        // Same as the four-argument form with a null page name, so the page name comes from
        // tbsInfo.tbsFromInternal when that is present.
        utSend(event, null, keyValues, tbsInfo);
    }
    

    public void amSend(AMArgs args) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().amSend(args);
        }
    }
    
    /**
     * AV统计的发送
     * @param args
     */
    public void avSend(AVArgs args) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().avSend(args);
        }
    }
    
    /**
     * Shorthand that always performs the login check.
     */
    protected UTExtraArgs setGlobalArgs(UTExtraArgs args) {
        return setGlobalArgs(args, true);
    } 
    
    protected UTExtraArgs setGlobalArgs(UTExtraArgs args, boolean checkLogin) {
        
        if (args == null) {
            return null;
        }
        
        // A missing map is created so the global keys always have a place to go; args.prop is
        // changed in place and the same args object is returned.
        if(null==args.prop)
        {
            args.prop = new HashMap<String, String>();
        }
        Map<String, String> argsMap = args.prop;
        
        try {
            boolean isLogin = false;
            if(checkLogin)
                isLogin = LoginManager.instance().isLoginUT();
            // Account fields and is_login are added only when the keys are absent, so a caller's
            // own values win; the device keys below are written through putValuePair on every
            // call.
            if (isLogin) {
                if (!argsMap.containsKey("yt_id"))
                    MapValueUtils.putValuePair(argsMap,"yt_id", LoginManager.instance().getYoukuID());
                if (!argsMap.containsKey("yt_name"))
                    MapValueUtils.putValuePair(argsMap,"yt_name", LoginManager.instance().getYoukuName());
            }
            if (!argsMap.containsKey("is_login"))
                MapValueUtils.putValuePair(argsMap,"is_login",String.valueOf(isLogin));
            
            MapValueUtils.putValuePair(argsMap,"uuid", SystemProUtils.getUUID());
            
            String productName = SystemProUtils.getDeviceName();
            MapValueUtils.putValuePair(argsMap,"product_name", productName);
            
            MapValueUtils.putValuePair(argsMap,"pid", BusinessConfig.getPid());
            
            MapValueUtils.putValuePair(argsMap,"guid", GuidUtils.getGUID(BusinessConfig.getApplicationContext()));

            MapValueUtils.putValuePair(argsMap,"device_model", Build.MODEL);
            
            MapValueUtils.putValuePair(argsMap,"version_code", BusinessConfig.getVersionCode(BusinessConfig.getApplicationContext()));
            
            MapValueUtils.putValuePair(argsMap,"package_name", BusinessConfig.getApplicationContext().getPackageName());
            
            MapValueUtils.putValuePair(argsMap,EXT_PID, mExtPid);
            
            // bi_device_model: when the pid matches tcl_wasu_pid it comes from
            // persist.sys.tcl.model. For device names starting with changhong_ it comes from
            // persist.product.device.model, then from the model line of /tmp/tvinfo. Any other
            // device, or an empty result, is sent as the literal string null.
            String deviceModel = "";
            //for TCL
            if(tcl_wasu_pid.equals(BusinessConfig.getPid()))
            {
                deviceModel = SystemProUtils.getSystemProperties("persist.sys.tcl.model");
            }
            //for changhong
            else if(!TextUtils.isEmpty(productName) && productName.startsWith("changhong_"))
            {
                deviceModel = SystemProUtils.getSystemProperties("persist.product.device.model");
                if(TextUtils.isEmpty(deviceModel))
                {
                    deviceModel =  getChhongDeviceName();
                    Log.d(TAG,"chhongdevice="+deviceModel);
                }
            }
            if(TextUtils.isEmpty(deviceModel))
            {
                MapValueUtils.putValuePair(argsMap, "bi_device_model", "null");
            }
            else {
                MapValueUtils.putValuePair(argsMap, "bi_device_model", deviceModel);
            }
            Log.d(TAG, "device bi_model=" + deviceModel);
            
            //SN号
            String sn = Build.SERIAL;
            // An empty Build.SERIAL is reported as unknow so the sn key always has a value.
            if (TextUtils.isEmpty(sn)) {
                sn = "unknow";
            }
            
            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "device sn=" + sn);
            }
            MapValueUtils.putValuePair(argsMap, "sn", sn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return args;
    }
    
    private void _utSend(final UTExtraArgs pendArgs) {
        _utSend(pendArgs, true);        
    }
    
    private void _utSend(final UTExtraArgs pendArgs, boolean checkLogin) {
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "mSendProxy utSend  args:" + pendArgs);
        if (pendArgs == null) {
            return;
        }
        // Sends only when AnalyticsMgr reports the SDK as initialized and an instance exists;
        // otherwise the event is scheduled again 5 seconds later.
        if (AnalyticsMgr.isInit && Analytics.getInstance() != null) {
            try {
                UTExtraArgs newArgs = setGlobalArgs(pendArgs, checkLogin);
                String eventId = newArgs.getEventId();
                // Routing by event id, ignoring case: click_play goes to 2101, exp_card or any id
                // containing exposure goes to 2201, and everything else goes to the plain utSend.
                if (!TextUtils.isEmpty(eventId) && eventId.toLowerCase().startsWith("click")) {
                    _utSend2101(newArgs);
                    return;
                } else if (isNeedSend2201(eventId)) {
                    _utSend2201(newArgs);
                    return;
                } else {
                    if(Analytics.getInstance()!=null) {
                        Analytics.getInstance().utSend(newArgs);
                        return;
                    }
                    else if (Analytics.getInstance()==null && LogProviderProxy.isLoggable(Log.ERROR)) {
                        LogProviderProxy.e(TAG, "UT error. Analytics.getInstance()=null");
                    }
                }
            } catch (Exception e) {
                if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "_utSend exception=", e);
            }
            // Reached only when nothing was sent, either after an exception above or because the
            // instance was null; the latter logs the same text twice.
            if (LogProviderProxy.isLoggable(Log.ERROR)) {LogProviderProxy.e(TAG, "UT error. Analytics.getInstance()=null");}
        } else {
            //UT-SDK未初始化,放到线程池中延时几秒重试
            ThreadPool.schedule(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The retry calls the one-argument overload, so checkLogin is true on retry
                    // even if the caller passed false; retries go on every 5 seconds for as long
                    // as the SDK is not initialized.
                    _utSend(pendArgs);
                    return null;
                }
            }, 5000L, TimeUnit.MILLISECONDS);
        
        }
    }
    
    /**
     * Matches ignore case: an exp_ prefix or exposure anywhere, so ItemExposure matches while
     * expo_x does not.
     */
    protected boolean isNeedSend2201(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return false;
        }
        eventId = eventId.toLowerCase();
        return eventId.startsWith("exp_") || eventId.startsWith("exposure_") || eventId.contains("exposure");
    }
    
    /**
     * 发送新ut接口2201
     * @param args
     */
    protected void _utSend2201(UTExtraArgs args) {
        // Does not add global properties itself; within this class both callers pass args already
        // filled by setGlobalArgs.
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "mSendProxy utSend2201  args=" + args);
        try {
            if (Analytics.getInstance() != null) {
            	Analytics.getInstance().utSend2201(args);
                return;
            } else if (Analytics.getInstance()==null && LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "UT error. Analytics.getInstance()=null");
            }
        } catch (Exception e) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "_utSend2201 exception e", e);
        }
        // Logged whenever the send did not return normally, whether the instance was null or the
        // SDK threw.
        if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "UT error. _utSend2201" + "Exception");
    }
    
    /**
     * 发送新ut接口2101
     * @param args
     */
    private void _utSend2101(UTExtraArgs args) {
        // Same contract as _utSend2201, used for click events and for send2101.
        if( LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "mSendProxy utSend2101  args=" + args);
        try {
            if (Analytics.getInstance() != null) {
            	Analytics.getInstance().utSend2101(args);
                return;
            } else if (Analytics.getInstance()==null && LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "UT error. Analytics.getInstance()=null");
            }
        } catch (Exception e) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "_utSend2101 exception e", e);
        }
        if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "UT error. _utSend2101" + "Exception");
    }
    
    /**
     * Only stored; the value takes effect only where a caller passes getUtReportCount() to
     * reportCachedEvent.
     */
    public void setUtReportCount(int count) {
    	mUtReportCount = count;
    }
    
    public int getUtReportCount() {
    	return mUtReportCount;
    }
    
    /**
     * Each key event removes and re-posts MSG_REPORT_CACHED, so it is delivered only after 3 s
     * without key input.
     */
    public void onDispatchKeyEvent(KeyEvent event) {
        // Without a handler nothing is rescheduled, so key presses cannot start a cached report.
        if (getUtHandler() == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "onDispatchKeyEvent Analytics init error getUtHandler()=null.");
            return;
        }
        Message msg = getUtHandler().obtainMessage(Analytics.MSG_REPORT_CACHED);
        msg.obj = UtManager.getInstance();
        getUtHandler().removeMessages(Analytics.MSG_REPORT_CACHED);
        getUtHandler().sendMessageDelayed(msg, DELAY_CACHE_MSG_TIME);
    }
    public void addCacheUtEvent(String event, Map<String, String> keyValues) {
        // Events with no id or no properties are dropped. Other events are queued even when no
        // handler exists, and they wait until a later call finds one.
        if(event == null || event.isEmpty() || keyValues == null || keyValues.isEmpty()) {return;}
        UtCachedEvent utEvent = new UtCachedEvent();
        utEvent.eventId = event;
        // The caller's map is stored by reference, so changes the caller makes before the report
        // are what get sent.
        utEvent.eventProperties = keyValues;
        mUtEventList.add(utEvent);

        if (getUtHandler() == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "addCacheUtEvent Analytics init error getUtHandler()=null.");
            return;
        }
        Message msg = getUtHandler().obtainMessage(Analytics.MSG_REPORT_CACHED);
        msg.obj = UtManager.getInstance();
        // Removing before posting keeps a single pending MSG_REPORT_CACHED; every add restarts the
        // 3 s wait.
        getUtHandler().removeMessages(Analytics.MSG_REPORT_CACHED);
        getUtHandler().sendMessageDelayed(msg, UtManager.DELAY_CACHE_MSG_TIME);
    }

    //上报的参数
    public static  class UtCachedEvent {
        /**
         * Stays null when the event was added through the two-argument addCacheUtEvent.
         */
        public String eventId;
        public String pageName;
        public Map<String, String>  eventProperties;
    }    
    
    /**
     * Same as the two-argument form, but the page name is kept for the UTExtraArgs that
     * reportCachedEvent builds.
     */
    public void addCacheUtEvent(String event, String pageName, Map<String, String> keyValues) {
        if(event == null || event.isEmpty() || keyValues == null || keyValues.isEmpty()) {return;}
        UtCachedEvent utEvent = new UtCachedEvent();
        utEvent.eventId = event;
        utEvent.eventProperties = keyValues;
        utEvent.pageName = pageName;
        mUtEventList.add(utEvent);
        
        if (getUtHandler() == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "addCacheUtEvent Analytics init error getUtHandler()=null.");
            return;
        }
        Message msg = getUtHandler().obtainMessage(Analytics.MSG_REPORT_CACHED);
        msg.obj = UtManager.getInstance();
        getUtHandler().removeMessages(Analytics.MSG_REPORT_CACHED);
        getUtHandler().sendMessageDelayed(msg, UtManager.DELAY_CACHE_MSG_TIME);
    }    
   
    // 如果 reportCount为-1，则全部上报
    public void reportCachedEvent(int reportCount) {
        int utEventSize = mUtEventList.size();
        if (utEventSize <= 0) {
            return;    
        }
        List<UtCachedEvent> utEvents = null;
        // With 25 events queued and reportCount 10, items 0..9 are sent, 15 stay, and the message
        // is re-posted; two more rounds of 10 and 5 follow, 3 seconds apart. With -1, or when at
        // most reportCount events are queued, the whole list is taken and replaced by an empty
        // one.
        if (reportCount == MAX_UT_REPORT_COUNT || utEventSize <= reportCount) {
            utEvents = mUtEventList;
            mUtEventList = new LinkedList<UtCachedEvent>();    
        }
        else {   
            // Both halves are copied because subList is a view; the fresh list detaches the batch
            // being sent. reportCount must be -1 or non-negative, since subList rejects other
            // negative bounds; a count of 0 sends nothing and leaves the queue unchanged.
            utEvents = new LinkedList<UtCachedEvent>(mUtEventList.subList(0, reportCount));
            mUtEventList = new LinkedList<UtCachedEvent>(mUtEventList.subList(reportCount, utEventSize));
        }
        if(utEvents != null) {
            for (int i = 0; i < utEvents.size(); i++) {
                UtCachedEvent theEvent = utEvents.get(i);
                UTExtraArgs args = new UTExtraArgs(theEvent.eventId);
                args.setPageName(theEvent.pageName);
                args.setProp(theEvent.eventProperties);
                // Each cached event goes through _utSend, so it gets the global properties, the
                // login check, the routing by event id and the initialization retry.
                _utSend(args);
            }
        }
        if (getUtHandler() == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "reportCacheUtEvent Analytics init error getUtHandler()=null.");
            return;
        }
        //补报任务,保持3秒周期
        if (mUtEventList!=null && mUtEventList.size() > 0) {
            getUtHandler().removeMessages(Analytics.MSG_REPORT_CACHED);
            Message msg = getUtHandler().obtainMessage(Analytics.MSG_REPORT_CACHED);
            msg.obj = UtManager.getInstance();
            getUtHandler().sendMessageDelayed(msg, UtManager.DELAY_CACHE_MSG_TIME);
        }
    }
   
    public void clearCacheUtEvent() {
        // Posts MSG_FLUSH_CACHED at once, without delay and without removing a pending
        // MSG_REPORT_CACHED. The list is not touched here.
        if (getUtHandler() == null) {
            if( LogProviderProxy.isLoggable(Log.ERROR))LogProviderProxy.e(TAG, "clearCacheUtEvent Analytics init error getUtHandler()=null.");
            return;
        }
        Message msg = getUtHandler().obtainMessage(Analytics.MSG_FLUSH_CACHED);
        msg.obj = UtManager.getInstance();
        getUtHandler().sendMessage(msg);
    }
    
    /**
     * Returns null until an Analytics instance exists; every scheduling method in this class
     * checks for that and gives up with an error log.
     */
    public Handler getUtHandler() {
        if (Analytics.getInstance() != null)
            return Analytics.getInstance().getUtHandler();
        return null;
    }
    
    public static boolean isUtTurnOn() {
        return SystemUtil.isUTExposure();   
    }
    
    private static String utDebugKey() {
        // Joins a fixed prefix with the device UUID.
        return "android-yingshiboutique-" + SystemProUtils.getUUID();
    }
    /*
     * 获取长虹盒子的deviceName
     */
    private  String getChhongDeviceName() {

        
        // Only a non-empty result is cached; a missing file or a missing model line makes later
        // calls read the file again.
        if(TextUtils.isEmpty(chhongProductName))
        {

            File chhongDeviceInfoFile = new File("/tmp/tvinfo");
            if(chhongDeviceInfoFile.exists())
            {
                BufferedReader chhongDeviceInfoReader = null;
                try {
                    chhongDeviceInfoReader = new BufferedReader(new FileReader(chhongDeviceInfoFile));
                    String line = null;
                    while ((line = chhongDeviceInfoReader.readLine()) != null) {
                        // The first line starting with model wins, and the value is everything
                        // after the first '=', so model=A=1 gives A=1. A model line with no '='
                        // makes c[1] throw; the catch below logs it and the cache stays empty.
                        if(line.startsWith("model")) {
                            String[] c = line.split("=",2);
                            chhongProductName = c[1];
                            Log.d(TAG,"getproductName:"+chhongProductName);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get model info error:" + e);
                } finally {
                    // The reader is closed in finally, whether the read succeeded or threw.
                    if (chhongDeviceInfoReader != null) {
                        try {
                            chhongDeviceInfoReader.close();
                            Log.d(TAG, "reader.close:");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }
            }
        }
        // An empty return makes setGlobalArgs report bi_device_model as the string null.
        return chhongProductName;
    
    }
    
}
