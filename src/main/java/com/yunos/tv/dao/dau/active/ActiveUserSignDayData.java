/*
 * Serializable record for one activity day, pairing a date string with the integer sign flag.
 */
package com.yunos.tv.dao.dau.active;

import java.io.Serializable;

/**
 * One day of the new-user sign-in activity; userSign 1 means the user signed in that day.
 */
public class ActiveUserSignDayData implements Serializable {
    public int userSign;
    public String date;
}
