package com.yunos.tvhelper.ui.remoteassistant.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Remote Assistant -- History bean
 */

public class RaHistoryBean {

    // Remote TV id
    public String id;
    // Show date, with the format like: 17/03/05
    public String date;
    // Show time
    public String time;

    /**
     * Get real show time (if date is today, only show time;
     * Other days, show date: 17/03/05)
     * @return string time
     */
    public String getRealShowTime() {
        // Today is formatted in the default time zone, for example "17/03/05". The date must use
        // the same yy/MM/dd form to match.
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd");
        Date date = new Date();
        String today = format.format(date);
        String realShowTime;
        // date must be non-null. A match shows only the time, and any other day shows the date.
        if (this.date.equals(today)) {
            realShowTime = time;
        } else {
            realShowTime = this.date;
        }

        return realShowTime;
    }
}
