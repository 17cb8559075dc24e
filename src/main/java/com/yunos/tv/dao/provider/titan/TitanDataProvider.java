/*
 * Serves recently used apps, games, video watch history and video favourites to other apps as
 * read-only cursors under one authority. query maps the path to a code and, for apps or games,
 * reads an app list of that type from SqlAppInstalledDao into a seven-column cursor. For video it
 * reads a Program list from the last-play or favourite DAO, capped by the count parameter. Each
 * Program becomes a row holding its id, name, picture url, date, a detail link and a JSON payload.
 * Failures are logged and show up as a null cursor, and mContext from onCreate is used only for
 * the process lookup that names the caller.
 */
package com.yunos.tv.dao.provider.titan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.dao.sql.SqlFavorDao;
import com.yunos.tv.dao.sql.SqlLastplayDao;
import com.yunos.tv.dao.sql.appstore.AppTypeEnum;
import com.yunos.tv.dao.sql.appstore.SqlAppInstalledDao;
import com.yunos.tv.entity.AppInstalledItemdb;
import com.yunos.tv.entity.Program;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 向Titan提供自己的观看历史，包括应用、游戏、视频。
 */
public class TitanDataProvider extends ContentProvider {
    private static final String TAG = "TitanDataProvider";
    /**
     * UriMatcher matches only URIs under this authority; all four paths are registered beneath it.
     */
    public static final String AUTHORITY = "com.youku.taitan.tv.provider.TitanDataProvider";

    private Context mContext;

    private static final String PATH_APP_HISTORY = "app_history";
    private static final String PATH_GAME_HISTORY = "game_history";
    private static final String PATH_VIDEO_HISTORY = "video_history";
    private static final String PATH_VIDEO_FAVOR = "video_favor";

    /**
     * Matcher codes; the two video codes are also passed on to getListCursor, which uses them to
     * choose between the history and favourite DAOs.
     */
    private static final int CODE_APP_HISTORY = 1;
    private static final int CODE_GAME_HISTORY = 2;
    private static final int CODE_VIDEO_HISTORY = 3;
    private static final int CODE_VIDEO_FAVOR = 4;

