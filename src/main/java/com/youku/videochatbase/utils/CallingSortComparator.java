/*
 * Orders remote users by their currentTime strings; a pair where either side is null or has an
 * empty time compares as equal.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatsdk.bean.RemoteUserBean;

import java.util.Comparator;

public class CallingSortComparator implements Comparator<RemoteUserBean> {
    public int compare(RemoteUserBean lhs, RemoteUserBean rhs) {
        if (lhs != null && !TextUtils.isEmpty(lhs.currentTime) && rhs != null&& !TextUtils.isEmpty(rhs.currentTime)) {
            // This is plain string comparison, so it follows time order only while all values
            // share one fixed-width format.
            return lhs.currentTime.compareTo(rhs.currentTime);
        }
        return 0;
    }
}
