/*
 * Serves the last-play and favourites lists to other apps through a read-only content provider.
 * query may first rewrite the URI host, then matches the path against three registered paths. For
 * a match it either queries the lastplay or favor table through DBHelper, or, when the from
 * parameter is "home", builds an in-memory cursor of JSON strings from the DAO lists. The
 * projection maps limit which column names a SQL caller may request, each mapped to the same table
 * column. mDBHelper is set in onCreate and must exist before any table query, and insert, delete
 * and update never touch the data.
 */
package com.yunos.tv.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.sql.DBHelper;
import com.yunos.tv.dao.sql.SqlFavorDao;
import com.yunos.tv.dao.sql.SqlLastplayDao;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.entity.Program;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YingshiProvider extends ContentProvider {
	public static final String TAG = "YingshiProvider";

    private DBHelper mDBHelper;

    /**
     * Codes returned by sUriMatcher for the three paths; query and getType both switch on them, so
     * each value must stay distinct.
     */
    public static final int MARK_FOR_FAVOR_LIST = 2;

    public static final int MARK_FOR_LASTPLAY_LIST = 3;

    private static final int MARK_FOR_ZHUIJU_UPDATE_LIST = 1;

    private static final UriMatcher sUriMatcher;

    /**
     * Identity map of the favor columns a caller may project; SQLiteQueryBuilder refuses a
     * requested name missing from it, and query then returns null.
     */
    private static HashMap<String, String> sFavorProjectionMap;

    /**
     * Same columns as the favor map plus the four playback-progress columns that only the lastplay
     * table carries.
     */
    private static HashMap<String, String> sLastplayProjectionMap;
    
    private String[] names;

    static {
    	// NO_MATCH makes any unregistered path return -1, which falls to the default branches in
    	// query and getType.
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.yunos.tv.yingshi.boutique.provider.YingshiProvider", "zhuiju_update_list",
                MARK_FOR_ZHUIJU_UPDATE_LIST);
        sUriMatcher.addURI("com.yunos.tv.yingshi.boutique.provider.YingshiProvider", "favor_list",
                MARK_FOR_FAVOR_LIST);
        sUriMatcher.addURI("com.yunos.tv.yingshi.boutique.provider.YingshiProvider", "history_list",
        		MARK_FOR_LASTPLAY_LIST);

        sFavorProjectionMap = new HashMap<String, String>();
        sFavorProjectionMap.put("id", "id");
        sFavorProjectionMap.put("name", "name");
        sFavorProjectionMap.put("picUrl", "picUrl");
        sFavorProjectionMap.put("rateType", "rateType");
        sFavorProjectionMap.put("showType", "showType");
        sFavorProjectionMap.put("playType", "playType");
        sFavorProjectionMap.put("viewPoint", "viewPoint");
        sFavorProjectionMap.put("viewType", "viewType");
        sFavorProjectionMap.put("viewTag", "viewTag");
        sFavorProjectionMap.put("fileCount", "fileCount");
        sFavorProjectionMap.put("isDynCount", "isDynCount");
        sFavorProjectionMap.put("lastSequence", "lastSequence");
        sFavorProjectionMap.put("from_", "from_");
        sFavorProjectionMap.put("date", "date");
        sFavorProjectionMap.put("isOld", "isOld");
        sFavorProjectionMap.put("isPrevue", "isPrevue");
        sFavorProjectionMap.put("price", "price");
        sFavorProjectionMap.put("reserve1", "reserve1");
        sFavorProjectionMap.put("reserve2", "reserve2");
        sFavorProjectionMap.put("reserve3", "reserve3");
        sFavorProjectionMap.put("reserve4", "reserve4");
        sFavorProjectionMap.put("reserve5", "reserve5");

        sLastplayProjectionMap = new HashMap<String, String>();
        sLastplayProjectionMap.put("id", "id");
        sLastplayProjectionMap.put("name", "name");
        sLastplayProjectionMap.put("picUrl", "picUrl");
        sLastplayProjectionMap.put("rateType", "rateType");
        sLastplayProjectionMap.put("showType", "showType");
        sLastplayProjectionMap.put("playType", "playType");
        sLastplayProjectionMap.put("viewPoint", "viewPoint");
        sLastplayProjectionMap.put("viewType", "viewType");
        sLastplayProjectionMap.put("viewTag", "viewTag");
        sLastplayProjectionMap.put("fileCount", "fileCount");
        sLastplayProjectionMap.put("isDynCount", "isDynCount");
        sLastplayProjectionMap.put("lastSequence", "lastSequence");
        sLastplayProjectionMap.put("from_", "from_");
        sLastplayProjectionMap.put("date", "date");
        sLastplayProjectionMap.put("isOld", "isOld");
        sLastplayProjectionMap.put("isPrevue", "isPrevue");
        sLastplayProjectionMap.put("price", "price");
        sLastplayProjectionMap.put("reserve1", "reserve1");
        sLastplayProjectionMap.put("reserve2", "reserve2");
        sLastplayProjectionMap.put("reserve3", "reserve3");
        sLastplayProjectionMap.put("reserve4", "reserve4");
        sLastplayProjectionMap.put("reserve5", "reserve5");
        sLastplayProjectionMap.put("lastplayFileName", "lastplayFileName");
        sLastplayProjectionMap.put("lastFileId", "lastFileId");
        sLastplayProjectionMap.put("lastplayPosition", "lastplayPosition");
        sLastplayProjectionMap.put("huazhiIndex", "huazhiIndex");
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database itself is opened lazily by getReadableDatabase
        // inside query.
        mDBHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Stays null for the update-list path, unknown URIs and any failure, and null is then what
        // the caller receives.
        Cursor cursor = null;
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
			LogProviderProxy.d(TAG, "=YingshiApplication query start PlayGlobal.mIsRecoveryOk.get() : "
					+ (BusinessConfig.mIsRecoveryOk.get()));
        }
        try {
			// Defaults kept if the parameters are absent or parsing throws: no source, logged out,
			// and a count that getStrToInt turns into 10 when the parameter is missing.
			String from = "";
			int count = 0;
			boolean isLogin = false;
			Uri matchUri = uri;
			// Parsing and host rewriting share one try, so a failure keeps the defaults and the
			// original URI instead of aborting the query.
			try {
				isLogin = matchUri.getBooleanQueryParameter("isLogin", false);
				from = matchUri.getQueryParameter("from");
				String countParam = matchUri.getQueryParameter("count");
				// Example: count=5 gives 5; count=0, -3, abc or no count at all gives 10.
				count = getStrToInt(countParam);
				boolean isCibnMode = AliTvConfig.getInstance().isDModeType();
				// When isDModeType() is true, a URI whose text contains app_packageName gets its
				// host replaced by the provider authority, because sUriMatcher only knows that
				// authority; favor_list under the package host then matches as
				// MARK_FOR_FAVOR_LIST.
				if(isCibnMode){
				 // map the host of this package's authority back to the provider authority
				 if ( uri!=null && uri.toString().contains(AliTvConfig.getInstance().app_packageName)) {
		                String keysString = uri.getHost();
					if (LogProviderProxy.isLoggable(Log.DEBUG)) {
						LogProviderProxy.d(TAG, keysString + "=YingshiApplication query start cibn : ");
					}
		               String mappedUri = uri.toString().replaceAll(keysString,
		               		"com.yunos.tv.yingshi.boutique.provider.YingshiProvider");
							matchUri = Uri.parse(mappedUri);
				 }
				}

			} catch (Exception e) {
			}
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// matchUri, not uri, is matched and later used for change notifications, so a
			// rewritten URI is treated exactly like the provider's own.
			int matchResult = sUriMatcher.match(matchUri);
            if (LogProviderProxy.isLoggable(Log.INFO)) {
				LogProviderProxy.i(TAG, from + "=*=qeury -- matchResult:" + matchResult + ",count=" + count);
            }
            SQLiteDatabase db;
			switch (matchResult) {
                // Registered but not handled: no cursor is built and the caller gets null.
                case MARK_FOR_ZHUIJU_UPDATE_LIST:
                    break;
				case MARK_FOR_LASTPLAY_LIST:
					// from=home ignores the caller's projection, selection and sort order; rows
					// come from the DAO list capped at count and are packed as JSON strings.
					if ("home".equals(from)) {
						cursor = getListCursor(0, count, isLogin);
					} else {
						// Other callers get a direct query on the lastplay table; a null
						// projection selects every column in sLastplayProjectionMap.
						db = mDBHelper.getReadableDatabase();
						qb.setTables("lastplay");
						qb.setProjectionMap(sLastplayProjectionMap);
						cursor = qb.query(db, projection, selection, selectionArgs, null, null,
								sortOrder);
					} 
					
					break;
                case MARK_FOR_FAVOR_LIST:{
                	if("home".equals(from)){
                		cursor = getListCursor(1, count, isLogin);
                	}else{
                		db = mDBHelper.getReadableDatabase();
                        qb.setTables("favor");
                        qb.setProjectionMap(sFavorProjectionMap);
                        cursor = qb.query(db, projection, selection, selectionArgs, null, null,
                                sortOrder);
                	}
                }
                    break;
                default:
					// Thrown inside the outer try, so the caller receives null rather than this
					// exception.
					throw new IllegalArgumentException("Unknown URI " + matchUri);
            }
            if (cursor != null) {
                // Watches the matched URI for changes; nothing in this provider calls
                // notifyChange, since it never writes.
                cursor.setNotificationUri(getContext().getContentResolver(), matchUri);
            }
        } catch (Exception e) {
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // The favor and zhuiju_update_list paths share the favor directory type; an unmatched URI
        // throws here, whereas query returns null for it.
        switch (sUriMatcher.match(uri)) {
            case MARK_FOR_ZHUIJU_UPDATE_LIST:
                type = "vnd.android.cursor.dir/vnd.alitvyingshi.favor";
                break;
            case MARK_FOR_FAVOR_LIST:
                type = "vnd.android.cursor.dir/vnd.alitvyingshi.favor";
                break;
            case MARK_FOR_LASTPLAY_LIST:
            	type = "vnd.android.cursor.dir/vnd.alitvyingshi.lastplay";
            	break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

	/**
	 * Writes are not supported: insert always returns null, and delete and update always report
	 * zero rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * listType 0 reads the last-play list and 1 the favourites, passing count and isLogin to the
	 * DAO; any other value gives an empty cursor. Each Program becomes one JSON string, and one
	 * that fails to serialise leaves a null entry so indexes still match the list. Returns null
	 * only if building the cursor throws.
	 */
	private Cursor getListCursor(int listType,int count, boolean isLogin){
		List<Program> list = null;
		String[] names = new String[0];
		try{
			if(listType==0){
				list = SqlLastplayDao.getLastplayList(count, isLogin);
				if(list!=null && list.size()>0){
					names = new String[list.size()];
					for(int i = 0; i < list.size(); i++){
						try {
							names[i] = getItemProgram(list.get(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}else{
					names = new String[0];
				}
			}else if(listType == 1){
				list = SqlFavorDao.getFavorList(count, isLogin);
				if(list!=null && list.size()>0){
					names = new String[list.size()];
					for(int i = 0; i < list.size(); i++){
						try {
							names[i] = getItemProgram(list.get(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}else{
					names = new String[0];
				}
			}
			Log.d(TAG, count+"==getListCursor=="+names.length);
			// names is reassigned above, so a final copy is needed for the anonymous cursor to
			// capture it.
			final String[] rows = names;
			// Cursor with no backing table: getCount and getColumnNames both come from rows, and
			// getString(i) returns the i-th JSON string at any position. Three programs therefore
			// give three rows and three columns, with column i holding program i. Numeric getters
			// always return 0 and isNull is always false.
			AbstractCursor listCursor = new AbstractCursor() {

				@Override
				public short getShort(int column) {
					return 0;
				}
				
				@Override
				public long getLong(int column) {
					return 0;
				}
				
				@Override
				public int getInt(int column) {
					return 0;
				}
				
				@Override
				public String getString(int column) {
					// An index at or past rows.length throws ArrayIndexOutOfBoundsException to the
					// reader.
					return rows[column];
				}
				
				@Override
				public float getFloat(int column) {
					return 0;
				}
				
				@Override
				public double getDouble(int column) {
					return 0;
				}
				
				@Override
				public int getCount() {
				    return rows.length;
				}
				
				@Override
				public boolean isNull(int column) {
					return false;
				}
				
				@Override
				public String[] getColumnNames() {
					return rows;
					
				}
			};
			return listCursor;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns 10 unless countStr parses to a positive int; null or non-numeric text makes valueOf
	 * throw, which is caught, and zero or negative values are ignored.
	 */
	private int getStrToInt(String countStr){
		int count = 10;
		try {
			int countInt = Integer.valueOf(countStr);
			if(countInt>0){
				count = countInt;
			}
			Log.d(TAG, "getStrToInt=="+countInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Copies only the listed Program fields into one JSON object; if a put throws, the fields
	 * added before it are kept and the partial JSON is returned.
	 */
	private String getItemProgram(Program bean){
		JSONObject json = new JSONObject();
		try {
			json.put("id", bean.id);
			json.put("picUrl", bean.picUrl);
			json.put("price", bean.price);
			json.put("rateType", bean.rateType);
			json.put("playType", bean.playType);
			json.put("isPrevue", bean.isPrevue);
			json.put("mark", bean.mark);
			json.put("name", bean.name);
			json.put("viewPoint", bean.viewPoint);
			json.put("lastplayPosition", bean.lastplayPosition);
			json.put("lastplayFileName", bean.lastplayFileName);
			json.put("showType", bean.showType);
			json.put("score", bean.score);
			json.put("duration", bean.duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
