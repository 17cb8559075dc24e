/*
 * Wraps the contact record cache DAO singleton with static calls that add, delete and read contact
 * records. Records are turned into ContactInfo items that all carry the same start-call action,
 * and getContactInfoFromDB chains the read through convert.
 */
package com.youku.videochatbase.utils;

import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactInfo;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.dialDB.ContactRecordCacheDao;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 对外接口,添加通话记录，获取可拨打列表等
 */
public class ContactRecordDB{
    private static String TAG = "ContactRecordDB";
    public static void append(ContactRecord info) {
        ContactRecordCacheDao.getInstance().updateContactRecordCache(info,true);
    }
    public static void deleteRecord(ContactRecord record) {
        // A null record or empty id is ignored, so the DAO is only asked to delete by a non-empty
        // user id.
        if(record != null&&!TextUtils.isEmpty(record.getId())) {
            ContactRecordCacheDao.getInstance().deleteByUserId(record.getId());
        }
    }
    public static void deleteRecord(String userId) {
        if(!TextUtils.isEmpty(userId)) {
            ContactRecordCacheDao.getInstance().deleteByUserId(userId);
        }
    }
    public static void deleteAll() {
        ContactRecordCacheDao.getInstance().deleteAll();
    }
    public static ArrayList<ContactRecord> getRecordFromDB(){
        // The DAO's rows are added to this new list, so callers can change the returned list
        // without altering the one the DAO returned.
        ArrayList<ContactRecord> records = new ArrayList<>();
        List<ContactRecord> dbRecords = ContactRecordCacheDao.getInstance().getContactRecordCacheList();
        VCLog.v(TAG,"DBSize:" + dbRecords.size());
        if (dbRecords.size() > 0) {
            records.addAll(dbRecords);
        }
        return records;
    }
    public static List<ContactInfo> convert(final List<ContactRecord> items){
        List<ContactInfo> result = new ArrayList<>();
        for (ContactRecord item : items) {
            result.add(new ContactInfo(item, "action://start_call"));
        }
        return result;
    }
    public static List<ContactInfo> getContactInfoFromDB(){
        return convert(getRecordFromDB());
    }
}
