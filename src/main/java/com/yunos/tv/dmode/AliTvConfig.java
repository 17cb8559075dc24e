/*
 * Holds one process-wide set of packaging and licensing settings for the TV app, reached through
 * getInstance(). initAliTvConfigEnv reads the app's BuildConfig by reflection into the instance
 * fields, then init_AliTvConfig derives platform flags, picks the online app key and security auth
 * code from mDmodeParam, and maps the domain license to a license auth code. The derived flags are
 * only correct once BuildConfig values are in place, so the read has to come before the
 * derivation. Most fields are volatile and written through plain setters. A small key/value cache
 * is kept apart and guarded by mSyncObject.
 */
package com.yunos.tv.dmode;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.youku.android.mws.provider.env.DeviceEnvProxy;
import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AliTvConfig {

    private static final String TAG = "AliTvConfig";
    
    public static final String LOGONAME_CIBN = "cibn";
    public static final String LOGONAME_KUMIAO = "kumiao";
    public static final String LOGONAME_WASU = "wasu";
    public static final String LOGONAME_YST = "yst";
	
    /**
     * License auth codes: setUseLicenseAuthCode accepts only these two values (case-insensitively)
     * and turns anything else into HUASHU_AUTHCODE.
     */
    public static final String HUASHU_AUTHCODE = "huashu";
    /**CIBN推荐使用的cibn.*/
    public static final String CIBN_AUTHCODE = "cibn";
    /**
     * Initial value of mUseLicenseAuthCode; it stays null until setUseLicenseAuthCode or
     * initDmodeAuthCode runs.
     */
    public static final String NO_AUTHCODE = null;
    public static final String APP_SECURITY_AUTHCODE = "uuid";

    /**
     * Online app keys; setAppKeyParams chooses exactly one of these as the current app key,
     * according to mDmodeParam.
     */
    public static final String CHILD_HALL_APP_ONLINE_KEY = "23070296";
    public static final String CHILD_CIBN_APP_ONLINE_KEY = "24588209";
    public static final String YKIOT_APP_ONLINE_KEY = "25020498";
    public static final String KUMIAO_APP_ONLINE_KEY= "24533014";
    public static final String YSDMODE_APP_ONLINE_KEY = "23771225";
    public static final String WASU_APP_ONLINE_KEY = "24889135";
    public static final String WASU_TAITAN_APP_ONLINE_KEY = "25108083";
    public static final String CIBN_APP_ONLINE_KEY = "23299685";
    
    /**
     * Static and mutable: setAppKeyParams overwrites it on each run with a non-empty mDmodeParam,
     * so every instance sees the last value written.
     */
    @Deprecated
    public static String DMODE_SECURITY_AUTHCODE = "uuid";

    /**
     * Starts as the CIBN key and is replaced by whichever key setAppKeyParams picks.
     */
    @Deprecated
    public static String DMODE_APP_ONLINE_KEY = CIBN_APP_ONLINE_KEY;
    
    public static final String UUID_SECURITY_AUTHCODE = "uuid";

    public static final String defaultDeviceMode = "TVYoukuApp";

    // 域名标识.
    public static final int DOMAINTYPE_YST = 9;
    /**
     * The values checked by setDomainLicense and initDmodeAuthCode; any other number, including
     * DOMAINTYPE_YST, ends in the huashu license auth code.
     */
    public static final int DOMAINTYPE_WASU= 1;
    public static final int DOMAINTYPE_CIBN= 7;
    
    /**
     * Defaults to 1, the same value as DOMAINTYPE_WASU, until initDmodeBuildConfig or
     * setDomainLicense replaces it.
     */
    public volatile int domainLicense = 1;
    public volatile String mCurrentSecurityAuthCode;
    public volatile String mCurrentAppKey;
    public volatile boolean mbDModeType = false;
    public static final  String XIAOMI_DEVICE_MODEL = "xiaomi";
    /**
     * Package-mode flags written by setAppKeyParams; at most one of the cibn, wasu and IOT flags
     * is true after it runs with a non-empty mDmodeParam.
     */
    public volatile boolean mbWasuKMPackageName = false;
    public volatile boolean mbDMODEKMPackageName = false;
    public volatile boolean mbIOTPackageName = false;
    public volatile boolean mbCIBNPackageName = false;
    public volatile String mUseLicenseAuthCode = NO_AUTHCODE;
    public volatile boolean mbCIBNLicense = false;
    public volatile boolean isUseAccountSDK = true;
    public volatile boolean mbTaitanType = false;
    public volatile String deviceMode = defaultDeviceMode;
    public volatile String pid = "";
    public volatile String appScheme = "yunostv_yingshi"; 
    public volatile String newactivityScheme = "tvblitzweb";
    /**
     * Unlike its neighbours this field is not volatile; it is written once in
     * initDmodeBuildConfig.
     */
    public String bootCfgSuffix = "";
    public volatile String baseVersionName;
    public volatile String currentVersionName;

    private volatile boolean mIsKidsHall = false;
    private volatile boolean mIsKidsCibn = false;
	
    /**
     * Set true by setUseLicenseAuthCode for a recognised code; nothing in this class sets it back
     * to false.
     */
    private volatile boolean mbUseLicense = true;
    public volatile String mDmodeParam = "";
    public volatile String extParam = "";
    public volatile String mtl_productId = "yingshi_dmode";
    public volatile String app_packageName = "";
    public volatile boolean isShowGuider = true;
    public volatile boolean isUseUniversalSearch = false;
    public volatile boolean bDefaultPortraitTab = true;
    public volatile String usePlatform = "";
    public volatile boolean bIsTCLPlatform = false;
    public volatile boolean bIsXiaomiPlatform = false;
    //渠道号
    public volatile String publishChannel= "10013564";
    public volatile boolean isDebug = false;
    public volatile boolean isUseScreenPlayBackExit = false;

    public volatile boolean isCloseLive = false;
    public volatile boolean isOpenDataPanel = false;
    public volatile boolean isRemoteSo = false;
    public volatile boolean isAccountSdkServer = false;

    /**
     * Lock object for mCacheDatas; all four cache helpers below synchronize on it.
     */
    public final Object mSyncObject = new Object();
    /**
     * Public HashMap that is not thread-safe by itself; code that touches it directly should hold
     * mSyncObject to stay consistent with the helpers.
     */
    public Map<String, Object> mCacheDatas = new HashMap<String, Object>();
    public volatile boolean mIsOperatorChannel = false;
    public volatile boolean mSelfUpgradeEnable = true;
    public volatile String mOperatorPid;

    /**
     * Lazily created by getInstance(); until then it is null.
     */
    public static AliTvConfig mInstance = null;
    
    /**
     * Double-checked creation: the first null test skips the lock once the instance exists, and
     * the second test inside the class lock stops two threads that both saw null from building two
     * instances.
     */
    public static AliTvConfig getInstance() {
        if (mInstance == null) {
            synchronized (AliTvConfig.class) {
                if (mInstance == null) {
                    mInstance = new AliTvConfig();
                }
            }
        }
        
        return mInstance;
    }
    
    public String getCurrentSecurityAuthCode() {
        return mCurrentSecurityAuthCode;
    }

    public void setCurrentSecurityAuthCode(String securityAuthCode) {
        this.mCurrentSecurityAuthCode = securityAuthCode;
    }
    
    public String getCurrentAppKey() {
    	return mCurrentAppKey;
    }
    
    public void setCurrentAppKey(String appKey) {
    	this.mCurrentAppKey = appKey;
    }
    
    /**
     * 是否为DMode模式
     * @return
     */
    public boolean isDModeType() {
        return mbDModeType;
    }
    
    @Deprecated
    public void setDModeType(boolean mbDModeType) {
        this.mbDModeType = mbDModeType;
    }
    
    /**
     * 是否为泰坦模式
     * @return
     */
    public boolean isTaitanType() {
        return mbTaitanType;
    }
    
    public void setTaitanType(boolean istaitanType) {
        this.mbTaitanType = istaitanType;
    }
    
    /**
     * 判断是否是CIBN授权
     * @return true是CIBN授权,false不是CIBN授权
     */
    public boolean isCIBNLicense() {
        return mbCIBNLicense;
    }
    
    /**
     * 判断是否是CIBN机上盒模式
     * @return true是CIBN机上盒模式,false不是CIBN机上盒模式
     */
    public boolean isCIBNPackageName() {
        return mbCIBNPackageName;
    }

    /**
     * 判断是否是IOT模式
     * @return true是IOT模式,false不是IOT模式
     */
    public boolean isIOTPackageName() {
        return mbIOTPackageName;
    }
    
    /**
     * 判断是否是华数机上盒APKMD5模式
     * @return true是华数机上盒APK MD5模式,false不是华数机上盒APK MD5模式
     */
    public boolean isWASUKMPackageName() {
        return mbWasuKMPackageName;
    }

    /**
     * 判断是否是TV UUID机上盒APKMD5模式
     * @return true是uuid机上盒APK MD5模式,false不是uuid机上盒APK MD5模式
     */
    public boolean isDMODEKMPackageName() {
        return mbDMODEKMPackageName;
    }
    
    /**
     * 判断是否是TCLTV模式
     * @return true是TCLTV模式,false不是TCLTV模式
     */
    public boolean isTCLConvertDeviceMode() {
        return bIsTCLPlatform;
    }
    
    /**
     * 是否使用accountsdk登录.
     * @return
     */
    public boolean isUseAccountSDK() {
        return isUseAccountSDK;
    }
    
    /**
     * 设置accountsdk登录.
     * @param isUseAccountSDK
     */
    public void setUseAccountSDK(boolean isUseAccountSDK) {
        this.isUseAccountSDK = isUseAccountSDK;
    }

    @Deprecated
    public boolean isUseLicense() {
        return mbUseLicense;
    }
    
    /**
     * 配合setUseLicenseAuthCode(String authCode)使用.
     * @return
     */
    public String getUseLicenseAuthCode() {
        return mUseLicenseAuthCode;
    }
    
    /**
     * 设置授权码,仅支持huashu/cibn,其他值均使用huashu.
     * @param authCode 授权码
     */
    public void setUseLicenseAuthCode(String authCode) {
        // The raw argument is stored first, then replaced with HUASHU_AUTHCODE when it is empty,
        // null or unrecognised; for example "CIBN" is kept as given, while "yst" becomes "huashu".
        this.mUseLicenseAuthCode = authCode;
        if (!TextUtils.isEmpty(authCode) && 
                (authCode.equalsIgnoreCase(HUASHU_AUTHCODE) || authCode.equalsIgnoreCase(CIBN_AUTHCODE))) {
            mbUseLicense = true;
        } else {
            this.mUseLicenseAuthCode = HUASHU_AUTHCODE;
        }
    }

    /**
     * 获取发布的设备模式name
     * @return deviceModel
     */
    @Deprecated
    public String getDeviceMode() {
        return deviceMode;
    }
    
    /**
     * 设置发布的设备模式name
     * @param pid
     */
    @Deprecated
    public void setDeviceMode(String pid) {
    	// An empty or null argument leaves the current deviceMode untouched.
    	if (!TextUtils.isEmpty(pid)) {
    		this.deviceMode = pid;
    	}
    }

    public String getAppScheme() {
    	return appScheme;
    }
    
    public void setAppScheme(String scheme) {
    	this.appScheme = scheme;
    }
    
    public String getNewactivityScheme() {
    	return newactivityScheme;
    }
    
    public void setNewactivityScheme(String scheme) {
    	this.newactivityScheme = scheme;
    }

    /**
     * 获取域名授权类型
     * @return
     */
    public int getDomainLicense() {
        return domainLicense;
    }

    /**
     * The write and the derived flag are updated together under the class lock; mbCIBNLicense is
     * true only when license equals DOMAINTYPE_CIBN (7), so passing 1 or 9 clears it.
     */
    public void setDomainLicense(int license) {
    	synchronized (AliTvConfig.class) {
    	    domainLicense = license;
            if (DOMAINTYPE_CIBN == domainLicense) {
                mbCIBNLicense = true;				
            } else {
                mbCIBNLicense = false;
            }
		}
    }
    
    /**
     * Required order: BuildConfig values are read first so that init_AliTvConfig derives its flags
     * and keys from them, and density is updated last.
     */
    @Deprecated
    public void initAliTvConfigEnv(Context context) {
    	//采用apk BuildConfig中参数
    	initDmodeBuildConfig();
        init_AliTvConfig(context);
        UpdateDensity.updateDensity(context);
    }

    /**
     * Derives state from fields already filled by initDmodeBuildConfig or by setters; calling it
     * before they are set uses the defaults instead.
     */
    public void init_AliTvConfig(Context context) {
		// Both platform flags are recomputed only when deviceMode is non-empty; the TCL flag
		// compares deviceMode with "TCL_Convert" ignoring case, and the Xiaomi flag compares
		// usePlatform, not deviceMode.
		if (!TextUtils.isEmpty(deviceMode)) {
			bIsTCLPlatform = deviceMode.equalsIgnoreCase("TCL_Convert");
			bIsXiaomiPlatform = XIAOMI_DEVICE_MODEL.equalsIgnoreCase(usePlatform);
		}
		// The app key must be chosen before the license auth code is logged in initDmodeAuthCode,
		// so the log line shows the final security auth code.
		setAppKeyParams();
        initDmodeAuthCode();
    }
    
    /**
     * Maps the domain license to a license auth code and stores it through setUseLicenseAuthCode,
     * which applies its own normalisation.
     */
    public void initDmodeAuthCode() {
    	int domain = AliTvConfig.getInstance().getDomainLicense();
    	// Default for every domain other than CIBN, so DOMAINTYPE_YST (9) or any unknown value
    	// also gives "huashu".
    	String authCode = AliTvConfig.HUASHU_AUTHCODE;
    	
    	switch(domain) {
	    	case AliTvConfig.DOMAINTYPE_CIBN:
				authCode = AliTvConfig.CIBN_AUTHCODE;
	    	break;
	    	case AliTvConfig.DOMAINTYPE_WASU:
	    		authCode = AliTvConfig.HUASHU_AUTHCODE;
	    	break;
    	}
    	AliTvConfig.getInstance().setUseLicenseAuthCode(authCode);
        if(LogProviderProxy.isLoggable(Log.INFO)){
            LogProviderProxy.i(TAG, "isDmode:"+AliTvConfig.getInstance().isDModeType()+", License:"+AliTvConfig.getInstance().getDomainLicense()
                    +", LicenseAuthCode:"+AliTvConfig.getInstance().getUseLicenseAuthCode() +", SecurityAuthCode:"+AliTvConfig.getInstance().getCurrentSecurityAuthCode()+
                    ", DmodeParam:"+AliTvConfig.getInstance().mDmodeParam+", deviceMode:"+AliTvConfig.getInstance().deviceMode);
        }
    }
    
    /**
     * Does nothing when mDmodeParam is empty, leaving the current app key, security auth code and
     * package flags as they were; otherwise each branch sets the security auth code to "uuid" and
     * picks one online key.
     */
    private void setAppKeyParams() {
    	if (!TextUtils.isEmpty(mDmodeParam)) {
			// Every non-empty parameter first marks the uuid package mode and clears the other
			// three package flags; the matching branch may then set one of them again.
			mbCIBNPackageName = false;
			mbWasuKMPackageName = false;
			mbIOTPackageName = false;
			mbDMODEKMPackageName = true;
			
    		// Branches are tested in order and the first match wins, so "cibn_kids" is handled
    		// here as cibn, and plain "wasu" (any case) is taken by the next branch before the
    		// contains("wasu_taitan") test.
    		if(mDmodeParam.startsWith("cibn")) {
    			DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
    			DMODE_APP_ONLINE_KEY = CIBN_APP_ONLINE_KEY;
    			
    			setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
        		setCurrentAppKey(DMODE_APP_ONLINE_KEY);
        		mbCIBNPackageName = true; //cibn
    		} else if (mDmodeParam.equalsIgnoreCase("wasu")) {
    			DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
    			DMODE_APP_ONLINE_KEY = WASU_APP_ONLINE_KEY;
    			
    			setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
        		setCurrentAppKey(DMODE_APP_ONLINE_KEY);
        		mbWasuKMPackageName = true; //wasu
    		} else if (mDmodeParam.contains("wasu_taitan")) {
    		    mbTaitanType = true; //wasu_TAITAN
    		    DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
                DMODE_APP_ONLINE_KEY = WASU_TAITAN_APP_ONLINE_KEY;
                
                setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
                setCurrentAppKey(DMODE_APP_ONLINE_KEY);
            } else if (mDmodeParam.equalsIgnoreCase("ysdmode")) {
    			DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
    			DMODE_APP_ONLINE_KEY = YSDMODE_APP_ONLINE_KEY;

    			setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
        		setCurrentAppKey(DMODE_APP_ONLINE_KEY);
    		} else if (mDmodeParam.equalsIgnoreCase("kumiao")) {
    			DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
    			DMODE_APP_ONLINE_KEY = KUMIAO_APP_ONLINE_KEY;

    			setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
        		setCurrentAppKey(DMODE_APP_ONLINE_KEY);
    		} else if (mDmodeParam.startsWith("kids_hall")) {
    		    mIsKidsHall = true; //儿童
                DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
                DMODE_APP_ONLINE_KEY = CHILD_HALL_APP_ONLINE_KEY;
                
                setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
                setCurrentAppKey(DMODE_APP_ONLINE_KEY);
            } else if (mDmodeParam.startsWith("kids_cibn")) {
                mIsKidsCibn = true; // 儿童Cibn
                DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
                DMODE_APP_ONLINE_KEY = CHILD_CIBN_APP_ONLINE_KEY;
                setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
                setCurrentAppKey(DMODE_APP_ONLINE_KEY);
            } else if (mDmodeParam.startsWith("ykiot")) {
    		    mbIOTPackageName = true;
    		    DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
                DMODE_APP_ONLINE_KEY = YKIOT_APP_ONLINE_KEY;
                
                setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
                setCurrentAppKey(DMODE_APP_ONLINE_KEY);
    		} else {
    		    DMODE_SECURITY_AUTHCODE = APP_SECURITY_AUTHCODE;
                DMODE_APP_ONLINE_KEY = YSDMODE_APP_ONLINE_KEY;
    		    
                setCurrentSecurityAuthCode(DMODE_SECURITY_AUTHCODE);
                setCurrentAppKey(DMODE_APP_ONLINE_KEY);
    		}
    	}
    }
    
    /**
     * 获取打包注入的自定义参数
     * @return
     */
    @Deprecated
    public String getDmodeParam() {
    	return mDmodeParam;
    }
    
    // 通过反射读取apk BuildConfig中的打包参数
    private void initDmodeBuildConfig() {
        try {
            Class<?> clazz = Class.forName("com.yunos.tv.yingshi.boutique.BuildConfig");
            Field field = clazz.getField("D_MODE");
            Field fieldDomain = clazz.getField("DOMAINLICENSE");
            Field fieldDeviceModel = clazz.getField("DEVICEMODEL");
            Field fieldDModeParam = clazz.getField("DMODEPARAM");
            Field fieldExtParam = clazz.getField("EXTPARAM");
            Field fieldMtlProductId = clazz.getField("MTLPRODUCTID");
            Field fieldPkgName = clazz.getField("APPPACKAGENAME");
            Field baseVersionNameField = clazz.getField("BASEVERSIONNAME");
            Field fieldPlatform = clazz.getField("USEPLATFORM");
            Field fieldDefaultPortraitTab = clazz.getField("PORTRAITTAB");
            Field fieldAppScheme = clazz.getField("YINGSHI_SCHEME");
            Field fieldNewactScheme = clazz.getField("NEWACTIVITY_SCHEME");
            Field fieldIsShowGuider = clazz.getField("SHOWGUIDER");
            Field fieldIsUseUniversalSearch = clazz.getField("UNIVERSALSEARCH");
            Field versionCodeField = clazz.getField("VERSION_CODE");
            Field versionNameField = clazz.getField("VERSION_NAME");
            Field fieldIsScreenPlayBackExit = clazz.getField("SCREENPLAY_BACKEXIT");
            Field fieldIsOpenDataPanel = clazz.getField("OPENDATAPANEL");
            Field fieldBootCfgSuffix = clazz.getField("BOOT_CFG_SUFFIX");

            boolean isDmode = field.getBoolean(null);
            int license = fieldDomain.getInt(null);
            // When DEVICEMODEL is empty or the string "null", the device's Build.MODEL is used
            // instead.
            String deviceModel = getBuildConfigString(fieldDeviceModel, Build.MODEL);
            boolean bDefaultPortraitTab = fieldDefaultPortraitTab.getBoolean(null);
            String usePlatform = getBuildConfigString(fieldPlatform, "");
            String deviceDModeParam = getBuildConfigString(fieldDModeParam, "");
            String deviceExtParam = getBuildConfigString(fieldExtParam, "");
            String deviceMtlProductId = getBuildConfigString(fieldMtlProductId, "");
            String pkgName = getBuildConfigString(fieldPkgName, "");
            String appScheme = getBuildConfigString(fieldAppScheme, "");
            String newActivityScheme = getBuildConfigString(fieldNewactScheme, "");
            boolean isScreenPlayBackExit = fieldIsScreenPlayBackExit.getBoolean(null);
			// Set only for an exact, case-sensitive match on "closeaccountswitch"; other values
			// leave the flag as it was.
			if (!TextUtils.isEmpty(deviceExtParam) && "closeaccountswitch".equals(deviceExtParam))
				isAccountSdkServer = true;
            
            int versionCode=0;
            if (versionCodeField != null)
                versionCode = versionCodeField.getInt(null);
            String versionName = getBuildConfigString(versionNameField, "");
            String baseVersionName = getBuildConfigString(baseVersionNameField, "");
            boolean isShowGuider = true;
            if (fieldIsShowGuider != null)
                isShowGuider = fieldIsShowGuider.getBoolean(null);
            boolean isUseUniversalSearch = false;
            if (fieldIsUseUniversalSearch != null)
                isUseUniversalSearch = fieldIsUseUniversalSearch.getBoolean(null);

            boolean isOpenDataPanel = false;
            if (fieldIsOpenDataPanel != null)
                isOpenDataPanel = fieldIsOpenDataPanel.getBoolean(null);
            
            if(LogProviderProxy.isLoggable(Log.INFO)){
                LogProviderProxy.i(TAG, String.format(Locale.ENGLISH, "app BuildConfig init with isDmode:%b license:%d "
                        + "deviceModel:%s appScheme:%s newActivityScheme:%s", isDmode, license, deviceModel, appScheme, newActivityScheme));
            }

            bootCfgSuffix =  getBuildConfigString(fieldBootCfgSuffix, "");

            mbDModeType = isDmode;
            // Skipped only if both the BuildConfig value and Build.MODEL are empty, in which case
            // the previous deviceMode is kept.
            if (!TextUtils.isEmpty(deviceModel))
            	deviceMode = deviceModel;

            // Goes through the setter so that mbCIBNLicense is recomputed together with the
            // license number.
            setDomainLicense(license);
            setAppScheme(appScheme);
            setNewactivityScheme(newActivityScheme);
            
            // mDmodeParam, extParam and mtl_productId are overwritten even with empty strings,
            // while app_packageName keeps its previous value when the read name is empty.
            mDmodeParam = deviceDModeParam;
			extParam = deviceExtParam;
            mtl_productId = deviceMtlProductId;
            if (!TextUtils.isEmpty(pkgName))
                app_packageName =  pkgName;

            if(LogProviderProxy.isLoggable(Log.INFO)){
                LogProviderProxy.i(TAG, String.format(Locale.ENGLISH, "app BuildConfig init with showGuider:%b useUniversalSearch:%b "
                      + "bDefaultPortraitTab:%b usePlatform:%s bIsOpenDataPanel%b", isShowGuider,
                      isUseUniversalSearch, bDefaultPortraitTab, usePlatform, isOpenDataPanel));
            }

            this.isShowGuider = isShowGuider;
            this.isUseUniversalSearch = isUseUniversalSearch;
            this.bDefaultPortraitTab = bDefaultPortraitTab;
            this.usePlatform = usePlatform;
            // Computed here as well as in init_AliTvConfig, so the Xiaomi flag is correct even
            // when deviceMode is empty and the check there is skipped.
            bIsXiaomiPlatform = XIAOMI_DEVICE_MODEL.equalsIgnoreCase(this.usePlatform);
            this.isUseScreenPlayBackExit = isScreenPlayBackExit;
            this.isOpenDataPanel = isOpenDataPanel;

            if(LogProviderProxy.isLoggable(Log.INFO)){
                LogProviderProxy.i(TAG, String.format(Locale.ENGLISH, "app BuildConfig init with baseVersionName:%s VersionCode:%d "
                        + "VersionName:%s", baseVersionName,versionCode,versionName));
            }
            // Falls back to the version name when BASEVERSIONNAME is empty; for example base ""
            // with version "6.1" stores "6.1".
            this.baseVersionName=TextUtils.isEmpty(baseVersionName)?versionName:baseVersionName;
        } catch (ClassNotFoundException e) {
             e.printStackTrace();
        } catch (NoSuchFieldException e) {
             e.printStackTrace();
        } catch (IllegalAccessException e) {
             e.printStackTrace();
        } catch (Throwable e) {
             e.printStackTrace();
        }
    }
    
    /**
     * Reads MTLPRODUCTBUILDID on each call and returns "" when the class or field is missing or
     * any other exception is thrown.
     */
    public String getBuildId(){
        try {
            Class<?> clazz = Class.forName("com.yunos.tv.yingshi.boutique.BuildConfig");
            Field fieldBuildId = clazz.getField("MTLPRODUCTBUILDID");
            String buildId = getBuildConfigString(fieldBuildId, "");
            Log.i(TAG, "buildId=="+buildId);
            return buildId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * Returns def when the field is null, when reading it throws IllegalAccessException, or when
     * the value is empty or the literal text "null"; for example "null" with def "" gives "". A
     * non-String value raises ClassCastException to the caller.
     */
    private String getBuildConfigString(Field field, String def) {
        if(field == null) {
            return def;
        }
        String value = null;
        try {
            value = (String) field.get(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        if(!TextUtils.isEmpty(value) && !TextUtils.equals(value, "null")) {
            return value;
        } else {
            return def;
        }
    }

    public void appendCacheData(String key, Object obj) {
        synchronized (mSyncObject) {
            mCacheDatas.put(key, obj);
        }
    }

    /**
     * Returns null both when the key is absent and when null was stored for it.
     */
    public Object getCacheData(String key) {
        Object appObj = null;
        synchronized (mSyncObject) {
            appObj = mCacheDatas.get(key);
        }

        return appObj;
    }

    /**
     * The containsKey check and the removal happen under one lock, so no other cache helper runs
     * between them.
     */
    public void removeCacheData(String key) {
        synchronized (mSyncObject) {
            if (mCacheDatas.containsKey(key)) {
                mCacheDatas.remove(key);
            }
        }
    }

    public void clearCacheData() {
        synchronized (mSyncObject) {
            if (!mCacheDatas.isEmpty()) {
                mCacheDatas.clear();
            }
        }
    }

    /**
     * Writes an info log line under the tag "channel" on every call.
     */
    public String getPublishChannel() {
        Log.i("channel", publishChannel);
        return publishChannel;
    }

    public void setPublishChannel(String mPublishChannel) {
        this.publishChannel = mPublishChannel;
    }
    /**
     * True for the wasu or cibn package modes chosen by setAppKeyParams; the IOT and uuid modes do
     * not count.
     */
    public boolean isMarketAppType() {
        return isWASUKMPackageName()||isCIBNPackageName();
    }
    /**
     * Requires a wasu or cibn package mode and a reported version code of zero or below for the
     * package com.yunos.tv.alitvasr.
     */
    public boolean isCanOpenAiAsr() {
        return (isWASUKMPackageName()||isCIBNPackageName())
                &&DeviceEnvProxy.getProxy().getAppVersionCode("com.yunos.tv.alitvasr")<=0;
    }

    public boolean isAccountSdkServer() {
        return isAccountSdkServer;
    }

    public boolean isOperatorChannel() {
        return mIsOperatorChannel;
    }

    public void setOperatorChannel(boolean operatorChannel) {
        mIsOperatorChannel = operatorChannel;
    }

    public boolean isSelfUpgradeEnable() {
        return mSelfUpgradeEnable;
    }

    /**
     * true:支持自升级，false:不支持自升级
     */
    public void setSelfUpgradeEnable(boolean isSelfUpgradeEnable) {
        mSelfUpgradeEnable = isSelfUpgradeEnable;
    }

    public String getOperatorPid() {
        return mOperatorPid;
    }

    public void setOperatorPid(String OperatorPid) {
        mOperatorPid = OperatorPid;
    }

    public boolean isKidsHall() {
        return mIsKidsHall;
    }

    public boolean isKidsCibn() {
        return mIsKidsCibn;
    }

    /**
     * True when either kids branch in setAppKeyParams has run.
     */
    public boolean isKidsApp() {
        return mIsKidsHall || mIsKidsCibn;
    }
}
