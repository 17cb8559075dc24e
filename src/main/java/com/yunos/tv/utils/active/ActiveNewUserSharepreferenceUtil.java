/*
 * Stores and reads one string per day in a dedicated SharedPreferences table, keying each value by
 * a fixed prefix plus the day string; the getter returns an empty string when nothing was stored
 * for that day.
 */
package com.yunos.tv.utils.active;

import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.utils.SharePreferenceUtil;

public class ActiveNewUserSharepreferenceUtil {

    // SharePreference Table name for NEW_USER_AUTO_DAILY_SIGN
    public static final String NEW_USER_AUTO_DAILY_SIGN_SHAREPREFERENCE_TABLE = "new_user_auto_daily_sign_sharepreference_table";


    public static String getNewUserAutoDailySignRemindDataOnKeyDay(String keyDay) {
        return new SharePreferenceUtil(BusinessConfig.getApplicationContext(), NEW_USER_AUTO_DAILY_SIGN_SHAREPREFERENCE_TABLE).getStringValue("new_user_daily_auto_sign_data_on_key_day_id_" + keyDay, "");
    }

    public static void setNewUserAutoDailySignRemindDataOnKeyDay(String day, String datetime) {
        new SharePreferenceUtil(BusinessConfig.getApplicationContext(), NEW_USER_AUTO_DAILY_SIGN_SHAREPREFERENCE_TABLE).putString("new_user_daily_auto_sign_data_on_key_day_id_" + day, datetime);
    }

}
