/*
 * Date helpers that format an epoch-millisecond string as yyyy-MM-dd and count whole days until a
 * yyyy-MM-dd date, both in the device's default time zone.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * 毫秒转化成 yyyy-MM-dd
     */
    public static String millsecondsToDate(String stringDate) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Throws NumberFormatException when the string is not a decimal long.
        long millTime = Long.parseLong(stringDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millTime);
        return sdf.format(calendar.getTime());
    }

    /**
     * 获取到指定日期的天数
     *
     * @param endTime yyyy-MM-dd
     */
    public static int getLeftDays(String endTime) {
        if (!StrUtil.isValidStr(endTime)) {
            return 0;
        }
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        long endLimite = 0;
        try {
            Date date = simple.parse(endTime);
            endLimite = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar nowDate = Calendar.getInstance();
        long nowTime = nowDate.getTimeInMillis();

        long diff = endLimite - nowTime;
        // Division truncates toward zero. An end time 1.5 days ahead (129600000 ms) gives 1, and a
        // time half a day in the past still gives 0.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }
}
