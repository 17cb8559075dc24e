/*
 * Static helpers for the dial screens: null-tolerant view setters, toasts and activity launches.
 * They also turn millisecond timestamp strings into display text (date, time of day, weekday, or
 * minutes and seconds), compare days, copy fields between records, run small scale animations and
 * check phone numbers. Timestamps are parsed with strToLong, which falls back to a default on
 * empty or unparsable text. Most formatters use the current time as that default, so bad input is
 * shown as "now" rather than failing. DialRecordManager relies on checkSameDay, strToInt and
 * printInfo.
 */
package com.youku.videochatbase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatsdk.bean.RTCAuthInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null text is shown as an empty string instead of being passed to setText.
     */
    public static void setViewText(TextView view, String text) {
        if (null == view) {
            return;
        }
        view.setText(text == null ? "" : text);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (null == view) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * Needs exactly 11 characters, then applies the default-region rule in validatePhoneNumber:
     * all digits, starting with 1. For example, "13800000000" passes and "23800000000" fails.
     */
    public static boolean checkTeleMatch(String str) {
        if (TextUtils.isEmpty(str) || str.length() != 11) {
            return false;
        }
        return validatePhoneNumber(str, null);
    }

    /**
     * Formats the date in the device's default time zone. An empty or unparsable value shows
     * today's date.
     */
    public static String dialDateConvertYMD(String dialDate) {
        long currentTime = System.currentTimeMillis();
        long date = strToLong(dialDate, currentTime);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            return simpleDateFormat.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Treats the value as a duration in milliseconds, defaulting to 0. Hours are taken modulo 24
     * and then folded into minutes, so whole days are dropped. Example: 3,725,000 ms gives second
     * 5, minute 2, hour 1, so the result is "62分5秒"; 90,000,000 ms (25 h) gives "60分0秒".
     */
    public static String dialDateConvertMMSS(String dialDate) {
        long date = strToLong(dialDate, 0);

        try {
            int second = (int) (date / 1000) % 60;
            int minute = (int)(date / (1000 * 60) % 60);
            int hour = (int)(date / (1000 * 60 * 60) %24);

            int minute_all = hour * 60 + minute;

            return minute_all + "分" + second + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Time of day in the default time zone. Empty or unparsable input gives the current time.
     */
    public static String dialDateConvertHMS(String dialDate) {
        long currentTime = System.currentTimeMillis();
        long date = strToLong(dialDate, currentTime);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            return simpleDateFormat.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Both values are parsed with the same current time as the fallback, so two empty or
     * unparsable dates count as the same day. The check compares the yyyy/MM/dd text of each date
     * in the default time zone, so two calls 5 minutes apart across local midnight are on
     * different days.
     */
    public static boolean checkSameDay(String dialDate1, String dialDate2) {
        long currentTime = System.currentTimeMillis();

        long dateOrg = strToLong(dialDate1, currentTime);
        long dateDst = strToLong(dialDate2, currentTime);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String orgDate =simpleDateFormat.format(new Date(dateOrg));
            String dstDate =simpleDateFormat.format(new Date(dateDst));


            Log.d("vclog_", "currentTime:" + currentTime + ",dateOrg:" + dateOrg + ",dateDst:" + dateDst + " ,orgDate:" + orgDate + ",dstDate:" + dstDate);

            if (TextUtils.isEmpty(orgDate) || TextUtils.isEmpty(dstDate)) {
                return false;
            }

            if (orgDate.equals(dstDate)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("vclog_", "exception" + e.getMessage());
        }

        return false;
    }

    /**
     * Today's dates show as HH:mm:ss. Dates up to 7 days before now show the weekday name, and
     * older ones show yyyy/MM/dd. A future timestamp gives a negative difference and so also shows
     * a weekday.
     */
    public static String dialDateConvert(String dialDate) {
        long currentTime = System.currentTimeMillis();
        long date = strToLong(dialDate, currentTime);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

            String orgDate =simpleDateFormat.format(new Date(date));
            String curDate = simpleDateFormat.format(currentTime);

            if (!TextUtils.isEmpty(orgDate) && !TextUtils.isEmpty(curDate) && orgDate.equals(curDate)) {
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
                return simpleTimeFormat.format(new Date(date));
            }

            long time = currentTime - date;

            // 7 * 24 * 3600 * 1000 is 604,800,000, which fits in an int before it is widened for
            // the comparison with the long difference.
            if (time <= 7 * 24 * 3600 * 1000) {
                return dateToWeek(dialDate);
            } else {
                return orgDate;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * "EEEE" gives the full weekday name in the default locale. Empty input gives today's weekday.
     */
    public static String dateToWeek(String dialDate) {
        SimpleDateFormat  sdf = new SimpleDateFormat("EEEE");

        long currentTime = System.currentTimeMillis();
        long date = strToLong(dialDate, currentTime);
        return sdf.format(new Date(date));
    }

    /**
     * A null context is ignored, and extras are attached only when given.
     */
    public static void startActvity(Context context, Class pClass, Bundle pExtras) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, pClass);
        if (null != pExtras) {
            intent.putExtras(pExtras);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startActvity, but the result comes back to the activity under REQUEST_CODE. A null
     * activity is ignored.
     */
    public static void startActivityForResult(Activity activity, Class pClass, int REQUEST_CODE, Bundle pExtras) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, pClass);
        if (null != pExtras) {
            intent.putExtras(pExtras);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns the default for empty or unparsable text and prints the stack trace. For example,
     * strToLong("12a", 5) returns 5.
     */
    public static long strToLong(String str, long defaultLong) {
        long value = defaultLong;
        if (!TextUtils.isEmpty(str)) {
           try {
               value = Long.parseLong(str);
           } catch (NumberFormatException e) {
               e.printStackTrace();
           }
        }
        return value;
    }

    /**
     * Same rules as strToLong. Values outside the int range fail to parse and give the default.
     */
    public static int strToInt(String str, int defaultInt) {
        int value = defaultInt;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Copies identity fields from the contact into the dial record. The address is province and
     * city joined by a space; by Java string concatenation a null part appears as the text null.
     */
    public static void addContactRecordToDialRecord(ContactRecord dialRecord, ContactRecord addContactRecord) {
        if (null == dialRecord) {
            return;
        }
        if (null == addContactRecord) {
            return;
        }
        dialRecord.address = addContactRecord.province + " " + addContactRecord.city;
        dialRecord.userName = addContactRecord.nickName;
        dialRecord.nickName = addContactRecord.nickName;
        dialRecord.avatarUrl = addContactRecord.avatarUrl;
        dialRecord.id = addContactRecord.id;
    }

    /**
     * Same copy from a server-side sub-user: username fills both nickName and userName.
     */
    public static void addContactRecordToUserInfo(ContactRecord dialRecord, RTCAuthInfo.SubUserInfo addSubUserInfo) {
        if (null == dialRecord) {
            return;
        }
        if (null == addSubUserInfo) {
            return;
        }
        dialRecord.address = addSubUserInfo.province + " " + addSubUserInfo.city;
        dialRecord.nickName = addSubUserInfo.username;
        dialRecord.userName = addSubUserInfo.username;
        dialRecord.avatarUrl = addSubUserInfo.avatar;
        dialRecord.id = addSubUserInfo.id;
    }

    /**
     * Copies from the first argument into the second, whatever the parameter names suggest. count,
     * phoneDate, multi, city and province are not copied.
     */
    public static void recordCopy(ContactRecord dialRecord, ContactRecord addContactRecord) {
        if (null == dialRecord) {
            return;
        }
        if (null == addContactRecord) {
            return;
        }
        addContactRecord.dialLength = dialRecord.dialLength;
        addContactRecord.dialOut = dialRecord.dialOut;
        addContactRecord.dialDate = dialRecord.dialDate;
        addContactRecord.dialStatus = dialRecord.dialStatus;
        addContactRecord.address = dialRecord.address;
        addContactRecord.phoneNo = dialRecord.phoneNo;
        addContactRecord.nickName = dialRecord.nickName;
        addContactRecord.userName = dialRecord.userName;
        addContactRecord.avatarUrl = dialRecord.avatarUrl;
        addContactRecord.id = dialRecord.id;
        addContactRecord.ytid = dialRecord.ytid;
    }

    /**
     * Null-safe toString used for log lines.
     */
    public static String printInfo(Object object) {
        return object != null ? object.toString() : "null";
    }

    /**
     * These two run over 100 ms: grow to 1.1 on both axes, and return to 1. The overloads below
     * take 10 ms and use the given factors.
     */
    public static void scaleUp(View view) {
        ViewCompat.animate(view).setDuration(100).scaleX(1.1F).scaleY(1.1F).start();
    }

    public static void scaleDown(View view) {
        ViewCompat.animate(view).setDuration(100).scaleX(1F).scaleY(1F).start();
    }

    public static void scaleUp(View view, float scalex, float scaley) {
        ViewCompat.animate(view).setDuration(10).scaleX(scalex).scaleY(scaley).start();
    }

    public static void scaleDown(View view, float scale) {
        ViewCompat.animate(view).setDuration(10).scaleX(scale).scaleY(scale).start();
    }

    /**
     * A null region or one equal to this code selects the 11-digit rule in validatePhoneNumber.
     */
    public static String DEFAULT_REGION_CODE = "CN";
    /**
     * Length bounds, inclusive, for any other region.
     */
    public static final int MIN_PHONE_LENGTH = 8;
    public static final int MAX_PHONE_LENGTH = 11;

    private static String regex = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17[0135678])|(18[0,5-9]))\\d{8}$";

    /**
     * Every character must satisfy Character.isDigit. The default region then needs 11 digits
     * starting with 1; any other region needs 8 to 11 digits. Example: "12345678" passes with
     * region "US" but fails with region null.
     */
    static public boolean validatePhoneNumber(String phoneNumber, String region) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        for (int index = 0; index < phoneNumber.length(); index++) {
            if (!Character.isDigit(phoneNumber.charAt(index))) {
                return false;
            }
        }

        if (region == null || TextUtils.equals(region, DEFAULT_REGION_CODE)) {
            // Default region: 11 digits starting with 1
            if (!phoneNumber.startsWith("1") || phoneNumber.length() != 11) {
                return false;
            }
        } else {
            if (phoneNumber.length() > MAX_PHONE_LENGTH || phoneNumber.length() < MIN_PHONE_LENGTH) {
                return false;
            }
        }

        return true;

    }

}
