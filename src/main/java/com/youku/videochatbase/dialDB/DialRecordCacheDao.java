/*
 * Caches call-log entries as ContactRecord rows in dial_record_cache. Every public method is
 * static and delegates to one lazily created instance. Reads filter by ytid and sort descending by
 * dialDate, optionally paged with a limit clause, and cursorRowToObject turns each row back into a
 * bean. Adds trim 500 rows when the table holds exactly MAX_SIZE_CACHE rows and then write all
 * seventeen columns. Deletes match on ytid plus phoneDate, or keep only listed dialDate values.
 */
package com.youku.videochatbase.dialDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.List;

public class DialRecordCacheDao extends BaseSqlDao<ContactRecord> {

    private static final String TAG = "DialRecordCacheDao";
    /**
     * The trim check uses equality, so it fires only when the count is exactly 1000 when an add
     * begins.
     */
    public static final int MAX_SIZE_CACHE = 1000;
    public static final String TABLE_NAME="dial_record_cache";
    public static DialRecordCacheDao mSqlDialRecordCacheDao;

    private DialRecordCacheDao() {
        super(TABLE_NAME);
    }

    /**
     * The constructor is private, so all static methods reach the table through this instance,
     * created on the first call.
     */
    public static DialRecordCacheDao getSqlDialRecordCacheDao() {
        if (mSqlDialRecordCacheDao == null) {
            mSqlDialRecordCacheDao = new DialRecordCacheDao();
        }
        return mSqlDialRecordCacheDao;
    }

    /**
     * Passing -1 removes the limit clause, returning every row for the ytid.
     */
    public static List<ContactRecord> getDialRecordCacheList(String ytid) {
        return getDialRecordCacheList(ytid, -1);
    }

