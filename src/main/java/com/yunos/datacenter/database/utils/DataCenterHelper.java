/*
 * Wraps a ContentResolver so callers can read and write the data-center provider's tables by
 * DataType instead of raw URIs. The constructor picks the resolver and checks once whether the
 * data-center package is installed. Every instance method that touches the provider consults that
 * flag first and returns a neutral value when it is false. Plain CRUD goes through insert,
 * bulkInsert, update, delete and query on URIs from getUriForSubTable. Replace, multi-row update
 * and row counting go through ContentResolver.call with Bundles whose keys the provider must
 * share. Inserts, updates and replaces on the timestamped tables are screened by checkTimeValid
 * first.
 */
package com.yunos.datacenter.database.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.dmode.AliTvConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DataCenterHelper {
    private static final String TAG = "DataCenterHelper";
    
    // bundle data max bin data size
    private static final int MAX_SIZE = 1024 * 1024 * 2;
    /**
     * Maps each supported table to its provider table name; toString yields that name, which both
     * the URI builder and the call() arg use, so changing a string changes the target table.
     */
    public static enum DataType {
        APP_LUANCHER("table_app_launcher"),    //桌面应用
        VIDEO_HISTORY("table_video_history"),    //视频播放记录
        VIDEO_FAVOR("table_video_favor"),    //视频收藏
        APP_HISTORY("table_app_history");    //应用使用记录

        private String mTableName;
        
        private DataType(String name) {
            mTableName = name;
        }
        
        @Override
        public String toString() {
            return mTableName;
        }
        /**
         * Linear, case-sensitive exact match against every constant's table name; a null argument
         * returns false because equals(null) is false.
         */
        public static boolean contain(String tableName) {
            DataType[] list = DataType.values();
            for (int i = 0; i < list.length; i++) {
                if (list[i].toString().equals(tableName)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Same scan as contain but returns the constant; null, empty or unknown names all give
         * null.
         */
        public static DataType getByTableName(String tableName) {
             if (TextUtils.isEmpty(tableName)) {
                 return null;
             }
             DataType[] list = DataType.values();
             for (int i = 0; i < list.length; i++) {
                 if (list[i].toString().equals(tableName)) {
                     return list[i];
                 }
             }
             return null;
        }
    }

    /**
     * Earliest accepted last-time value in milliseconds, set once in the static block below and
     * compared by both checkTimeValid overloads.
     */
    private static long stMinTime = 0;
    private Context mContext;
    private ContentResolver mResolver = null;
    private String pkgName = null;
    /**
     * Computed once in the constructor and never refreshed, so a helper created before the
     * data-center package is installed stays inert for its lifetime.
     */
    private boolean mDBExist = false;
    private static final String DATACENTER_PKG_NAME = "com.yunos.datacenter";

    static {
        // Only year, month and day are overwritten, so the current time of day and zone remain
        // part of the threshold; Calendar months are zero-based.
        Calendar c = Calendar.getInstance();
        c.set(2010, 1, 1);
        stMinTime = c.getTimeInMillis();
    }

    public DataCenterHelper(Context context) {
        this.mContext = context;
        // If MyApplicationContentResolver reports successful initialisation it serves all calls;
        // otherwise the context's own resolver is used.
        MyApplicationContentResolver myResolver = new MyApplicationContentResolver(context);
        Log.i(TAG, "DataCenterHelper MyApplicationContentResolver isInitSuccess:" + myResolver.isInitSuccess());
        if (myResolver.isInitSuccess()) {
            this.mResolver = myResolver;
        } else {
            this.mResolver = context.getContentResolver();
        }
        this.pkgName = context.getPackageName();
        // Must run after mContext is assigned, because the check uses its PackageManager.
        this.mDBExist = this.checkDataCenterExist();
    }

    /**
     * Returns null for a null type; callers turn that into IllegalArgumentException, but only
     * after their mDBExist check, so with the data center absent a null type gets the absent-case
     * value instead of throwing.
     */
    public static String getTableName(DataType type) {
        String table = null;
        if (type == null) {
            return table;
        }
        table = type.toString();
        return table;
    }

    /**
     * Returns false without querying when AliTvConfig reports isDModeType; otherwise true exactly
     * when PackageManager resolves the data-center package, with NameNotFoundException mapping to
     * false.
     */
    private boolean checkDataCenterExist() { 
        boolean isExist = false; 
        if(AliTvConfig.getInstance().isDModeType()) {
            return isExist;
        }
        PackageManager pm = mContext.getPackageManager();  
        try { 
            ApplicationInfo info = pm.getApplicationInfo(DATACENTER_PKG_NAME, 0); 
            if(info != null) {
                isExist = true; 
            }
        } catch (PackageManager.NameNotFoundException e) { 
            
        }  
        return isExist; 
    } 
    
    /**
     * Only the history and favourite tables are time-checked; for them a MetaData whose last time
     * is below stMinTime is rejected, and APP_LUANCHER always passes.
     */
    private boolean checkTimeValid(DataType type, MetaData data) {
        if (type == DataType.APP_HISTORY
                || type == DataType.VIDEO_FAVOR
                || type == DataType.VIDEO_HISTORY) {
            return data.getLastTime() >= stMinTime;
        }
        return true;
    }

    /**
     * ContentValues variant: a missing last_time counts as valid, so updates that don't touch that
     * column are never blocked here.
     */
    private boolean checkTimeValid(DataType type, ContentValues values) {
        if (type == DataType.APP_HISTORY
                || type == DataType.VIDEO_FAVOR
                || type == DataType.VIDEO_HISTORY) {
            final String key = "last_time";
            Long lastTime = values.getAsLong(key);
            if (lastTime == null) {
                return true;
            }

            return values.getAsLong("last_time") >= stMinTime;
        }
        return true;
    }

    /**
     * 插入数据
     * @param type table名称
     * @param data 实体数据
     * @return long
     */
    public long insertData(DataType type, MetaData data) {
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "insertData: pkg=" + pkgName + " tableName=" + tableName);
        // Validation order: an absent data center returns -1, then an invalid type or oversized
        // bin data throws, then a stale time returns -1.
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return -1;
        }
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        int dataLength = data.getBinData() == null ? 0 : data.getBinData().length;
        if (dataLength > MAX_SIZE) {
            throw new IllegalArgumentException("bin data is too large, max is " + MAX_SIZE);
        }
        
        if (!checkTimeValid(type, data)) {
            Log.e(TAG, "invalid time value");
            return -1;
        }

        ContentValues values = data.toContantValues();

        // A null URI from the provider means the insert failed and maps to -1, the same value as
        // the other failure paths.
        Uri uri = mResolver.insert(getUriForSubTable(tableName), values);
        if (uri == null) {
            return -1;
        }

        // path segments: database / table / id
        String id = uri.getPathSegments().get(2);
        Log.d(TAG, "insertData itemId=" + id);
        // For .../database/table_app_history/42 the segments are [database, table_app_history,
        // 42], so index 2 yields 42, parsed by Integer.valueOf and widened to long.
        return Integer.valueOf(id);
    }

    /**
     * 批量插入数据
     * @param type table名称
     * @param datas 实体数据数组
     * @return int
     */
    public int insertDatas(DataType type, MetaData[] datas) {
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "insertDatas: pkg=" + pkgName + " tableName=" + tableName);
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return -1;
        }
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }	

        // A null or empty array returns -1 before any provider call; null, stale or oversized
        // elements are skipped one by one, so bulkInsert may receive fewer rows, even none.
        int length = datas == null ? 0 : datas.length;
        if (length == 0) {
            return -1;
        }
        
        List<ContentValues> valueList = new ArrayList<ContentValues>();

        for (int i = 0; i < length; i++) {
            if (datas[i] == null) {
                continue;
            }
            if (!checkTimeValid(type, datas[i])) {
                Log.w(TAG, "invalid time value, data: " + datas[i]);
                continue;
            }
            int dataLength = datas[i].getBinData() == null ? 0 : datas[i].getBinData().length;
            if (dataLength > MAX_SIZE) {
                Log.w(TAG, "bin data is too large, max: " + MAX_SIZE + " current: " + dataLength);
                continue;
            }
            valueList.add(datas[i].toContantValues());
        }

        ContentValues[] array = new ContentValues[valueList.size()];
        // Returns the count bulkInsert reports, which covers only the rows that survived
        // filtering.
        return mResolver.bulkInsert(
                getUriForSubTable(tableName), valueList.toArray(array));
        
    }

    /**
     * 根据条件删除数据
     * @param type table名称
     * @param where 删除的where条件
     * @param whereArgs 删除的where参数
     * @return int
     */
    public int deleteData(DataType type, String where, String[] whereArgs) {
        // Here the absent case returns 0 rather than -1, and deletes get no time check.
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return 0;
        }
        String tableName = DataCenterHelper.getTableName(type);
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        Uri uri = getUriForSubTable(tableName);
        return mResolver.delete(uri , where, whereArgs);
    }

    /**
     * 更新数据，不带where条件
     * @param type table名称
     * @param values
     * @return int
     */
    public int updateData(DataType type, ContentValues values) {
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "updateData: pkg=" + pkgName + " tableName=" + tableName);
        // Delegates with no selection or selection arguments.
        return updateData(type, values, null, null);
    }
    
    /**
     * 更新数据，根据传入的条件更新数据
     * @param type table名称
     * @param values 要更新的数据内容
     * @param where 更新的where条件
     * @param whereArgs 更新的where参数
     * @return int
     */
    public int updateData(DataType type, ContentValues values, String where, String[] whereArgs) {
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "updateData: pkg=" + pkgName + " tableName=" + tableName);
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return 0;
        }
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        
        // A stale last_time returns -1, distinct from the 0 of the absent case, so callers can
        // tell the two apart.
        if (!checkTimeValid(type, values)) {
            Log.e(TAG, "invalid time value");
            return -1;
        }

        Uri uri = getUriForSubTable(tableName);
        return mResolver.update(uri, values, where, whereArgs);
    }

    /**
     * 更新多行数据
     * @param type table名称
     * @param values 要更新的数据内容数组
     * @param where 更新的where条件数组
     * @return int
     */
    public int update(DataType type, ContentValues[] values, String[] where) {
        int count = 0;
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "updateMultiRows: pkg=" + pkgName + " tableName=" + tableName);
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return count;
        }
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        
        // values and where are parallel arrays: where[i] selects the rows that values[i] updates,
        // so their lengths must match.
        if (values.length != where.length) {
            throw new IllegalArgumentException("array size not match");
        }

        List<ContentValues> valueList = new LinkedList<ContentValues>();
        List<String> whereList = new LinkedList<String>();

        // Stale entries are dropped together with their where clause, keeping the lists aligned;
        // with three entries and the second stale, the provider gets values[0], values[2] with
        // where[0], where[2].
        for (int i = 0; i < values.length; i++) {
            if (!checkTimeValid(type, values[i])) {
                Log.w(TAG, "invalid time value, values: " + values[i]);
                continue;
            }
            valueList.add(values[i]);
            whereList.add(where[i]);
        }

        final int size = valueList.size();
        // If every entry was filtered out, no call is made and 0 is returned.
        if (size == 0) {
            return count;
        }

        ContentValues[] valueArray = valueList.toArray(new ContentValues[size]);
        String[] whereArray = whereList.toArray(new String[size]);

        // The provider reads the table URI and both arrays from these keys and replies with a
        // count under "count"; a null reply leaves the result at 0.
        Bundle bundle = new Bundle();
        Uri uri = getUriForSubTable(tableName);
        bundle.putParcelable("uri", uri);
        bundle.putParcelableArray("values", valueArray);
        bundle.putStringArray("where", whereArray);

        bundle = mResolver.call(
                DataCenterConstants.CONTENT_URI_DB,
                DataCenterConstants.METHOD_MULTI_UPDATE,
                tableName,
                bundle);
        if (bundle != null) {
            count = bundle.getInt("count");
        }
        return count;
    }

    /**
     * 更新或者插入数据
     * @param type table名称
     * @param values
     * @param where 根据传入的where更新或者插入数据
     * @param whereArg where的参数
     * @return long
     */
    public long replace(
            DataType type, ContentValues values, String where, String[] whereArg) {
        // The result stays -1 for an absent data center, a stale time or a null provider reply;
        // otherwise it is the value returned under "id".
        long count = -1;
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "replace: pkg=" + pkgName + " tableName=" + tableName);
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return count;
        }
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        
        if (!checkTimeValid(type, values)) {
            Log.e(TAG, "invalid time value");
            return -1;
        }

        // The keys uri, where, args and values must match what the provider's replace method
        // reads; the table name also travels as the call arg.
        Bundle bundle = new Bundle();
        Uri uri = getUriForSubTable(tableName);
        
        bundle.putParcelable("uri", uri);
        bundle.putString("where", where);
        bundle.putStringArray("args", whereArg);
        bundle.putParcelable("values", values);

        bundle = mResolver.call(
                DataCenterConstants.CONTENT_URI_DB,
                DataCenterConstants.METHOD_REPLACE,
                tableName,
                bundle
        );
        if (bundle != null) {
            count = bundle.getLong("id");
        }
        return count;
    }
    
    /**
     * values[i] pairs with wheres[i] and wheresArgsList.get(i), so both must have at least as many
     * entries as values; returns -1 when the data center is absent, 0 for null or empty values,
     * otherwise the provider's count.
     */
    public int replaceMultiRows(
            DataType type,
            ContentValues[] values,
            String[] wheres,
            List<String[]> wheresArgsList) {
        String tableName = DataCenterHelper.getTableName(type);
        Log.i(TAG, "replaceMultiRows, pkg: " + pkgName + " tableName: " + tableName);

        if (!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return -1;
        }

        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("invalid DataType: " + type);
        }

        int length = values == null ? 0 : values.length;
        if (length <= 0) {
            return 0;
        }

        Bundle[] bundles = new Bundle[length];
        for (int i = 0; i < length; i++) {
            // A stale entry is skipped and leaves bundles[i] null, so the array keeps its length
            // and positions: with three values and the middle one stale, the provider receives
            // [bundle, null, bundle].
            if (!checkTimeValid(type, values[i])) {
                Log.w(TAG, "invalid time, value: " + values[i]);
                continue;
            }

            bundles[i] = new Bundle();
            bundles[i].putParcelable("values", values[i]);
            bundles[i].putString("where", wheres[i]);
            bundles[i].putStringArray("args", wheresArgsList.get(i));
        }

        int count = 0;
        Bundle bundle = new Bundle();
        Uri uri = getUriForSubTable(tableName);
        bundle.putParcelable("uri", uri);
        bundle.putParcelableArray("bundles", bundles);

        bundle = mResolver.call(
                DataCenterConstants.CONTENT_URI_DB,
                DataCenterConstants.METHOD_MULTI_REPLACE,
                tableName,
                bundle);

        if (bundle != null) {
            count = bundle.getInt("count");
        }
        return count;
    }

    /**
     * 返回table所有数据的总行数
     * @param type table名称
     * @return int
     */
    public int getDataCount(DataType type) {
        int count = 0;
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return count;
        }
        String tableName = DataCenterHelper.getTableName(type);
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        
        // Counting needs no extras: the call arg alone names the table, and the count comes back
        // under "count", or 0 if the reply is null.
        Bundle bundle = mResolver.call(
                DataCenterConstants.CONTENT_URI_DB,
                DataCenterConstants.METHOD_GET_COUNT,
                tableName,
                null);
        if (bundle != null) {
            count = bundle.getInt("count");
        }
        
        return count;
    }

    /**
     * 返回table根据传入的参数查询到的第一条数据
     * @param type table名称
     * @param projection 指定列名
     * @param selection 查询的Selection
     * @param selectionArgs 查询的Selection参数
     * @param orderBy 查询结果的排序方式
     * @return MetaData
     */
    public MetaData queryData(
            DataType type,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String orderBy) {
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return null;
        }
        String tableName = DataCenterHelper.getTableName(type);
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        Uri uri = getUriForSubTable(tableName);
        Cursor cursor = null;
        
        // Only the first row is converted; any exception from the query or the conversion is
        // printed and becomes null, and finally closes the cursor on every path, including the
        // return inside try.
        try  {
            cursor = mResolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    orderBy);
            
            if (cursor != null && cursor.moveToNext()) {
                return MetaData.cursorRowToMetaData(cursor);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 返回table所有数据的集合
     * @param type table名称
     * @return ArrayList
     */
    public ArrayList<MetaData> queryDataList(DataType type) {
        // Passing nulls means all columns, no filter, and the default _id asc order applied by the
        // six-argument overload.
        return queryDataList(type, null, null, null, null, null);
    }

    /**
     * 返回table根据传入的参数查询到的所有数据的集合
     * @param type table名称
     * @param projection 指定列名
     * @param selection 查询的Selection
     * @param selectionArgs 查询的Selection参数
     * @param orderBy 查询结果的排序方式
     * @return ArrayList
     */
    public ArrayList<MetaData> queryDataList(
            DataType type,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String orderBy) {
        return queryDataList(type, projection, selection, selectionArgs, orderBy, null);
    }

    /**
     * 返回table根据传入的参数查询到的所有数据的集合
     * @param type table名称
     * @param projection 指定列名
     * @param selection 查询的Selection
     * @param selectionArgs 查询的Selection参数
     * @param orderBy 查询结果的排序方式，为空时按_id升序
     * @param limit 附加在排序方式之后的limit参数; 如果传入null，则不附加
     * @return ArrayList
     */
    public ArrayList<MetaData> queryDataList(
            DataType type,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String orderBy,
            String limit) {

        // An absent data center returns null, whereas a failed query yields a list, possibly
        // empty, so callers must handle both.
        if(!mDBExist) {
            Log.w(TAG, "datacenter not exist, ignore db operation");
            return null;
        }
        String tableName = DataCenterHelper.getTableName(type);
        if (tableName == null || tableName.equals("")) {
            throw new IllegalArgumentException("invalid DataType");
        }
        ArrayList<MetaData> list = new ArrayList<MetaData>();
        Uri uri = getUriForSubTable(tableName);
        Cursor cursor = null;
        try{
            if (TextUtils.isEmpty(orderBy)) {
                orderBy = DataCenterConstants.DEFAULT_SORT_ORDER;
            }
            // The limit is appended raw to the sort order because query has no separate limit
            // parameter: orderBy null and limit "limit 10" give "_id asc limit 10", so the limit
            // string must carry its own keyword.
            final String sortOrder = orderBy + (TextUtils.isEmpty(limit) ? "" : " " + limit);
            cursor = mResolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            
            // Rows are collected in cursor order; an exception partway keeps the rows already
            // added, so a partial list can be returned.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(MetaData.cursorRowToMetaData(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * 监听table指定id数据的更新事件
     * @param type
     */
    public void registContentObserver(
            DataType type,
            long id,
            boolean notifyForDescendents,
            ContentObserver observer) {
        if(!mDBExist) {
            return;
        }
        String tableName = DataCenterHelper.getTableName(type);
        
        // Watches the single-row URI, e.g. .../database/table_video_favor/7 for id 7; the type is
        // not validated here.
        mResolver.registerContentObserver(
                getUriForSubTableAndId(tableName, id),
                notifyForDescendents,
                observer);
    }
    
    /**
     * 监听table数据的更新事件，table中任意一行有更新，都会被通知
     * @param type table名称
     */
    public void registContentObserver(
            DataType type,
            boolean notifyForDescendents,
            ContentObserver observer) {
        if(!mDBExist) {
            return;
        }
        String tableName = DataCenterHelper.getTableName(type);
        // With notifyForDescendents true, changes to row URIs under this table URI also reach the
        // observer.
        mResolver.registerContentObserver(
                getUriForSubTable(tableName),
                notifyForDescendents,
                observer);
    }

    /**
     * 取消监听事件
     */
    public void unregistContentObserver(ContentObserver observer) {
        // Skipped when the data center is absent, matching the register methods, which also
        // register nothing then.
        if(!mDBExist) {
            return;
        }
        mResolver.unregisterContentObserver(observer);

    }

    private static Uri getUriForSubTable(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append(DataCenterConstants.CONTENT_URI_DB.toString()).append("/");
        sb.append(tableName);
        return Uri.parse(sb.toString());
    }

    /**
     * ContentUris adds the numeric id as a final path segment, the form the per-row observer
     * listens on.
     */
    private static Uri getUriForSubTableAndId(String tableName, long id) {
        return ContentUris.withAppendedId(getUriForSubTable(tableName), id);
    }
}
