/*
 * Holds the result of the new-user sign-in activity: one record per activity day, plus the count
 * of signed days and the total number of activity days.
 */
package com.yunos.tv.dao.dau.active;

import java.io.Serializable;
import java.util.List;

/**
 * The new-user sign-in activity: its days and how many the user signed.
 */
public class ActiveNewUserSignResultInfo implements Serializable {
    public List<ActiveUserSignDayData> signList;
    public int signDays;
    public int totalActivityDays;
}