    /**
     * Copies the rows into a new list, so an exception from the query is printed and the caller
     * gets an empty list.
     */
    public static List<ContactRecord> getDialRecordCacheList(String ytid, int count) {
        List<ContactRecord> list = new ArrayList<>();
        try {
            List<ContactRecord> listall = getDialRecordCacheAllList(ytid, count);
            list.addAll(listall);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * When start is past the table's row count, the inner call returns null. addAll then throws
     * NullPointerException, which is caught here, so the caller gets an empty list.
     */
    public static List<ContactRecord> getDialRecordCacheList(String ytid, int start, int count) {
        List<ContactRecord> list = new ArrayList<>();
        try {
            List<ContactRecord> listall = getDialRecordCacheAllList(ytid, start, count);
            list.addAll(listall);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clamps the page against the row count of the whole table, not just this ytid's rows. With 30
     * rows, start 20 and count 15 become "limit 20,10"; a start of 30 or more returns null.
     */
    public static List<ContactRecord> getDialRecordCacheAllList(String ytid, int start, int count) {
        int total = getSqlDialRecordCacheDao().getDataCount();
        if (start >= total) {
            return null;
        }
        if (start + count >= total) {
            count = total - start;
        }
        return getSqlDialRecordCacheDao().queryForList(null, "ytid=?", new String[]{
                ytid
        }, null, null, "dialDate desc limit " + start + "," + count);
    }

    /**
     * A count of 0 or more appends "limit 0,count"; any negative count returns all rows for the
     * ytid.
     */
    public static List<ContactRecord> getDialRecordCacheAllList(String ytid, int count) {
        if(count > -1) {
            return getSqlDialRecordCacheDao().queryForList(null, "ytid=?", new String[]{
                    ytid
            }, null, null, "dialDate desc limit 0," + count);
        } else {
            return getSqlDialRecordCacheDao().queryForList(null, "ytid=?", new String[]{
                    ytid
            }, null, null, "dialDate desc");
        }
    }

    /**
     * If isAdd is true, it trims if needed, writes the bean through replace, and reports success
     * when the returned id is not -1. If isAdd is false, it deletes by ytid and phoneDate and
     * reports true unless delete returns -1.
     */
    public static boolean updateDialRecordCache(ContactRecord bean, boolean isAdd) {
        boolean bRes = false;
        if (isAdd) {
            try {
                // Removes the 500 rows that sort first by dialDate. Because dialDate is TEXT, it
                // compares as a string, not as a number.
                if (getSqlDialRecordCacheDao().getDataCount() == MAX_SIZE_CACHE) {
                    VCLog.i(TAG, "update cache up to MAX_SIZE_CACHE=" + MAX_SIZE_CACHE + "! "
                            + "delete result:" + getSqlDialRecordCacheDao().delete("phoneDate in (select phoneDate from " + TABLE_NAME + " order by dialDate limit 0, 500)"));
                }

                ContentValues values = new ContentValues();
                // phoneDate is the table's primary key. The bean's phoneNo field is stored in the
                // telNum column.
                values.put("phoneDate", bean.phoneDate);
                values.put("telNum", bean.phoneNo);
                values.put("userName", bean.userName);
                values.put("nickName", bean.nickName);
                values.put("address", bean.address);
                values.put("dialOut", bean.dialOut);
                values.put("dialStatus", bean.dialStatus);
                values.put("count", bean.count);
                values.put("avatarUrl", bean.avatarUrl);
                values.put("dialLength", bean.dialLength);
                values.put("ytid", bean.ytid);
                values.put("id", bean.id);
                values.put("multi", bean.multi);
                values.put("dialDate", bean.dialDate);
                values.put("reserve1", bean.reserve1);
                values.put("reserve2", bean.reserve2);
                values.put("reserve3", bean.reserve3);

                long replace = getSqlDialRecordCacheDao().replace(values);
                bRes = (replace != -1);
                VCLog.d(TAG,"updateDialRecordCache : " + bRes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Unlike the add branch, this delete has no try, so its exceptions reach the caller.
            long delete = getSqlDialRecordCacheDao().delete("ytid=? and phoneDate=?", new String[]{bean.ytid,bean.phoneDate});
            bRes = (delete != -1);
        }
        return bRes;
    }

    public static void deleteAll() {
        getSqlDialRecordCacheDao().clear();
    }

    /**
     * telNum is the column that holds bean.phoneNo, so callers pass a phone number here.
     */
    public static ContactRecord getDialRecordBeanByTele(String tele) {
        return getSqlDialRecordCacheDao().queryForObject(null, "telNum=?", new String[]{tele}, null, null, null);
    }

    /**
     * 通过查询列表删除dialDate不在列表中的
     */
    public static long deleteDate(String... array) {
        // Each non-empty value is quoted with sqlEscapeString and followed by a comma; for
        // example, {"a", "", "b"} yields 'a','b', after the trailing comma is cut. Rows whose
        // dialDate is not in that set are deleted.
        try {
            if (array != null && array.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (String str : array) {
                    if (!TextUtils.isEmpty(str)) {
                        sb.append(DatabaseUtils.sqlEscapeString(str)).append(",");
                    }
                }
                // If every value was empty, the builder stays empty and nothing is deleted. A null
                // or empty array also returns 0, as does any caught exception.
                if (!TextUtils.isEmpty(sb.toString())) {
                    String strWhere = sb.toString().substring(0, sb.length() - 1);
                    return getSqlDialRecordCacheDao().delete("dialDate not in ("
                            + strWhere + ")");
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Deletes the single entry identified by ytid and phoneDate and returns the delete result as
     * given.
     */
    public static long deleteByTele(String ytid, String phoneDate) {
        long ret = 0;
        ret = getSqlDialRecordCacheDao().delete("ytid=? and phoneDate=?", new String[]{ytid, phoneDate});
        VCLog.d(TAG,"deleteByTele ret : " + ret );
        return ret;
    }



    /**
     * Uses the same seventeen-column mapping as the add path, but with no size check and no result
     * reported. A null bean is ignored.
     */
    public static void updateItemInfo(ContactRecord bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("phoneDate", bean.phoneDate);
            values.put("telNum", bean.phoneNo);
            values.put("userName", bean.userName);
            values.put("nickName", bean.nickName);
            values.put("address", bean.address);
            values.put("dialOut", bean.dialOut);
            values.put("dialStatus", bean.dialStatus);
            values.put("count", bean.count);
            values.put("avatarUrl", bean.avatarUrl);
            values.put("dialLength", bean.dialLength);
            values.put("ytid", bean.ytid);
            values.put("id", bean.id);
            values.put("multi", bean.multi);
            values.put("dialDate", bean.dialDate);
            values.put("reserve1", bean.reserve1);
            values.put("reserve2", bean.reserve2);
            values.put("reserve3", bean.reserve3);

            getSqlDialRecordCacheDao().replace(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactRecord cursorRowToObject(Cursor cursor) {
        ContactRecord bean = new ContactRecord();
        try {
            bean.phoneDate = cursor.getString(cursor.getColumnIndex("phoneDate"));
            bean.phoneNo = cursor.getString(cursor.getColumnIndex("telNum"));
            bean.userName = cursor.getString(cursor.getColumnIndex("userName"));
            bean.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            bean.address = cursor.getString(cursor.getColumnIndex("address"));
            bean.dialOut = cursor.getString(cursor.getColumnIndex("dialOut"));
            bean.dialStatus = cursor.getString(cursor.getColumnIndex("dialStatus"));
            bean.dialDate = cursor.getString(cursor.getColumnIndex("dialDate"));
            bean.avatarUrl = cursor.getString(cursor.getColumnIndex("avatarUrl"));
            bean.dialLength = cursor.getString(cursor.getColumnIndex("dialLength"));
            bean.ytid = cursor.getString(cursor.getColumnIndex("ytid"));
            bean.id = cursor.getString(cursor.getColumnIndex("id"));
            bean.count = cursor.getString(cursor.getColumnIndex("count"));
            bean.multi = cursor.getString(cursor.getColumnIndex("multi"));

            bean.reserve1 = cursor.getString(cursor.getColumnIndex("reserve1"));
            bean.reserve2 = cursor.getString(cursor.getColumnIndex("reserve2"));
            bean.reserve3 = cursor.getString(cursor.getColumnIndex("reserve3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
