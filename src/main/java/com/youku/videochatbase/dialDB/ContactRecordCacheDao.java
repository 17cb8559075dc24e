/*
 * Reads and writes contact rows in contact_record_cache through one lazily created instance, using
 * the query, replace, delete and count helpers it inherits. Writes map a ContactRecord onto six
 * columns, with user_id as the table's primary key, and cursorRowToObject maps each queried row
 * back into a bean. An add first trims the 500 lowest-rowid rows when the table holds exactly
 * MAX_SIZE_CACHE rows.
 */
package com.youku.videochatbase.dialDB;

import android.content.ContentValues;
import android.database.Cursor;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.List;

public class ContactRecordCacheDao extends BaseSqlDao<ContactRecord> {

    private static final String TAG = "ContactRecordCacheDao";
    /**
     * The trim check uses equality, so it fires only when the count is exactly 1000 at the moment
     * of an add.
     */
    public static final int MAX_SIZE_CACHE = 1000;
    public static final String TABLE_NAME="contact_record_cache";
    public static ContactRecordCacheDao mSqlContactRecordCacheDao;

    private ContactRecordCacheDao() {
        super(TABLE_NAME);
    }

    /**
     * The constructor is private, so callers obtain the instance only here, and it is created on
     * the first call.
     */
    public static ContactRecordCacheDao getInstance() {
        if (mSqlContactRecordCacheDao == null) {
            mSqlContactRecordCacheDao = new ContactRecordCacheDao();
        }
        return mSqlContactRecordCacheDao;
    }

    /**
     * Passing -1 makes getContactRecordCacheAllList leave out the limit clause and return every
     * row.
     */
    public List<ContactRecord> getContactRecordCacheList() {
        return getContactRecordCacheList(-1);
    }

    /**
     * Copies the rows into a fresh list, so any exception from the query, including addAll on a
     * null result, is printed and the caller gets an empty list instead.
     */
    public List<ContactRecord> getContactRecordCacheList(int count) {
        List<ContactRecord> list = new ArrayList<>();
        try {
            List<ContactRecord> listall = getContactRecordCacheAllList(count);
            list.addAll(listall);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filters on phone_no equal to the string "1" and sorts by phone_no descending. A count of 0
     * or more appends a limit, so count 20 gives "limit 0,20"; any count below 0 returns all
     * matches.
     */
    public  List<ContactRecord> getContactRecordCacheLocalList(int count) {
        if(count > -1) {
            return queryForList(null, "phone_no=?", new String[]{
                    String.valueOf(1)
            }, null, null, "phone_no desc limit 0," + count);
        } else {
            return queryForList(null, "phone_no=?", new String[]{
                    String.valueOf(1)
            }, null, null, "phone_no desc");
        }
    }


    /**
     * Same ordering and limit rule as the local variant, but with no where clause, so it covers
     * the whole table.
     */
    public  List<ContactRecord> getContactRecordCacheAllList(int count) {
        if(count > -1) {
            return queryForList(null, null, null, null, null, "phone_no desc limit 0," + count);
        } else {
            return queryForList(null, null, null, null, null, "phone_no desc");
        }
    }


    /**
     * If isAdd is true, it writes the bean through replace and reports success when the returned
     * id is not -1. If isAdd is false, it deletes rows by phone_no and reports true unless delete
     * returns -1.
     */
    public boolean updateContactRecordCache(ContactRecord bean, boolean isAdd) {
        boolean bRes = false;
        if (isAdd) {
            try {
                // Removes the 500 lowest-rowid rows in one statement. For example, 1000 rows drop
                // to 500 before the new row is written.
                if (ContactRecordCacheDao.getInstance().getDataCount() == MAX_SIZE_CACHE) {
                    VCLog.i(TAG, "update cache up to MAX_SIZE_CACHE=" + MAX_SIZE_CACHE + "! "
                            + "delete result:" + ContactRecordCacheDao.getInstance().delete("rowid in (select rowid from " + TABLE_NAME + " order by rowid limit 0, 500)"));
                }

                ContentValues values = new ContentValues();
                values.put("user_id", bean.getId());
                values.put("phone_no", bean.getPhoneNo());
                values.put("nick_name", bean.getNickName());
                values.put("avatar_url", bean.getAvatarUrl());
                values.put("province", bean.getProvince());
                values.put("city", bean.getCity());

                long replace = replace(values);
                bRes = (replace != -1);

                VCLog.d(TAG,"updateContactRecordCache : " + bRes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // This branch has no try, so a failure in delete propagates to the caller.
            long delete = delete("phone_no=?", new String[]{bean.phoneNo});
            bRes = (delete != -1);
        }
        return bRes;
    }

    public void deleteAll() {
        clear();
    }

    /**
     * Looks the row up by phone_no rather than by the user_id key.
     */
    public ContactRecord getContactRecordBeanByTele(String tele) {
        return queryForObject(null, "phone_no=?", new String[]{tele}, null, null, null);
    }

    /**
     * Deletes by the user_id primary key and returns the delete result unchanged.
     */
    public long deleteByUserId(String userId) {
        long ret = 0;
        ret = delete("user_id=?", new String[]{userId});
        VCLog.d(TAG,"deleteByPhone ret : " + ret );
        return ret;
    }


    /**
     * Uses the same column mapping as the add path, but skips the size check and discards the
     * result. A null bean is ignored.
     */
    public void updateItemInfo(ContactRecord bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", bean.getId());
            values.put("phone_no", bean.phoneNo);
            values.put("nick_name", bean.nickName);
            values.put("avatar_url", bean.avatarUrl);
            values.put("province", bean.province);
            values.put("city", bean.city);

            replace(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactRecord cursorRowToObject(Cursor cursor) {
        ContactRecord bean = new ContactRecord();
        try {
            bean.id = cursor.getString(cursor.getColumnIndex("user_id"));
            bean.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
            bean.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            bean.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            bean.province = cursor.getString(cursor.getColumnIndex("province"));
            bean.city = cursor.getString(cursor.getColumnIndex("city"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
