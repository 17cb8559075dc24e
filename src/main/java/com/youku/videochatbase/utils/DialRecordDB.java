/*
 * Acts as a static front for the dial record cache DAO, keyed by the user's ytid. Writes stamp the
 * given ytid onto records that lack one, and deletes match by ytid plus phoneDate. Reads return
 * fresh lists for a ytid, either in full, limited, or by offset and limit.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.dialDB.DialRecordCacheDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供本地数据操作方法
 */
public class DialRecordDB {
    /**
     * A ytid already on the record is kept; the argument only fills an empty one, and the change
     * stays on the caller's object.
     */
    public static void append(ContactRecord cR, String ytid) {
        if (cR != null) {
            if (TextUtils.isEmpty(cR.ytid)) {
                cR.ytid = ytid;
            }
        }
            DialRecordCacheDao.updateDialRecordCache(cR,true);
    }

    /**
     * Follows the same steps as append: it fills ytid only when empty, then writes with the flag
     * true.
     */
    public static void updateDB(ContactRecord cR,String ytid) {
        if (cR != null) {
            if (TextUtils.isEmpty(cR.ytid)) {
                cR.ytid = ytid;
            }
        }
        DialRecordCacheDao.updateDialRecordCache(cR,true);
    }

    public static void deleteRecord(ContactRecord record, String ytid) {
        // Requires a non-empty phoneDate, otherwise nothing is deleted. The ytid fallback is
        // written onto the record itself before the delete.
        if(record != null&&!TextUtils.isEmpty(record.phoneDate)) {
            if (record != null) {
                if (TextUtils.isEmpty(record.ytid)) {
                    record.ytid = ytid;
                }
            }
            DialRecordCacheDao.deleteByTele(record.ytid, record.phoneDate);
        }
    }

    public static ArrayList<ContactRecord> getRecordFromDB(String ytid){
        ArrayList<ContactRecord> records = new ArrayList<ContactRecord>();
        List<ContactRecord> dbRecords = DialRecordCacheDao.getDialRecordCacheList(ytid);
        // A null DAO result gives an empty list, as in the other two overloads.
        if (dbRecords != null) {
            records.addAll(dbRecords);
        }
        return records;
    }
    public static ArrayList<ContactRecord> getRecordFromDB(String ytid,int limit){
        ArrayList<ContactRecord> records = new ArrayList<ContactRecord>();
        List<ContactRecord> dbRecords = DialRecordCacheDao.getDialRecordCacheList(ytid,limit);
        if (dbRecords != null) {
            records.addAll(dbRecords);
        }
        return records;
    }
    /**
     * Passes offset and limit to the DAO unchanged and copies its rows into a new list.
     */
    public static ArrayList<ContactRecord> getRecordFromDB(String ytid, int offset, int limit){
        ArrayList<ContactRecord> records = new ArrayList<ContactRecord>();
        List<ContactRecord> dbRecords = DialRecordCacheDao.getDialRecordCacheList(ytid,offset,limit);
        if (dbRecords != null) {
            records.addAll(dbRecords);
        }
        return records;
    }
}
