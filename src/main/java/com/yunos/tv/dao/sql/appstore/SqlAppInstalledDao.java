/*
 * Keeps the "appInstalled" SQLite table of installed apps, keyed by package name, with open count,
 * last open time, install time, version, size, system flag and recommendation text. Writes go
 * through the replace, update and delete helpers inherited from BaseSqlDao. The add, open-count,
 * open-time and delete paths then post a change on CONTENT_URI_RECENTLY so observers of the
 * recent-apps list can reload. Reads cover a ranked recent-apps query that joins
 * AppNameHolderRecord and filters by appWhiteList and appBlackList, an inactive-apps query, and a
 * reminder check against day thresholds. Several methods hold the inherited _writeLock, and the
 * raw-query methods open and close the database themselves.
 */
package com.yunos.tv.dao.sql.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.bean.InstallAppInfoBean;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.sql.BaseSqlDao;
import com.yunos.tv.entity.AppInstalledItemdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SqlAppInstalledDao extends BaseSqlDao<AppInstalledItemdb> {
    
    private final String TAG = "ys-appstore-appInstallDao";
    /**
     * Shared instance created lazily by getSqlAppInstalledDao; openCountAdd reads this field
     * directly, so the getter must have run before that method is called.
     */
    static private SqlAppInstalledDao mSqlAppInstalledDao;
    
    final private static String TABLE_NAME = "appInstalled";
    final private static String ColPackageName = "packageName";
    final private static String ColAppName = "appName";
    final private static String ColLastOpenTime = "lastOpenTime";
    final private static String ColOpenCount = "openCount";
    final private static String ColInstallTime = "installTime";
    final private static String ColVersionCode = "versionCode";
    final private static String ColVersionName = "versionName";
    final private static String ColSize = "size";
    final private static String ColIsSystemApp = "isSystem";
    final private static String ColRecommendDesc = "recommendDesc";
    /**
     * iconUrl and appType are not columns of this table; they only reach a row object through the
     * AppNameHolderRecord join in getRecentApps.
     */
    final private static String ColIconUrl = "iconUrl";
    final private static String ColAppType = "appType";
    
    private final String AUTHORITY = "com.youku.taitan.tv";
    /**
     * Every notifying write posts to this one URI, whether it added, changed or deleted a row.
     */
    private final Uri CONTENT_URI_RECENTLY = Uri.parse("content://" + AUTHORITY + "/recentlyapps");
    
    public SqlAppInstalledDao() {
        super(TABLE_NAME);
    }
    
    public void createAppInstalledDb(SQLiteDatabase db) {
        // packageName is the primary key, so the table holds at most one row per package; the
        // iconUrl and appType columns are deliberately absent here.
        String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" +
                        "'" + ColPackageName + "' TEXT PRIMARY KEY, " +     // 包名
                        "'" + ColAppName + "' TEXT, " +                     // 应用名字
                        "'" + ColLastOpenTime + "' BIGINT, " +              // 最后打开时间
                        "'" + ColOpenCount+ "' INTEGER, " +                 // 打开的次数
                        "'" + ColInstallTime+ "' BIGINT, " +                // 安装时间
                        "'" + ColVersionCode+ "' INTEGER, " +               // 版本号
                        "'" + ColVersionName+ "' TEXT, " +                  // 版本名字
                        "'" + ColSize+ "' BIGINT, " +                       // 大小
                        "'" + ColIsSystemApp + "' INTEGER, " +              // 是否为系统应用
                        "'" + ColRecommendDesc + "' TEXT" +                 // 推荐描述信息
                        ");";
        
        if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
            LogProviderProxy.d(TAG, "sql=" + sql);
        }
        
        db.execSQL(sql);
    }
    
    /**
     * Returns the same instance on every call once the first call has created it.
     */
    public static SqlAppInstalledDao getSqlAppInstalledDao() {
        if (mSqlAppInstalledDao == null) {
            mSqlAppInstalledDao = new SqlAppInstalledDao();
        }
        return mSqlAppInstalledDao;
    }
    
    @Override
    public AppInstalledItemdb cursorRowToObject(Cursor c) {
        AppInstalledItemdb obj = new AppInstalledItemdb();
        if (c.getColumnIndex(ColPackageName) != -1) {
            obj.packageName = c.getString(c.getColumnIndex(ColPackageName));
        }
        if (c.getColumnIndex(ColAppName) != -1) {
            obj.appName = c.getString(c.getColumnIndex(ColAppName));
        }
        if (c.getColumnIndex(ColLastOpenTime) != -1) {
            obj.lastOpenTime = c.getLong(c.getColumnIndex(ColLastOpenTime));
        }
        if (c.getColumnIndex(ColOpenCount) != -1) {
            obj.openCount = c.getInt(c.getColumnIndex(ColOpenCount));
        }
        if (c.getColumnIndex(ColInstallTime) != -1) {
            obj.installTime = c.getLong(c.getColumnIndex(ColInstallTime));
        }
        if (c.getColumnIndex(ColVersionCode) != -1) {
            obj.versionCode = c.getInt(c.getColumnIndex(ColVersionCode));
        }
        if (c.getColumnIndex(ColVersionName) != -1) {
            obj.versionName = c.getString(c.getColumnIndex(ColVersionName));
        }
        if (c.getColumnIndex(ColSize) != -1) {
            obj.size = c.getLong(c.getColumnIndex(ColSize));
        }
        if (c.getColumnIndex(ColIsSystemApp) != -1) {
            obj.isSystem = c.getInt(c.getColumnIndex(ColIsSystemApp));
        }
        if (c.getColumnIndex(ColRecommendDesc) != -1) {
            obj.recommendDesc = c.getString(c.getColumnIndex(ColRecommendDesc));
        }
        if (c.getColumnIndex(ColIconUrl) != -1) {
            obj.iconUrl = c.getString(c.getColumnIndex(ColIconUrl));
        }
        if (c.getColumnIndex(ColAppType) != -1) {
            obj.appType = c.getInt(c.getColumnIndex(ColAppType));
        }
        return obj;
    }
    
    
    /**
     * 添加应用到数据库
     */
    public void add(String packageName, String appName, long installTime,
             int versionCode, String versionName, long size, boolean isSystemApp, String recommendDesc, boolean isNewInstall) {
        
        // An empty package name cannot serve as the key, so the call does nothing and sends no
        // notification.
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        
    	ContentValues values = new ContentValues();
        values.put(ColPackageName, packageName);
        values.put(ColAppName, appName);
        // The last open time is set to now even for a fresh install.
        values.put(ColLastOpenTime, System.currentTimeMillis());
        // A new install starts at 0 opens and any other add at 1; getRecentlyOpenedInstalledApp
        // needs a count above 0, so a fresh install stays out of it until openCountAdd runs.
        values.put(ColOpenCount, isNewInstall ? 0 : 1);
        values.put(ColInstallTime, installTime);
        values.put(ColVersionCode, versionCode);
        values.put(ColVersionName, versionName);
        values.put(ColSize, size);
        values.put(ColIsSystemApp, isSystemApp ? 1 : 0);
        values.put(ColRecommendDesc, recommendDesc);
        // Every table column is filled here, so the written row does not depend on any earlier
        // values stored for the package.
        getSqlAppInstalledDao().replace(values);
        
        // notify
        Context c = BusinessConfig.getApplicationContext();
        // Without an application context, the row is still written but no change is posted.
        if (c != null) {
            c.getContentResolver().notifyChange(CONTENT_URI_RECENTLY, null);
            if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                LogProviderProxy.d(TAG, "resolver has send app add message.");
            }
        }
    }
    
    /**
     * 将安装的应用信息插入到数据库中
     */
    public void addInstallAppInfos(List<InstallAppInfoBean> infoList) {
        // A null or empty list writes nothing and posts no change.
        if (infoList != null && infoList.size() > 0) {
            // One ContentValues per bean, in list order, so the whole list is written by a single
            // replace call followed by one notification.
            ContentValues[] values = new ContentValues[infoList.size()];
            int index = 0;
            for (InstallAppInfoBean info : infoList) {
                values[index] = new ContentValues();
                values[index].put(ColPackageName, info.getPackageName());
                values[index].put(ColAppName, info.getName());
                values[index].put(ColLastOpenTime, System.currentTimeMillis());
                // Bulk-imported apps count as never opened, whatever their install time.
                values[index].put(ColOpenCount, 0);
                values[index].put(ColInstallTime, info.getInstallTime());
                values[index].put(ColVersionCode, info.getVersionCode());
                values[index].put(ColVersionName, info.getVersionName());
                values[index].put(ColSize, info.getSize());
                values[index].put(ColIsSystemApp, info.isSystem() ? 1 : 0);
                values[index].put(ColRecommendDesc, info.getRecommendDesc());
                
                index++;
            }

            getSqlAppInstalledDao().replace(values);
            
            // notify
            Context c = BusinessConfig.getApplicationContext();
            if (c != null) {
                c.getContentResolver().notifyChange(CONTENT_URI_RECENTLY, null);
                if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "resolver has send app add message.");
                }
            }
        }
    }
    
    /**
     * 打开的次数增加，更新最后打开时间
     */
    public void openCountAdd(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
    	
        // The lock keeps the read of the old count and the write of the new one together with
        // respect to other methods that lock _writeLock, so two opens cannot both read 4 and both
        // write 5.
        synchronized (_writeLock) {
	        AppInstalledItemdb a = mSqlAppInstalledDao.queryForObject(null, ColPackageName + "=?",  new String[] {packageName}, null, null, null);
	        
	        ContentValues values = new ContentValues();
	        // For a stored count of 4 this writes 5; with no row it prepares 1, but the UPDATE
	        // below then matches nothing, so no row is created.
	        if (a != null) {
	            values.put(ColOpenCount, a.openCount + 1);
	        } else {
	            values.put(ColOpenCount, 1);
	        }
	        values.put(ColLastOpenTime, System.currentTimeMillis());
	        
	        // Only openCount and lastOpenTime change; the other columns keep their stored values.
	        getSqlAppInstalledDao().update(values, ColPackageName + "=?", new String[] { packageName } );
	        
	        // notify
	        Context c = BusinessConfig.getApplicationContext();
	        if (c != null) {
	            c.getContentResolver().notifyChange(CONTENT_URI_RECENTLY, null);
	            if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "resolver has send openCount add message.");
                }
	        }
        }
    }
    
    /**
     * 更新应用的最后打开时间
     * @param packageAndOpenTimeMap 包名到最后打开时间的映射
     */
    public void updateLastOpenTime(Map<String, Long> packageAndOpenTimeMap) {
        // A null map is ignored; an empty map still reaches the notification below.
        if (packageAndOpenTimeMap == null) {
            return;
        }
        
        synchronized (_writeLock) {
            Set<String> pkgSet = packageAndOpenTimeMap.keySet();
            for (String pkg : pkgSet) {
                // Empty keys are skipped rather than matching a row.
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                
                ContentValues values = new ContentValues();
                values.put(ColPackageName, pkg);
                values.put(ColLastOpenTime, packageAndOpenTimeMap.get(pkg));
                
                // One UPDATE per package; packages with no row are left as they are, and a single
                // notification follows the loop.
                getSqlAppInstalledDao().update(values, ColPackageName + "=?", new String[] { pkg });
            }
            
            // notify
            Context c = BusinessConfig.getApplicationContext();
            if (c != null) {
                c.getContentResolver().notifyChange(CONTENT_URI_RECENTLY, null);
                if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "resolver has send openTime change message.");
                }
            }
        }
    }
    
    /**
     * 获取最近使用的应用列表
     */
    public List<AppInstalledItemdb> getRecentApps(AppTypeEnum appType, int limit, int catCode) {
        // The whole query runs under the write lock, so it does not interleave with the locked
        // write methods.
        synchronized (_writeLock) {
            List<AppInstalledItemdb> list = new ArrayList<AppInstalledItemdb>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            
            // The WHERE clause keeps rows with openCount of at least 0. It drops system apps
            // unless their package is in appWhiteList, and drops any package in appBlackList.
            try {
                // Columns are aliased to the table's column names so cursorRowToObject finds them.
                // lastOperateTime is max(min(lastOpenTime*openCount, lastOpenTime), installTime).
                // With openCount 0 the product is 0, so the score is installTime. With a count of
                // 1 or more the min is lastOpenTime, so the score is the later of open and
                // install. For example, lastOpenTime 500 and installTime 100 give 100 at count 0
                // and 500 at count 3.
                ShareStringBuilder builder = ShareStringBuilder.getStringBuilder()
                        .append("select ").append(TABLE_NAME)
                        .append(".").append(ColPackageName).append(" as ").append(ColPackageName)
                        .append(",appInstalled.appName as appName")
                        .append(",appInstalled.lastOpenTime as lastOpenTime")
                        .append(",appInstalled.openCount as openCount")
                        .append(",appInstalled.installTime as installTime")
                        .append(",appInstalled.versionCode as versionCode")
                        .append(",appInstalled.versionName as versionName")
                        .append(",appInstalled.size as size")
                        .append(",appInstalled.isSystem as isSystem")
                        .append(",appInstalled.recommendDesc as recommendDesc")
                        
                        .append(",AppNameHolderRecord.iconUrl")
                        .append(",AppNameHolderRecord.appType")
                        
                        .append(",max(min(lastOpenTime*openCount,lastOpenTime),installTime) as lastOperateTime ")
                        
                        // join db
                        .append("from appInstalled left join AppNameHolderRecord on AppNameHolderRecord.packageName=appInstalled.packageName ")
                        
                        .append("where openCount>=0 ")
                        .append("and appInstalled.").append(ColPackageName).append(" not in ")
                            .append("(select appInstalled.packageName from appInstalled ")
                            .append("where appInstalled.isSystem = 1 and appInstalled.packageName not in ")
                            .append("(select appWhiteList.packageName from appWhiteList)) ")
                            .append("and appInstalled.packageName not in ")
                                .append("(select appBlackList.packageName from appBlackList)");
                
                // 根据分类或应用类型做过滤处理
                if (catCode > 0) {
                    // A positive catCode takes precedence and appType is ignored; rows whose left
                    // join found no AppNameHolderRecord have a null catCode and fail this
                    // comparison.
                    builder.append(" and AppNameHolderRecord.catCode").append("=").append(catCode);
                } else if (appType != null) {
                    // GAME needs an exact appType match, while every other type also accepts rows
                    // with no AppNameHolderRecord, where appType is null.
                    if (appType == AppTypeEnum.GAME) {
                        builder.append(" and (appType=").append(appType.getCode()).append(")");
                    } else {
                        builder.append(" and (appType=").append(appType.getCode()).append(" or appType is null)");
                    }
                }
                
                // 排序
                builder.append(" order by lastOperateTime desc ");
                // limit
                builder.append("limit 0,").append(limit);
                
                // The database opened here is closed in the finally block after the cursor.
                db = getDBHelper().getWritableDatabase();
                // catCode, the appType code and limit are concatenated into the SQL text, so no
                // selection arguments are bound; the limit clause always starts at offset 0.
                cursor = db.rawQuery(builder.toString(), null);
                
                AppInstalledItemdb info = null;
                // An empty result leaves the list empty.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        info = cursorRowToObject(cursor);
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                // On failure the error is logged and any rows already added are still returned.
                if (LogProviderProxy.isLoggable(android.util.Log.ERROR)) {
                    LogProviderProxy.e(TAG, "getRecentApps" + e);
                }
            } finally {
                // The cursor is closed before its database, and a failure while closing is only
                // printed.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            
            // The result is never null, only possibly empty.
            return list;
        }
    }
    
    @Override
    public long delete(String packageName) {
        // Deletes by package name and returns the count from the base delete; the change is posted
        // even when no row was removed.
        long delete = getSqlAppInstalledDao().delete(ColPackageName + "=?", new String[] { packageName });
        // notify
        Context c = BusinessConfig.getApplicationContext();
        if (c != null) {
            c.getContentResolver().notifyChange(CONTENT_URI_RECENTLY, null);
            if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                LogProviderProxy.d(TAG, "resolver has send app delete message.");
            }
        }
        return delete;
    }

    public List<AppInstalledItemdb> getRecord() {
        // All rows with every selection, filter and order argument null, so the order is whatever
        // the database returns.
        return getSqlAppInstalledDao().queryForList(null, null,  null, null, null, null);
    }
    
    /**
     * 获取最近打开过的非系统应用，按最后打开时间倒序
     */
    public List<AppInstalledItemdb> getRecentlyOpenedInstalledApp() {
        // Non-system apps opened at least once, newest last open first; both arguments are bound
        // as strings.
        return getSqlAppInstalledDao().queryForList(null, 
                ColOpenCount + ">? and " + ColIsSystemApp + "=?",
                new String[] { "0", "0" }, null, null, ColLastOpenTime + " desc");
    }
    
    
    /**
     * Returns 0 when no row exists for the package.
     */
    public long getAppLastOpenTime(String packageName) {
        AppInstalledItemdb a = getSqlAppInstalledDao().queryForObject(null, ColPackageName + "=?",  new String[] {packageName}, null, null, null);
        if (a != null) {
            return a.lastOpenTime;
        }
        return 0;
    }
    
    public void onVersionChange(String packageName, int version, String versionName) {
        
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        
        ContentValues values = new ContentValues();
        values.put(ColVersionCode, version);
        values.put(ColVersionName, versionName);
        // Touching lastOpenTime moves the app up in getRecentApps only when its openCount is 1 or
        // more, since at 0 the score uses installTime; no change is posted here.
        values.put(ColLastOpenTime, System.currentTimeMillis());
        
        getSqlAppInstalledDao().update(values, ColPackageName + "=?", new String[] { packageName } );
    }

    
    /**
     * Returns 0 when no row exists for the package, the same value as a row never opened.
     */
    public int getAppOpenCount(String packageName) {
        AppInstalledItemdb a = getSqlAppInstalledDao().queryForObject(null, ColPackageName + "=?",  new String[] {packageName}, null, null, null);
        if (a != null) {
            return a.openCount;
        }
        return 0;
    }

    /**
     * 获取不常用的应用列表：非系统、不在白名单中的应用，按最后打开时间升序
     */
    public List<AppInstalledItemdb> getInactiveApp(){

        // Held for the whole query so it does not interleave with locked writes.
        synchronized (_writeLock) {
            List<AppInstalledItemdb> list = new ArrayList<AppInstalledItemdb>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getSqlAppInstalledDao().getSQLiteHelper().getWritableDatabase();
                // Selects non-system apps other than the package named by the AUTHORITY string and
                // not in appWhiteList. It groups by package name and orders by last open time
                // ascending, so the least recently opened app comes first.
                cursor = db.rawQuery("select * from appInstalled where isSystem=0 and "
                        + ColPackageName + "<>'"
                        + "com.youku.taitan.tv" + "' and "
                        + ColPackageName + " not in (select " + ColPackageName
                        + " from appWhiteList)" + "group by " + ColPackageName
                        + " order by " + ColLastOpenTime, null);
                
                // An empty result leaves the list empty; errors are logged and the rows read so
                // far are returned.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        list.add(cursorRowToObject(cursor));
                    }
                }
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(android.util.Log.ERROR)) {
                    LogProviderProxy.e(TAG, "getInactiveApp" + e);
                }
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ex2) {
                }
            }
            
            return list;
        }
    }
    
    /**
     * 是否推送卸载推荐语及推荐语描述，返回一个Pair，first为packageName，second为推荐语描述
     */
    public Pair<String, String> getIsNeedRemind(String packageName,
                                        int lastOpenDays,
                                        int installDays) {
        // Both are declared outside the lock so the finally block can close whatever was opened.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized (_writeLock) {
            try {
                db = getSqlAppInstalledDao().getSQLiteHelper().getWritableDatabase();
                // strftime('%s','now') gives the current Unix time in seconds; the stored
                // millisecond times are divided by 1000 and then by 86400 to get whole days. With
                // lastOpenDays 30, an app last opened 45 days ago yields 45, which passes; both
                // the open-days and install-days tests must hold.
                cursor = db.rawQuery("select * , strftime('%s','now') as timeNow from "
                        + TABLE_NAME + " where packageName =? and " 
                        + "(timeNow - " + ColLastOpenTime + "/1000)/86400" 
                        + ">=" + lastOpenDays + " and "
                        + "(timeNow - " + ColInstallTime + "/1000)/86400" 
                        + ">=" + installDays, new String[] { packageName });
                
                // Because packageName is the primary key, at most one row matches; the loop still
                // keeps the last non-empty value seen for each field.
                String rtnPkg = null;
                String rtnDesc = null;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        AppInstalledItemdb obj = cursorRowToObject(cursor);
                        if (LogProviderProxy.isLoggable(android.util.Log.DEBUG)) {
                            LogProviderProxy.d(TAG, "remind app: " + obj.packageName);
                        }
                        
                        if (!TextUtils.isEmpty(obj.packageName)) {
                            rtnPkg = obj.packageName;
                        }
                        
                        if (!TextUtils.isEmpty(obj.recommendDesc)) {
                            rtnDesc = obj.recommendDesc;
                        }
                    }
                    
                    // Any match returns a Pair even when recommendDesc is empty, in which case the
                    // second value is null.
                    return new Pair<String, String>(rtnPkg, rtnDesc);
                }
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(android.util.Log.ERROR)) {
                    LogProviderProxy.e(TAG, "getIsNeedRemind,error: " + e);
                }
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e2) {
                    if (LogProviderProxy.isLoggable(android.util.Log.ERROR)) {
                        LogProviderProxy.e(TAG, "getIsNeedRemind,error: " + e2);
                    }
                }
            }
            
            // Null means no row met both thresholds, or the query failed.
            return null;
        }
    }
}
