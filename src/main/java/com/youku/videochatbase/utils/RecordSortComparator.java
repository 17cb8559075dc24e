package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;

import java.util.Comparator;

/**
 * Sorts newest first by comparing dialDate as strings. This matches numeric order only when the
 * timestamps have the same number of digits. A null record or an empty date sorts after every record
 * that has a date.
 */
public class RecordSortComparator implements Comparator<ContactRecord> {

    @Override
    public int compare(ContactRecord contactRecord1, ContactRecord contactRecord2) {
        if (contactRecord1 != null && !TextUtils.isEmpty(contactRecord1.dialDate)) {
            if (contactRecord2 != null && !TextUtils.isEmpty(contactRecord2.dialDate)) {
                return contactRecord2.dialDate.compareTo(contactRecord1.dialDate);
            }
            return  -1;
        }
        return (contactRecord2 != null && !TextUtils.isEmpty(contactRecord2.dialDate)) ? 1 : 0;
    }
}
