/*
 * Keeps the logged-in user's live reservations in memory, mirrored in a local SQL table and
 * refreshed from a network query. The singleton registers a login listener and starts a network
 * load when it is created. On its first logged-in call, getIdList seeds the list from the database
 * in the background, unless a network load has already succeeded. Network loads run on the thread
 * pool and are guarded by mIsLoading so one runs at a time. Each load replaces idList with the
 * parsed result, notifies listeners and writes the list back to the table. Having no login clears
 * both the list and the table.
 */
package com.yunos.tv.manager;

import android.annotation.SuppressLint;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dao.sql.SqlLiveReservationDao;
import com.yunos.tv.entity.LiveReservations;
import com.yunos.tv.utils.SystemProUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NetLiveReservationManager {

    private static final String TAG = "NetLiveReserveManager";

    private static NetLiveReservationManager INSTANCE;

    /**
     * Set under mSyncForLoading just before a network load is queued and cleared when that load
     * ends, so a call to updateNetUserData made while one is pending returns at once.
     */
    private boolean mIsLoading = false;

    private final Object mSyncForLoading = new Object();

    private Set<OnUserDataChangedListener> mListeners = new HashSet<OnUserDataChangedListener>();

    /**
     * Wall-clock time of the last throttled refresh; starting at 0 means the first throttled
     * request always passes the 30000 ms check.
     */
    private long currentTime = 0;

    /**
     * Network loads swap in a new list rather than edit this one, and volatile makes the new
     * reference visible to other threads; addId, removeId and clearData change whichever list is
     * current in place.
     */
    private volatile List<LiveReservations> idList = new ArrayList<LiveReservations>();

    /**
     * Becomes true once any response with a "result" key arrives; from then on the database seed
     * in getIdList neither overwrites idList nor starts another load.
     */
    private boolean isLoadSucess = false;
    
    /**
     * Makes the database seed in getIdList run once per instance; it is only set while logged in.
     */
    private boolean isIdListInited = false;
    
    private static String API_USER_RESERVATION = "mtop.yunos.tvpublic.roster.reservation.list";

    /**
     * mLoginListener is already assigned here, since field initializers run before the constructor
     * body; the first network load starts at creation.
     */
    private NetLiveReservationManager() {
    	LoginManager.instance().registerLoginChangedListener(mLoginListener);
    	updateNetUserData();
    }

    public static NetLiveReservationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NetLiveReservationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetLiveReservationManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Passing true skips the throttle and leaves currentTime alone. With false, a last refresh at
     * 100000 ms and a call at 115000 ms gives 15000 < 30000, so it returns; a call at 131000 ms
     * gives 31000, loads, and stores 131000. The time is stored only when logged in.
     */
    public void requestUpdateNetUserData(boolean isLocatTime) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "resetUpdateNetUserData==" + isLocatTime);
        }
        if (!isLocatTime) {
            // 30秒内不主动刷新
            long updateTime = System.currentTimeMillis() - currentTime;
            if (updateTime < 30000) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "resetUpdateNetUserData return==" + updateTime);
                }
                return;
            }
        }
        if (LoginManager.instance().isLogin()) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "resetUpdateNetUserData login");
            }
            updateNetUserData();
            if (!isLocatTime) {
                currentTime = System.currentTimeMillis();
            }
        } else {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "resetUpdateNetUserData not login");
            }
        }
    }

    /**
     * Matches through LiveReservations.equals on a probe holding only liveId, so the result
     * depends on how that class compares entries.
     */
    public boolean isReservation(String id) {
        LiveReservations data = new LiveReservations();
        data.liveId = id;
        int index = idList.indexOf(data);
        return index >= 0;
    }
    
    /**
     * Returns the current list at once; when logged out it empties the list and the table first.
     * On the first logged-in call the database read is only queued, so the caller gets the list as
     * it was before, and a seeded list replaces idList without a listener call.
     */
    public List<LiveReservations> getIdList() {
    	try {
    		if (!LoginManager.instance().isLogin()) {
    			if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    				LogProviderProxy.d(TAG, "getIdList no login");
    			}
    			clearData();
    			return idList;
    		}
    		if (isIdListInited) {
    			return idList;
    		}
    		isIdListInited = true;
    		ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					List<LiveReservations> data = SqlLiveReservationDao.getLiveReservationsList();
					// Cached rows are dropped if a network load has already succeeded, so they do
					// not replace a server result that arrived first.
					if (data != null && !isLoadSucess) {
						idList = data;
					}
					if (!isLoadSucess) {
						// updateNetUserData has its own loading guard, so this returns early if
						// the constructor's load is still running.
						updateNetUserData();
					}
				
				}
			});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return idList;
    }

    /**
     * If data is not in the list, indexOf gives -1, remove throws, and the catch skips both the
     * table delete and the notification.
     */
    public void removeId(LiveReservations data) {
    	try {
    		int index = idList.indexOf(data);
    		if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    			LogProviderProxy.d(TAG, "removeId="+index);
    		}
            idList.remove(index);
            // The id is read on this thread so the queued delete does not depend on data
            // afterwards.
            final String id = data.liveId;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SqlLiveReservationDao.deleteById(id);
                }
            });
            notifyUserDataChanged();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Adds without a duplicate check and writes the row on the caller's thread before listeners
     * are told.
     */
    public void addId(LiveReservations data) {
    	if (LogProviderProxy.isLoggable(Log.DEBUG)) {
			LogProviderProxy.d(TAG, "addId="+data);
		}
    	try {
    		idList.add(data);
    		SqlLiveReservationDao.addLiveReservations(data);
    		notifyUserDataChanged();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    public void saveNetId() {
    }

    /**
     * Claims the loading flag on the caller's thread, then does the request, parse and save on the
     * thread pool.
     */
    private void updateNetUserData() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "updateNetUserData");
        }
        synchronized (mSyncForLoading) {
            if (mIsLoading) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "loadData -- mIsLoading return");
                }
                return;
            }
            mIsLoading = true;
        }
        
        ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Login is checked again on the worker because the account may change between
					// queueing and running.
					if (!LoginManager.instance().isLogin()) {
						if (LogProviderProxy.isLoggable(Log.DEBUG)) {
			    			LogProviderProxy.d(TAG, "updateNetUserData no Login");
			    		}
						// Reset here since this return skips the reset at the end of run.
						mIsLoading = false;
						clearData();
						return;
					}
					if (LogProviderProxy.isLoggable(Log.DEBUG)) {
		    			LogProviderProxy.d(TAG, "getReservationInfoList =");
		    		}
			        JSONObject params = new JSONObject();
			        // Asks for the first page of up to 100 LIVE entries; no further pages are
			        // requested.
			        params.put("contentType", "LIVE");
			        params.put("pageSize", 100);
			        params.put("pageNum", 1);
			        params.put("systemInfo",BusinessConfig.getSystemInfo(true).toString());
			        JSONObject objectJson = BusinessMTopDao.requestJSONObject(API_USER_RESERVATION,
			        		BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(), false, params);
			        if (objectJson != null && objectJson.length() > 0 ) {
			        	if (objectJson.has("result")) {
			        		if(LogProviderProxy.isLoggable(Log.INFO)){
			                	LogProviderProxy.i(TAG, "=getReservationInfoList=objectJson=="+objectJson.toString());
			                }
			        		// Set as soon as the key exists, even when its value is not an array.
			        		isLoadSucess = true;
			        		JSONArray resultJson = objectJson.optJSONArray("result");
			        		if (resultJson != null) {
			        			int length = resultJson.length();
				        		// The list is replaced only once a result array exists, so a
				        		// non-array "result" keeps the old entries.
				        		List<LiveReservations> newList = new ArrayList<LiveReservations>();
				        		for (int i = 0; i < length; i++) {
				        			JSONObject json = resultJson.optJSONObject(i);
				        			// Array elements that are not JSON objects are skipped.
				        			if (json == null) {
				        				continue;
				        			}
				        			LiveReservations data = LiveReservations.parseFromJson(json);
					        		newList.add(data);
				        		}
				        		idList = newList;
				        		notifyUserDataChanged();
			        		}
							// Runs even without a result array, in which case it writes back the
							// list already in memory.
							updateList();
			        	}
			        }
					if(LogProviderProxy.isLoggable(Log.DEBUG)){
						LogProviderProxy.d(TAG, "idList=="+idList.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try so that a failed request or parse still releases the guard.
				synchronized (mSyncForLoading) {
		            mIsLoading = false;
		        }
			}
		});
    }

    /**
     * Copies idList first so the pool thread iterates a fixed list even if idList is replaced or
     * changed meanwhile; it only adds rows and issues no deletes.
     */
    private void updateList() {
        // 查询结果保存到本地数据库
    	try {
    		final List<LiveReservations> snapshot = new ArrayList<LiveReservations>(idList);
    		ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Iterator iter = snapshot.iterator();
			        while (iter.hasNext()) {
			        	LiveReservations person = (LiveReservations) iter.next();
			        	SqlLiveReservationDao.addLiveReservations(person);
			        }
				}
			});
    		if (BusinessConfig.DEBUG) {
    			Log.d(TAG, "updateList==");
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Empties the list in memory at once and the table later on the pool; listeners are not
     * notified here.
     */
    private void clearData() {
    	try {
    		if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    			LogProviderProxy.d(TAG, "clearData=="+idList.size());
    		}
            idList.clear();
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SqlLiveReservationDao.deleteAll();
                }
            });
    	}  catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    /**
     * Listeners run on the calling thread, which is a pool thread when called from a network load.
     */
    public void notifyUserDataChanged() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "notifyUserDataChanged, mListeners.size = " + mListeners.size());
        }
        if (mListeners != null && mListeners.size() > 0) {
            for (OnUserDataChangedListener listener : mListeners) {
                if (listener != null) {
                    listener.onUserDataChanged();
                }
            }
        }
    }

    /**
     * Listeners stay strongly held in the set until unregistered.
     */
    public void registerUserDataChangedListener(OnUserDataChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (LogProviderProxy.isLoggable(Log.INFO)) {
        	LogProviderProxy.i(TAG, "registerUserDataChangedListener, size:" + mListeners.size());
        }
    }

    public void unregisterUserDataChangedListener(OnUserDataChangedListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
        if (LogProviderProxy.isLoggable(Log.INFO)) {
        	LogProviderProxy.i(TAG, "unregisterUserDataChangedListener, size:" + mListeners.size());
        }
    }

    public void release() {
    }

    /**
     * Logout clears list and table; login starts a new load, subject to the loading guard.
     */
    LoginManager.OnAccountStateChangedListener mLoginListener = new LoginManager.OnAccountStateChangedListener() {
        @Override
        public void onAccountStateChanged() {
        	if (idList == null) {
        		return;
        	}
        	if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    			LogProviderProxy.d(TAG, "onAccountStateChanged=="+idList.size());
    		}
            if (!LoginManager.instance().isLogin()) {
                clearData();
            } else {
            	updateNetUserData();
            }
        }
    };
    
    public interface OnUserDataChangedListener {

        public void onUserDataChanged();

    }
    
}
