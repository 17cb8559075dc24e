/*
 * Orders contact records by userName in plain String order, and is used to sort the rows of the
 * multi-person calling list.
 */
package com.youku.phonevideochat.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;

import java.util.Comparator;

/**
 * PhoneCallingSortComparator : 按用户名排序
 */

public class PhoneCallingSortComparator implements Comparator<ContactRecord> {

    @Override
    public int compare(ContactRecord lhs, ContactRecord rhs) {
        // A null record, or one with an empty name, compares equal to any other record, so such
        // records do not move relative to others.
        if(lhs == null || TextUtils.isEmpty(lhs.userName)) return 0;
        if(rhs == null || TextUtils.isEmpty(rhs.userName)) return 0;
        return lhs.userName.compareTo(rhs.userName);
    }
}