    private static final UriMatcher mUriMatcher;
    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, PATH_APP_HISTORY, CODE_APP_HISTORY);
        mUriMatcher.addURI(AUTHORITY, PATH_GAME_HISTORY, CODE_GAME_HISTORY);
        mUriMatcher.addURI(AUTHORITY, PATH_VIDEO_HISTORY, CODE_VIDEO_HISTORY);
        mUriMatcher.addURI(AUTHORITY, PATH_VIDEO_FAVOR, CODE_VIDEO_FAVOR);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] columns, @Nullable String where, @Nullable String[] whereArgs, @Nullable String sortOrder) {
        try{
            if(LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "query: "+uri);
            if(LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "column: "+ Arrays.toString(columns) + " where: "+where+" args: "+Arrays.toString(whereArgs)+" sort: "+sortOrder);
            // An unmatched URI is only logged and falls through to return null, the same result
            // any branch gives when it throws.
            switch (mUriMatcher.match(uri)) {
                case CODE_APP_HISTORY:
                    return queryAppHistoryWithType(AppTypeEnum.APP);
                case CODE_GAME_HISTORY:
                    return queryAppHistoryWithType(AppTypeEnum.GAME);
                case CODE_VIDEO_HISTORY:
                    return queryVideoListCursor(uri, CODE_VIDEO_HISTORY);
                case CODE_VIDEO_FAVOR:
                    return queryVideoListCursor(uri, CODE_VIDEO_FAVOR);
                default:
                    Log.e(TAG, "Error query uri: "+uri);
            }
        }catch (Exception e){
            Log.e(TAG, "TitanDataProvider.query occur error: "+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns null for every URI, so no MIME type is advertised.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // All writes are refused: insert returns null, and delete and update report zero rows
        // after logging.
        Log.e(TAG, "can not operation the data!");
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        Log.e(TAG, "can not operation the data!");
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        Log.e(TAG, "can not operation the data!");
        return 0;
    }

    @SuppressLint("NewApi")
    private String getCallingPkg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int pid = Binder.getCallingPid();
            int uid = Binder.getCallingUid();
            String th = Thread.currentThread().getName();
            String pkg = getCallingPackage();
            Log.d(TAG, "pid: "+pid+" uid: "+uid+" pkg: "+pkg+" thread: "+th);
            if (TextUtils.isEmpty(pkg)) {
                throw new SecurityException("illegal access");
            }
            return pkg;
        }else {
            String ret = getCallingPkgUnderApi18();
            if (TextUtils.isEmpty(ret)) {
                throw new SecurityException("illegal access");
            }
            return ret;
        }
    }

    /**
     * Finds the caller by matching Binder's calling pid against the running app processes and
     * takes the first package of that process. A warning is logged when the process hosts several
     * packages. Returns an empty string when no process matches or the match lists no packages.
     * The calling pid is only meaningful on the binder thread serving the call, so it must run
     * there.
     */
    private String getCallingPkgUnderApi18() {
        String retpkg = "";
        String retprocname = "";

        boolean isAppProcess = false;
        int callpid = Binder.getCallingPid();
        int calluid = Binder.getCallingUid();
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> proclist = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = proclist.iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo proc = iterator.next();
            if(proc != null && proc.pid == callpid) {
                isAppProcess = true;
                retprocname = proc.processName;
                String[] pkgs = proc.pkgList;
                if(pkgs != null && pkgs.length != 0) {
                    if(pkgs.length > 1) {
                        Log.w(TAG, "this process has more than 1 pkg!! " + Arrays.toString(pkgs));
                    }

                    retpkg = pkgs[0];
                } else {
                    Log.e(TAG, "cannot get pakcageName from pid: " + callpid);
                }
                // Stops at the first process with the calling pid, since a pid belongs to one
                // running process.
                break;
            }
        }

        String th = Thread.currentThread().getName();
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "pid: " + callpid + " uid: " + calluid + " isAppProcess: " + isAppProcess + " processName: " + retprocname + " Pkg: " + retpkg + " thread: " + th);
        }

        if(!isAppProcess) {
            Log.w(TAG, "wierd that a non-app process (may be a system process) calling this provider");
        }

        return retpkg;
    }

    /**
     * 应用或游戏的历史记录
     * @param appType  类型为{@link AppTypeEnum#APP}或{@link AppTypeEnum#GAME}
     * @return Cursor
     */
    private Cursor queryAppHistoryWithType(AppTypeEnum appType) {
        Cursor cursor = null;
        try {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "queryAppHistoryWithType,appType: " + appType.getType());
            }
            // An exception here, or a null list reaching the loop below, is caught and makes the
            // method return null instead of an empty cursor.
            List<AppInstalledItemdb> list = SqlAppInstalledDao.getSqlAppInstalledDao().getRecentApps(appType, 20, 0);
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "query app history size: " + (list == null ? 0 : list.size()));
            }
            // Column order must match the add order in the loop, because RowBuilder.add fills
            // columns left to right; the name column is filled from appName.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                    "name",
                    "packageName",
                    "iconUrl",
                    "versionCode",
                    "versionName",
                    "lastOpenTime",
                    "installTime",
            });
            AppInstalledItemdb appItem;
            MatrixCursor.RowBuilder rowBuilder;
            for (int i = 0; i < list.size(); i++) {
                appItem = list.get(i);
                rowBuilder = matrixCursor.newRow();
                rowBuilder.add(appItem.appName);
                rowBuilder.add(appItem.packageName);
                rowBuilder.add(appItem.iconUrl);
                rowBuilder.add(appItem.versionCode);
                rowBuilder.add(appItem.versionName);
                rowBuilder.add(appItem.lastOpenTime);
                rowBuilder.add(appItem.installTime);
            }
            cursor = matrixCursor;
        } catch (Exception e) {
            Log.e(TAG, "TitanDataProvider.queryAppHistoryWithType occur error: "+e.getMessage());
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 视频观看历史或收藏记录
     * @return Cursor
     */
    private Cursor queryVideoListCursor(Uri uri, int matchType){
        // If uri is null, count stays 0, not the 10 that getStrToInt gives for a missing
        // parameter, and that 0 goes to the DAO unchanged.
        int count = 0;
        boolean isLogin = false;
        try {
            if(uri != null){
                isLogin = uri.getBooleanQueryParameter("isLogin",false);
                String streamCount = uri.getQueryParameter("count");
                count = getStrToInt(streamCount);
            }
            if(LogProviderProxy.isLoggable(Log.DEBUG)){
                LogProviderProxy.d(TAG, "isLogin: "+isLogin+",count: "+count);
            }
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.ERROR)){
                LogProviderProxy.e(TAG, "query video list,get uri params error: "+e.getMessage());
            }
            e.printStackTrace();
        }
        // matchType is the matcher code itself, which getListCursor uses to choose history or
        // favourites.
        return getListCursor(matchType, count, isLogin);
    }

    /**
     * Same rule as the other provider: count=7 gives 7, while a missing, zero, negative or
     * non-numeric value gives 10.
     */
    private int getStrToInt(String countStr){
        int count = 10;
        try {
            int countInt = Integer.valueOf(countStr);
            if(countInt>0){
                count = countInt;
            }
            if(LogProviderProxy.isLoggable(Log.DEBUG)){
                LogProviderProxy.d(TAG, "getStrToInt=="+countInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Always returns the six-column cursor, empty when the list is null or empty or matchResult is
     * neither video code, and null only when building it throws.
     */
    private Cursor getListCursor(int matchResult,int count, boolean isLogin){
        List<Program> list = null;
        Cursor cursor = null;
        try{
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                    "item_id",
                    "name",
                    "url",
                    "last_time",
                    "action",
                    "txt_data",
            });
            if(matchResult==CODE_VIDEO_HISTORY){
                // 观看历史
                list = SqlLastplayDao.getLastplayList(count, isLogin);
                if(list!=null && list.size()>0){
                    // Rows are appended to the same matrixCursor in list order, so cursor position
                    // follows the DAO's order.
                    getItemProgram(matrixCursor,list);
                }
            }else if(matchResult == CODE_VIDEO_FAVOR){
                // 收藏
                list = SqlFavorDao.getFavorList(count, isLogin);
                if(list!=null && list.size()>0){
                    getItemProgram(matrixCursor,list);
                }
            }
            cursor = matrixCursor;
            if(LogProviderProxy.isLoggable(Log.DEBUG)){
                LogProviderProxy.d(TAG, "query count: "+count+",result count: "+matrixCursor.getCount());
            }
        }catch(Exception e){
            if(LogProviderProxy.isLoggable(Log.ERROR)){
                LogProviderProxy.e(TAG, "getListCursor error: "+e.getMessage());
            }
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * One row per Program in the order item_id, name, url, last_time, action, txt_data; url holds
     * picUrl and last_time holds dbDate.
     */
    private void getItemProgram(MatrixCursor cursor, List<Program> programs){
        for(Program program : programs){
            MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
            rowBuilder.add(program.id);
            rowBuilder.add(program.name);
            rowBuilder.add(program.picUrl);
            rowBuilder.add(program.dbDate);
            rowBuilder.add(buildActionParams(program));
            rowBuilder.add(buildTxtData(program));
        }
    }

    private String buildActionParams(Program program){
        StringBuilder sb = new StringBuilder();
        sb.append("yunostv_yingshi://yingshi_detail?");
        sb.append("id=").append(program.id).append("&");
        sb.append("showType=").append(program.showType).append("&");
        sb.append("isPrevue=").append(program.isPrevue).append("&");
        sb.append("last_playPosition=").append(program.lastplayPosition);
        return sb.toString();
    }

    /**
     * Packs extra Program fields into the txt_data string; if a put throws, later fields are
     * skipped and the partial JSON is still returned. date repeats last_time, and picUrl repeats
     * url.
     */
    private String buildTxtData(Program program){
        JSONObject json = new JSONObject();
        try {
            json.put("picUrl", program.picUrl);
            json.put("tag", program.tag);
            json.put("score", program.score);
            json.put("mark", program.mark);
            json.put("date", program.dbDate);
            json.put("fileCount", program.fileCount);
            json.put("id", program.id);
            json.put("lastplayPosition", program.lastplayPosition);
            json.put("duration", program.duration);
            json.put("source", program.source);
            json.put("lastSequence", program.lastSequence);
            json.put("lastplayFileName", program.lastplayFileName);
            json.put("name", program.name);
            json.put("showType", program.showType);
            json.put("promoType", program.promoType);
            json.put("isDynCount", program.isDynCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
