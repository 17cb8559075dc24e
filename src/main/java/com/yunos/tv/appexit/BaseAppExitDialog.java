/*
 * Base dialog for the app-exit screens: it stores the exit and continue click listeners, a
 * screenshot bitmap and the AppExitItemInfo being shown, all set from outside before display. show
 * and dismiss are skipped when the owning Activity is finishing or destroyed. Exposure and click
 * events go through UtManager with the page name, an event id, a type code and the properties
 * built by getPageProperties, which add device and login details.
 */
package com.yunos.tv.appexit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ut.mini.IUTPageTrack;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.utils.GuidUtils;
import com.yunos.tv.common.utils.MobileInfo;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.ut.ISpm;
import com.yunos.tv.ut.SpmNode;
import com.yunos.tv.ut.TBSInfo;
import com.yunos.tv.ut.UTArgs;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.utils.MapValueUtils;
import com.yunos.tv.utils.SystemProUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseAppExitDialog extends Dialog implements IUTPageTrack, ISpm {
    private static final String TAG = "BaseAppExitDialog";
    /**
     * Static, so every instance shares one page name; each constructor overwrites it with the
     * newest dialog's class name, and setPageName changes it for all instances.
     */
    protected static String mPageName = TAG;
    protected Context mContext;
    protected View.OnClickListener exitButtonListener;
    protected View.OnClickListener continueButtonListener;
    protected Bitmap screenBitmap;
    protected AppExitItemInfo mAppExitItemInfo;

    /**
     * Values for the type argument of the tbs methods.
     */
    public static final int TBS_TYPE_APPEXIT_DETAIL = 2;
    public static final int TBS_TYPE_APPEXIT_HOME = 3;
    public static final int TBS_TYPE_SCREENPLAY_DETAIL = 4;
    protected TBSInfo mTbsInfo = new TBSInfo();

    public BaseAppExitDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseAppExitDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs from the constructors, so subclass overrides of getPageName and getSpm execute before
     * the subclass's own fields are initialised and must not depend on them.
     */
    public void init(Context context) {
        mContext = context;
        mPageName = getPageName();
        mTbsInfo.spmNode = new SpmNode("null", getSpm());
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getCurrentProgramId() {
        if(mAppExitItemInfo != null)
            return mAppExitItemInfo.programId;
        return null;
    }

    public void setExitButton(View.OnClickListener l) {
        exitButtonListener = l;
    }

    public void setContinueButton(View.OnClickListener l) {
        continueButtonListener = l;
    }

    public void setScreenBitmap(Bitmap bitmap) {
        screenBitmap = bitmap;
    }

    public void setAppExitItemInfo(AppExitItemInfo appExitItemInfo) {
        mAppExitItemInfo = appExitItemInfo;
    }

    @Override
    public void show() {
        if (!isActivityFinishOrDestroyed(mContext))
            super.show();
    }

    @Override
    public void dismiss() {
        // If the Activity is already finishing, the dismiss call is skipped as well.
        if (!isActivityFinishOrDestroyed(mContext))
            super.dismiss();
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone; a context
     * that is not an Activity is never treated as finished.
     */
    private boolean isActivityFinishOrDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                return true;
            }
        }
        return false;
    }

    public void tbsAppExitExpose(int type, String eventId) {
        Log.i(TAG, "tbsAppExitExpose: type = " + type);
        UTArgs args = new UTArgs();
        args.setPageName(mPageName);
        args.setEventId(eventId);
        args.put("type", "" + type);
        getCommonParams(args);
        UtManager.getInstance().send2201(args);
    }

    public void tbsAppExitClick(int type, String controlName, String eventId) {
        if(LogProviderProxy.isLoggable(Log.DEBUG))
            LogProviderProxy.d(TAG, "tbsAppExitClick: type = " + type + ", controlName = " + controlName);

        UTArgs args = new UTArgs();
        args.setPageName(mPageName);
        args.setEventId(eventId);
        args.put("type", "" + type);
        args.put("button_name", controlName);
        getCommonParams(args);
        UtManager.getInstance().send2101(args);
    }

    /**
     * Copies the page properties into args in place, and callers ignore the return value. If
     * building the properties throws, the event is still sent with only the fields already set.
     */
    private UTArgs getCommonParams(UTArgs args) {
        if (null == args)
            args = new UTArgs();
        try {
            for (Map.Entry<String, String> i : getPageProperties().entrySet()) {
                args.put(i.getKey(), i.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return args;
    }

    @Override
    public TBSInfo getTBSInfo() {
        return mTbsInfo;
    }

    @Override
    public String getPageName() {
        // getSimpleName() : pageName
        return getClass().getSimpleName();
    }

    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> map = new HashMap<String, String>();
        TBSInfo.getUTFromMap(map, getTBSInfo(), true);

        String prev = map.get(TBSInfo.TBS_FROM_INTERNAL);
        // An empty value or the literal text null is replaced by the class's simple name.
        if (TextUtils.isEmpty(prev) || prev.equalsIgnoreCase("null")) {
            MapValueUtils.putValuePair(map, TBSInfo.TBS_FROM_INTERNAL, getPageName());
        }
        MapValueUtils.putValuePair(map, "uuid", SystemProUtils.getUUID());
        MapValueUtils.putValuePair(map, "product_name", AliTvConfig.getInstance().deviceMode);
        MapValueUtils.putValuePair(map, "pid", BusinessConfig.getPid());
        MapValueUtils.putValuePair(map, "guid", GuidUtils.getGUID(mContext));
        MapValueUtils.putValuePair(map, "device_model", Build.MODEL);
        // Divided by 1024 twice, so 2147483648 becomes 2048.
        MapValueUtils.putValuePair(map, "mem_size", MobileInfo.getTotalMemory() / 1024L / 1024L);
        MapValueUtils.putValuePair(map, "os_sdk_int", Build.VERSION.SDK_INT);
        MapValueUtils.putValuePair(map, "yt_id", LoginManager.instance().getYoukuID());
        MapValueUtils.putValuePair(map, "yt_name", LoginManager.instance().getYoukuName());
        MapValueUtils.putValuePair(map, "is_login", String.valueOf(LoginManager.instance().isLoginUT()));

        return map;
    }

    @Override
    public String getReferPage() {
        return null;
    }

    @Override
    public String getSpm() {
        // Fixed spm value that init reads when building the SpmNode; subclasses can override it.
        return "0.0.0.0";
    }
}
