/*
 * Full app detail reply. isValidResp requires eight text fields to be non-empty and strips
 * logoAddr with AsHttpUtil.purifyUrl; every other field is optional.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class AsHttp_AppDetail_Resp extends AsHttpBaseResp {
    public String appID;
    public String appName;
    public String encodeAppName;
    public String type;
    public String permission;
    public String shortName;
    public String grade;
    public String currentPrice;
    public String newFeature;
    public String editorRecommend;
    public String bigLogoAddr;
    public String catCode;
    public String price;
    public String originalLogoAddr;
    public String developer;
    public String redPackets;
    public String currentStatus;
    public String verCode;
    public String discountEndDate;
    public String logoAddr;
    public String downloadTimes;
    public String discountStartDate;
    public String developerInfo;
    public String apkUrl;
    public String discount;
    public String appDesc;
    public String commentTimes;
    public String miniLogoAddr;
    public String discountType;
    public String downloadTimesLevel;
    public String appType;
    public String size;
    public String catName;
    public String source;
    /**
     * Boxed, so it stays null when the reply omits it.
     */
    public Boolean isFree;
    public String mediumLogoAddr;
    public String uniqIdentity;
    public String lable;
    public String appVer;
    public String appVerTime;
    public String appIntro;
    /**
     * Primitive, so a missing value reads as 0.
     */
    public long isNormal;
    public String buyKey;
    public String appDetailIcon;
    public String isInstalled;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean isValidResp() {
        // An empty or missing appName, logoAddr, size, appIntro, appVer, appVerTime, downloadTimes
        // or downloadTimesLevel rejects the reply; only the first one found is logged, and later
        // fields are not checked after a failure.
        boolean bSucc = false;

        do {
            if (!StrUtil.isValidStr(appName)) {
                LogEx.e(tag(), "invalid appName");
                break;
            }

            if (!StrUtil.isValidStr(logoAddr)) {
                LogEx.e(tag(), "invalid logoAddr");
                break;
            }

            // Runs only after the emptiness check, because purifyUrl asserts a non-empty string.
            // The stripped value stays in the response even if a later check fails, and calling
            // isValidResp again strips up to the next '@'.
            logoAddr = AsHttpUtil.purifyUrl(logoAddr);

            // size and downloadTimes stay as text; nothing here parses them as numbers.
            if (!StrUtil.isValidStr(size)) {
                LogEx.e(tag(), "invalid size");
                break;
            }

            if (!StrUtil.isValidStr(appIntro)) {
                LogEx.e(tag(), "invalid appIntro");
                break;
            }

            if (!StrUtil.isValidStr(appVer)) {
                LogEx.e(tag(), "invalid appVer");
                break;
            }

            if (!StrUtil.isValidStr(appVerTime)) {
                LogEx.e(tag(), "invalid appVerTime");
                break;
            }

            if (!StrUtil.isValidStr(downloadTimes)) {
                LogEx.e(tag(), "invalid downloadTimes");
                break;
            }

            if (!StrUtil.isValidStr(downloadTimesLevel)) {
                LogEx.e(tag(), "invalid downloadTimesLevel");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

}
