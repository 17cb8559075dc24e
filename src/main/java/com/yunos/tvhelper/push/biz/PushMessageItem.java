/*
 * Builds a push message from its JSON payload and turns it back into JSON. The parsing constructor
 * reads the top-level fields, then an optional exts section given as a nested object or as a JSON
 * string. From exts it takes the type, the app code or URL for that type, and the expiry. Any of
 * these still empty afterwards falls back to the top-level keys. isValid requires a title, text, a
 * known type and an expiry that has not yet passed. toJsonString writes only the non-empty fields
 * and stores exts as a string.
 */
package com.yunos.tvhelper.push.biz;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.yunos.tvhelper.push.api.PushMessageItemBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageItem extends PushMessageItemBase {

    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TICKER = "ticker";
    private static final String KEY_EXTS = "exts";
    private static final String KEY_TIME = "time";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_URL = "url";
    private static final String KEY_IMAGEURL = "img";
    private static final String KEY_OVERTYPE = "ot";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MSGID = "msgid";
    private static final String KEY_READFLAG = "readflag";

    private static final String KEY_APPCODE = "appcode";
    private static final String KEY_APPURL = "url";
    private static final String KEY_EXPIRETIME = "expiretime";

    public PushMessageItem() {
        mTime = System.currentTimeMillis() / 1000;
    }



    /**
     * Accepts strings of 8 to 14 characters whose first 8 parse to a number of at least 20150101
     * and whose remainder, if any, also parses as a long. For example, "20160101120000" passes,
     * while "2014123" fails on length.
     */
    private boolean isValidTime(String strTime) {
        if (TextUtils.isEmpty(strTime)) {
            return false;
        }

        int nLen = strTime.length();
        if ((nLen < 8) || (nLen > 14)) {
            return false;
        }

        Long aDate = 0l;
        try {
            aDate = Long.parseLong(strTime.substring(0, 8));
            if (aDate < 20150101) {
                return false;
            }

            // the time part after the date must also be numeric
            if (nLen > 8) {
                String strTemp = strTime.substring(8, nLen);
                Long aTime = Long.parseLong(strTemp);
            }
        } catch (NumberFormatException ex) {
            return false;
        }

        return true;
    }

    /**
     * Returns early when the title is missing or empty, leaving the other fields unparsed, so such
     * an item fails isValid. Malformed JSON is caught and printed, keeping whatever was assigned
     * before the error.
     */
    public PushMessageItem(String strMsgID, String strJson) {
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            String title = jsonObj.optString(KEY_TITLE);
            if (TextUtils.isEmpty(title)) {
                return;
            }

            if (TextUtils.isEmpty(strMsgID)) {
                mMsgId = jsonObj.optString(KEY_MSGID);
            } else {
                // Keeps only the part before the first |, so "abc|123" becomes "abc"; a | at
                // position 0 keeps the whole string.
                int iPos = strMsgID.indexOf("|");
                if (iPos > 0) {
                    mMsgId = strMsgID.substring(0, iPos);
                } else {
                    mMsgId = strMsgID;
                }
            }
            mTitle = title;
            mText = jsonObj.optString(KEY_TEXT);
            mTicker = jsonObj.optString(KEY_TICKER);

            // exts may arrive as a JSON-encoded string or as a nested object; both branches
            // extract the same fields.
            Object extsObj = jsonObj.opt(KEY_EXTS);
            if (null != extsObj) {
                if (extsObj instanceof String) {
                    // Invalid JSON in this string only loses the exts values; the outer parse goes
                    // on to the top-level fallbacks.
                    String strExts = jsonObj.optString(KEY_EXTS);
                    try {
                        JSONObject exts = new JSONObject(strExts);
                        mOverType = exts.optString(KEY_OVERTYPE);
                        mType = exts.optString(KEY_TYPE);

                        // The trimmed type, matched case-insensitively, picks the target: app or
                        // game read appcode, movie or url read url into mAppUrl, and other types
                        // fill neither. Expiry is read from exts only when a type is present.
                        if (!TextUtils.isEmpty(mType)) {
                            mType = mType.trim();
                            if (mType.equalsIgnoreCase("app")
                                || mType.equalsIgnoreCase("game")) {
                                mAppCode = exts.optString(KEY_APPCODE);
                            } else if (mType.equalsIgnoreCase("movie")) {
                                mAppUrl = exts.optString(KEY_APPURL);
                            } else if (mType.equalsIgnoreCase("url")) {
                                mAppUrl = exts.optString(KEY_APPURL);
                            }
                            // An expiry that fails isValidTime is dropped here, but the top-level
                            // fallback below copies expiretime without that check.
                            String expiretime = exts.optString(KEY_EXPIRETIME);
                            if (isValidTime(expiretime)) {
                                mExpiretime = expiretime;
                            }
                        }

                        mJsonExts = exts.toString();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } else if (extsObj instanceof JSONObject) {
                    JSONObject exts = jsonObj.optJSONObject(KEY_EXTS);
                    if (exts != null) {
                        mOverType = exts.optString(KEY_OVERTYPE);
                        mType = exts.optString(KEY_TYPE);
                        if (!TextUtils.isEmpty(mType)) {
                            mType = mType.trim();
                            if (mType.equalsIgnoreCase("app")
                                || mType.equalsIgnoreCase("game")) {
                                mAppCode = exts.optString(KEY_APPCODE);
                            } else if (mType.equalsIgnoreCase("movie")) {
                                mAppUrl = exts.optString(KEY_APPURL);
                            } else if (mType.equalsIgnoreCase("url")) {
                                mAppUrl = exts.optString(KEY_APPURL);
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

            // Top-level keys fill only the fields still empty after exts, so values from exts take
            // precedence.
            if (TextUtils.isEmpty(mOverType)) {
                mOverType = jsonObj.optString(KEY_OVERTYPE);
            }

            if (TextUtils.isEmpty(mType)) {
                mType = jsonObj.optString(KEY_TYPE);
            }

            if (TextUtils.isEmpty(mAppCode)) {
                mAppCode = jsonObj.optString(KEY_APPCODE);
            }

            // KEY_APPURL and KEY_URL are both "url", so without a url from exts, mAppUrl gets the
            // same value as mUrl.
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

            // time is read in seconds, and the current time in seconds is used when it is absent.
            Long aTime = jsonObj.optLong(KEY_TIME, System.currentTimeMillis() / 1000);
            mTime = aTime;

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isValid() {

        SimpleDateFormat dfDate = new SimpleDateFormat("yyyyMMddHHmmss");

        Calendar cal = Calendar.getInstance();
        String strDatetime = dfDate.format(cal.getTime());

        // mType must be non-null here; if it is, an item whose type is not one of movie, game, app
        // or url is rejected.
        if (TextUtils.isEmpty(mTitle)
            || TextUtils.isEmpty(mText)
            || !(mType.equalsIgnoreCase("movie") || mType.equalsIgnoreCase("game")
                || mType.equalsIgnoreCase("app") || mType.equalsIgnoreCase("url"))
            || isExpiretime(mExpiretime, strDatetime)) {
            return false;
        }

        return true;
    }


    /**
     * Compares the expiry with the reference time cut to the expiry's length, so the expiry's
     * precision sets the granularity. For example, "20160301" against "20160302103000" compares
     * 20160301 with 20160302 and returns true. An empty expiry, one longer than defTime,
     * non-numeric text, or an equal value all count as not expired.
     */
    public static boolean isExpiretime(String aTime, String defTime) {
        if (TextUtils.isEmpty(aTime)) {
            return false;
        }

        if (!(defTime.length() >= aTime.length())) {
            return false;
        }

        String strTemp = defTime.substring(0, aTime.length());

        Long lTime = 0l;
        Long dTime = 0l;
        try {
            lTime = Long.valueOf(aTime);
            dTime = Long.valueOf(strTemp);
        } catch (NumberFormatException ex) {
            return false;
        }

        if (lTime < dTime) {
            return true;
        }

        return false;
    }

    /**
     * Always writes readflag, writes time only when it is positive, and writes each other field
     * only when it is non-empty. The keys match those the parsing constructor reads, so the output
     * can be parsed back.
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

        if (mTime > 0) {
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
        // This shares the key "url" with mUrl, and HashMap keeps the later put, so a non-empty
        // mAppUrl replaces mUrl in the output.
        if (!TextUtils.isEmpty(mAppUrl)) {
            mapData.put(KEY_APPURL, mAppUrl);
        }
        if (!TextUtils.isEmpty(mExpiretime)) {
            mapData.put(KEY_EXPIRETIME, mExpiretime);
        }

        JSONObject jsonObject = new JSONObject(mapData);
        return jsonObject.toString();

    }
}
