/*
 * Holds one push notification parsed from a JSON payload, and can write it back to JSON. The
 * two-argument constructor reads top-level fields and an "exts" block, which may be a nested
 * object or a string holding JSON. Values from exts for type, overlay type, app code, app URL and
 * expire time take precedence over top-level ones. isValid accepts the item only if title, text
 * and a movie, game or app type are present and isExpiretime finds its expire time not yet passed
 * at the current local time. toJsonString writes the non-empty fields under the same keys, so its
 * output can be fed back to the constructor.
 */
package com.yunos.tvhelper;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageItem {

    private static final String KEY_MSGID = "msgid";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TICKER = "ticker";
    private static final String KEY_TIME = "time";
    private static final String KEY_EXTS = "exts";
    private static final String KEY_URL = "url";
    private static final String KEY_IMAGEURL = "img";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_READFLAG = "readflag";
    private static final String KEY_OVERTYPE = "ot";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXPIRETIME = "expiretime";
    /**
     * Same key string as KEY_URL, so the top-level fallback for mAppUrl reads the same value as
     * mUrl.
     */
    private static final String KEY_APPURL = "url";
    private static final String KEY_APPCODE = "appcode";
    
    public String mMsgId;
    public String mTitle;// 必需
    public String mText; // 必需
    public String mTicker;
    /**
     * Seconds since the epoch. The no-argument constructor sets it to now; the parsing constructor
     * takes "time" or now, and leaves it 0 if parsing stops before that step.
     */
    public long mTime = 0L;
    /**
     * The parsed exts object serialized back to text, so toJsonString can write it out again.
     */
    public String mJsonExts;

    public String mUrl;
    public String mImageUrl;
    public String mSound;
    public boolean mbReadFlag = false;

    public String mOverType;
    public String mType;// 必需
    /**
     * Expire stamp as yyyyMMdd followed by up to six more digits; isExpiretime compares it
     * prefix-wise with the current time.
     */
    public String mExpiretime;
    
    public String mAppUrl;
    public String mAppCode;
    
    public PushMessageItem() {
        mTime = System.currentTimeMillis() / 1000L;
    }
    
    /**
     * If jsonString doesn't parse or has no title, the constructor returns with mTitle still null,
     * so isValid rejects the item.
     */
    public PushMessageItem(String msgId, String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (null == jsonObj)
                return;

            String aTitle = jsonObj.optString(KEY_TITLE);
            if (TextUtils.isEmpty(aTitle))
                return;
            
            // A non-empty msgId argument wins over the payload's msgid. Anything from the first
            // '|' on is dropped, e.g. "abc|17" gives "abc"; a '|' at index 0 fails the iPos > 0
            // test and keeps the whole string.
            if (TextUtils.isEmpty(msgId)) {
                mMsgId = jsonObj.optString(KEY_MSGID);
            } else {
                int iPos = msgId.indexOf("|");
                if (iPos > 0) {
                    mMsgId = msgId.substring(0, iPos);
                } else {
                    mMsgId = msgId;
                }
            }
            mTitle = aTitle;
            mText = jsonObj.optString(KEY_TEXT);
            mTicker = jsonObj.optString(KEY_TICKER);
            
            // exts arrives either as a nested object or as a string containing JSON, which is how
            // toJsonString writes it; both branches fill the same fields.
            Object extsObj = jsonObj.opt(KEY_EXTS);
            if (null != extsObj) {
                if (extsObj instanceof String) {
                    String strExts = jsonObj.optString(KEY_EXTS);
                    try {
                        JSONObject exts = new JSONObject(strExts);
                        if (null != exts) {
                            mOverType = exts.optString(KEY_OVERTYPE);
                            
                            mType = exts.optString(KEY_TYPE);
                            // App code is read only for app or game types and app URL only for
                            // movie. The expire time is taken from exts only when a type is
                            // present and the value passes isValidTime.
                            if (!TextUtils.isEmpty(mType)) {
                                if (mType.equalsIgnoreCase("app") || mType.equalsIgnoreCase("game")) {
                                    mAppCode = exts.optString(KEY_APPCODE);
                                }
                                else if (mType.equalsIgnoreCase("movie")) {
                                    mAppUrl = exts.optString(KEY_URL);
                                }
                                
                                String expiretime = exts.optString(KEY_EXPIRETIME);
                                if (isValidTime(expiretime)) {
                                    mExpiretime = expiretime;
                                }
                            }
                            mJsonExts = exts.toString();
                        }
                    }
                    catch (JSONException ex) {
                        // A malformed exts string is only logged, and parsing continues with the
                        // top-level fallbacks below.
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (extsObj instanceof JSONObject) {
                    JSONObject exts = jsonObj.optJSONObject(KEY_EXTS);
                    if (null != exts) {
                        mOverType = exts.optString(KEY_OVERTYPE);
                        
                        mType = exts.optString(KEY_TYPE);
                        if (!TextUtils.isEmpty(mType)) {
                            if (mType.equalsIgnoreCase("app") || mType.equalsIgnoreCase("game")) {
                                mAppCode = exts.optString(KEY_APPCODE);
                            }
                            else if (mType.equalsIgnoreCase("movie")) {
                                mAppUrl = exts.optString(KEY_URL);
                            }
                            
                            String expiretime = exts.optString(KEY_EXPIRETIME);
                            if (isValidTime(expiretime)) {
                                mExpiretime = expiretime;
                            }
                        }
                        mJsonExts = exts.toString();
                    }
                }
            }
            
            // Top-level values fill whatever exts left empty. Unlike the exts path, the top-level
            // expire time is taken without isValidTime.
            if (TextUtils.isEmpty(mOverType)) {
                mOverType = jsonObj.optString(KEY_OVERTYPE);
            }

            if (TextUtils.isEmpty(mType)) {
                mType = jsonObj.optString(KEY_TYPE);
            }
            
            if (TextUtils.isEmpty(mAppCode)) {
                mAppCode = jsonObj.optString(KEY_APPCODE);
            }
            if (TextUtils.isEmpty(mAppUrl)) {
                mAppUrl = jsonObj.optString(KEY_APPURL);
            }
            
            if (TextUtils.isEmpty(mExpiretime)) {
                mExpiretime = jsonObj.optString(KEY_EXPIRETIME);
            }
            
            mbReadFlag = jsonObj.optBoolean(KEY_READFLAG, false);
            mSound = jsonObj.optString(KEY_SOUND);
            mUrl = jsonObj.optString(KEY_URL);
            mImageUrl = jsonObj.optString(KEY_IMAGEURL);

            // When "time" is missing, it defaults to the current time in seconds.
            Long aTime = jsonObj.optLong(KEY_TIME, System.currentTimeMillis()/1000L);
            mTime = aTime;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Accepts 8 to 14 characters, where the first eight parse as a number of at least 20150101 and
     * any remainder parses as a long. For example, "2015060112" passes, while "20141231" and
     * "2015ab01" fail.
     */
    private boolean isValidTime(String expiretime) {
        if (TextUtils.isEmpty(expiretime)) {
            return false;
        }
        
        boolean bRet = false;
        int nLen = expiretime.length();
        if (nLen>=8 && nLen<=14) {
            try {
                Long aDate = Long.parseLong(expiretime.substring(0, 8));
                if (aDate < 20150101) {
                    return false;
                }
                
                // the part after the date only has to be numeric
                if (nLen > 8) {
                    String strTemp = expiretime.substring(8, nLen);
                    Long aTime = Long.parseLong(strTemp);
                    aTime.longValue();
                }
                
                bRet = true;
            } catch (NumberFormatException e) {
                bRet = false;
            }
        } 
        return bRet;
    }
    
    /**
     * Formats now as yyyyMMddHHmmss in the device's default time zone. It then rejects items
     * missing title, text or type, items whose type is not movie, game or app (case-insensitive),
     * and items whose expire time has passed.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isValid() {
        boolean bRet = true;
        
        SimpleDateFormat dfDate= new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        String strDatetime = dfDate.format(cal.getTime());

        if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mText) || TextUtils.isEmpty(mType)) {
            bRet = false;
        }
        else if (!mType.equalsIgnoreCase("movie") 
                && !mType.equalsIgnoreCase("game") 
                && !mType.equalsIgnoreCase("app")) {
            bRet = false;
        }
        else if (PushMessageItem.isExpiretime(mExpiretime, strDatetime)) {
            bRet = false;
        }
        
        return bRet;
    }

    /**
     * Compares aTime numerically with the first aTime.length() characters of defTime, so both
     * sides have the same precision. For example, aTime "20150301" against defTime
     * "20150315093000" compares 20150301 with 20150315 and returns true. Empty aTime, aTime longer
     * than defTime, or non-numeric text returns false, meaning not expired.
     */
    public static boolean isExpiretime(String aTime, String defTime) {
        boolean bRet = false;
        if (TextUtils.isEmpty(aTime)) {
            return bRet;
        }
        
        
        if (defTime.length() < aTime.length()) {
            return bRet;
        }
        
        String strTemp = defTime.substring(0, aTime.length());
        
        try {
            Long lTime = Long.valueOf(aTime);
            Long dTime = Long.valueOf(strTemp);
            if (lTime < dTime) {
                bRet = true;
            }
        } catch (NumberFormatException e) {
        }
        return bRet;
    }
    
    /**
     * Puts only non-empty fields into a map and converts it with JSONObject. readflag is always
     * written, and time only when it is positive.
     */
    public String toJsonString() {
        Map<String, Object> mapData = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(mMsgId)) {
            mapData.put(KEY_MSGID, mMsgId);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mapData.put(KEY_TITLE, mTitle);
        }
        if (!TextUtils.isEmpty(mTicker)) {
            mapData.put(KEY_TICKER, mTicker);
        }
        if (!TextUtils.isEmpty(mText)) {
            mapData.put(KEY_TEXT, mText);
        }
        if (!TextUtils.isEmpty(mJsonExts)) {
            // exts goes out as a string, so re-parsing this output takes the constructor's string
            // branch.
            mapData.put(KEY_EXTS, mJsonExts);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mapData.put(KEY_URL, mUrl);
        }
        if (!TextUtils.isEmpty(mImageUrl)) {
            mapData.put(KEY_IMAGEURL, mImageUrl);
        }
        if (!TextUtils.isEmpty(mSound)) {
            mapData.put(KEY_SOUND, mSound);
        }
        if (mTime > 0L) {
            mapData.put(KEY_TIME, mTime);
        }
        mapData.put(KEY_READFLAG, mbReadFlag);
        
        if (!TextUtils.isEmpty(mOverType)) {
            mapData.put(KEY_OVERTYPE, mOverType);
        }
        if (!TextUtils.isEmpty(mType)) {
            mapData.put(KEY_TYPE, mType);
        }
        if (!TextUtils.isEmpty(mAppCode)) {
            mapData.put(KEY_APPCODE, mAppCode);
        }
        if (!TextUtils.isEmpty(mAppUrl)) {
            // Shares the "url" key with mUrl, so when both are set, mAppUrl's value is the one
            // written.
            mapData.put(KEY_APPURL, mAppUrl);
        }
        if (!TextUtils.isEmpty(mExpiretime)) {
            mapData.put(KEY_EXPIRETIME, mExpiretime);
        }
        
        JSONObject jsonObject = new JSONObject(mapData);
        return jsonObject.toString();
    }
}
