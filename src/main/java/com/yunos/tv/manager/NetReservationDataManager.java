/*
 * Keeps the logged-in user's show reservations in memory, mirrored in a local SQL table and
 * refreshed from a network query. The singleton registers a login listener and starts a load when
 * created, and getIdList seeds the list from the database once unless a network load already
 * succeeded. A load is refused when logged out and guarded by mIsLoading so one runs at a time. It
 * runs its request and parse in an AsyncTask, replaces idList, notifies listeners and writes the
 * list back to the table. removeId(String) also asks the server to cancel the reservation, and the
 * public clearData empties memory and table and notifies.
 */
package com.yunos.tv.manager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dao.sql.SqlProgramReservationDao;
import com.yunos.tv.entity.UserReservations;
import com.yunos.tv.feedback.FeedbackManager;
import com.yunos.tv.utils.SystemProUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NetReservationDataManager {

    private static final String TAG = "NetReservationData";

    private static NetReservationDataManager INSTANCE;

    /**
     * Page size for the list request; only the first page of this size is requested.
     */
    public static final int MAX_LIMIT_SIZE = 100;
    
    /**
     * Claimed under mSyncForLoading before the AsyncTask starts and released on the main thread in
     * onPostExecute or onCancelled.
     */
    private boolean mIsLoading = false;

    private final Object mSyncForLoading = new Object();

    private Set<OnUserDataChangedListener> mListeners = new HashSet<OnUserDataChangedListener>();

    /**
     * Time of the last throttled refresh; the throttle window here is 20000 ms, and starting at 0
     * lets the first throttled request through.
     */
    private long currentTime = 0;

    /**
     * Swapped whole by network loads and volatile so other threads see the new reference; local
     * edits change the current list in place.
     */
    private volatile List<UserReservations> idList = new ArrayList<UserReservations>();

    /**
     * Set once a response with a "result" key arrives; afterwards the database seed in getIdList
     * neither replaces idList nor starts a load.
     */
    private boolean isLoadSucess = false;
    
    private boolean isIdListInited = false;
    
    private static String API_USER_RESERVATION = "mtop.yunos.tvpublic.user.show.reservation.list";

    /**
     * mLoginListener is assigned during field initialization, before this body registers it, and
     * the first load starts at creation.
     */
    private NetReservationDataManager() {
    	LoginManager.instance().registerLoginChangedListener(mLoginListener);
    	updateNetUserData();
    }

    public static NetReservationDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NetReservationDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetReservationDataManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Passing true skips the throttle and keeps currentTime. With false, a last refresh at 50000
     * ms and a call at 65000 ms gives 15000 < 20000 and returns; at 71000 ms the gap is 21000, so
     * it loads and stores 71000 if logged in.
     */
    public void requestUpdateNetUserData(boolean isLocatTime) {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "resetUpdateNetUserData==" + isLocatTime);
        }
        if (!isLocatTime) {
            // 20秒内不主动刷新
            long updateTime = System.currentTimeMillis() - currentTime;
            if (updateTime < 20000) {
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
     * The probe carries the same value in id, show_id and liveId so a match does not depend on
     * which of these UserReservations.equals compares.
     */
    public boolean isReservation(String id) {
        UserReservations data = new UserReservations();
        data.id = id;
        data.show_id = id;
        data.liveId = id;
        int index = idList.indexOf(data);
        return index >= 0;
    }
    
    /**
     * Returns the current list at once; when logged out it clears list and table and notifies
     * first. The first logged-in call only queues a database read, which replaces idList without
     * notifying unless a network load already succeeded.
     */
    public List<UserReservations> getIdList() {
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
					List<UserReservations> data = SqlProgramReservationDao.getUserReservationsList();
					if (data != null && !isLoadSucess) {
						idList = data;
					}
					if (!isLoadSucess) {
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
     * Deletes the table row by show_id and makes no server call. A missing entry gives index -1,
     * remove throws, and the catch skips the delete and the notification.
     */
    public void removeId(UserReservations data) {
    	try {
    		int index = idList.indexOf(data);
    		if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    			LogProviderProxy.d(TAG, "removeId="+index);
    		}
            idList.remove(index);
            final String id = data.show_id;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SqlProgramReservationDao.deleteById(id);
                }
            });
            notifyUserDataChanged();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Removes locally and notifies before any I/O, then deletes the row and sends the server
     * cancel on the pool. If the id is not in the list, remove throws and neither the delete nor
     * the cancel happens.
     */
    public void removeId(final String id) {
    	try {
    		UserReservations data = new UserReservations();
    		data.id = id;
            data.show_id = id;
            data.liveId = id;
    		int index = idList.indexOf(data);
    		if (BusinessConfig.DEBUG) {
    			Log.d(TAG, "removeId="+index);
    		}
            idList.remove(index);
            notifyUserDataChanged();
            final String deleteid = data.show_id;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SqlProgramReservationDao.deleteById(deleteid);
                    JSONArray ids = new JSONArray();
                    // The cancel call takes an array, here holding just this one id.
                    ids.put(id);
                    try {
						deleteReservationList(ids);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            });
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Sends the ids with type 1, wrapped as a string under "req". The response is only logged when
     * it has "msg", and false is returned in every case; request or JSON errors propagate to the
     * caller.
     */
    private boolean deleteReservationList(JSONArray ids) throws Exception {
        boolean result = false;
        JSONObject params = new JSONObject();
        params.put("ids", ids);
        params.put("type", 1);
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
			LogProviderProxy.d(TAG, "deleteReservationList =");
		}
        JSONObject jsonMsg = new JSONObject();
        jsonMsg.put("req", params.toString());
        JSONObject objectJson = BusinessMTopDao.requestJSONObject(
        		"mtop.youku.vip.xtop.tv.reservation.cancel",
        		BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(), FeedbackManager.getYoukuDomain(), false, jsonMsg);
        if (objectJson != null && objectJson.length() > 0 ) {
			if (objectJson.has("msg")) {
				if(LogProviderProxy.isLoggable(Log.INFO)){
                	LogProviderProxy.i(TAG, "=deleteReservationList=objectJson=="+objectJson.toString());
                }
			}
		}
        return result;
    }

    /**
     * No duplicate check; the table write runs on the caller's thread before listeners are told.
     */
    public void addId(UserReservations data) {
    	if (LogProviderProxy.isLoggable(Log.DEBUG)) {
			LogProviderProxy.d(TAG, "addId="+data);
		}
    	try {
    		idList.add(data);
    		SqlProgramReservationDao.addUserReservations(data);
			notifyUserDataChanged();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }
    
    /**
     * Copies idList before queueing so the pool iterates a fixed list while idList may be
     * replaced; it only inserts rows.
     */
    private void updtaeList() {
    	try {
    		final List<UserReservations> snapshot = new ArrayList<UserReservations>(idList);
    		ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Iterator iter = snapshot.iterator();
			        while (iter.hasNext()) {
			        	UserReservations person = (UserReservations) iter.next();
			            SqlProgramReservationDao.addUserReservations(person);
			        }
				}
			});
			if (BusinessConfig.DEBUG) {
				Log.d(TAG, "updtaeList==");
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    private void updateNetUserData() {
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "updateNetUserData");
        }
        // Login is checked on the caller's thread before the guard, so a logged-out call clears
        // data and notifies even while a load is pending.
        if (!LoginManager.instance().isLogin()) {
			if (LogProviderProxy.isLoggable(Log.DEBUG)) {
    			LogProviderProxy.d(TAG, "updateNetUserData no Login");
    		}
			mIsLoading = false;
			clearData();
			return;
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
        
        // doInBackground does the request and parse off the main thread; the flag is released in
        // onPostExecute or onCancelled, so a new load can start only after that callback runs.
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
				try {
					if (LogProviderProxy.isLoggable(Log.DEBUG)) {
		    			LogProviderProxy.d(TAG, "getReservationInfoList =");
		    		}
			        JSONObject requestParams = new JSONObject();
			        requestParams.put("pageSize", MAX_LIMIT_SIZE);
			        requestParams.put("pageNum", 1);
			        JSONObject objectJson = BusinessMTopDao.requestJSONObject(API_USER_RESERVATION,
			        		BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(), FeedbackManager.getYoukuDomain(), true, requestParams);
			        if (objectJson != null && objectJson.length() > 0 ) {
			        	if (objectJson.has("result")) {
			        		if(LogProviderProxy.isLoggable(Log.INFO)){
			                	LogProviderProxy.i(TAG, "=getReservationInfoList=objectJson=="+objectJson.toString());
			                }
			        		// Set once the key exists, even when its value is not an array.
			        		isLoadSucess = true;
			        		JSONArray resultJson = objectJson.optJSONArray("result");
			        		if (resultJson != null) {
			        			int length = resultJson.length();
			        			// Replaced only when a result array exists. Otherwise the previous
			        			// entries stay.
			        			List<UserReservations> newList = new ArrayList<UserReservations>();
				        		for (int i = 0; i < length; i++) {
				        			JSONObject json = resultJson.optJSONObject(i);
				        			// Entries for which parseFromJson returns null are left out of
				        			// the new list.
				        			UserReservations data = UserReservations.parseFromJson(json);
				        			if (data != null) {
				        				newList.add(data);
				        			}
				        		}
				        		idList = newList;
				        		// Listeners are called on the AsyncTask's background thread here,
				        		// not the main thread.
				        		notifyUserDataChanged();
			        		}
							// Runs even when "result" is not an array, in which case it saves the
							// list already in memory.
							updtaeList();
			        	}
			        }
					if(BusinessConfig.DEBUG){
						Log.d(TAG, "idList=="+idList.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
            }
            @Override
            protected void onPostExecute(Void result) {
            	// Runs on the main thread after doInBackground has returned, so the guard covers
            	// the whole background run.
            	synchronized (mSyncForLoading) {
		            mIsLoading = false;
		        }
            }
            @Override
            protected void onCancelled() {
            	// A cancelled task skips onPostExecute, so the guard is also released here.
            	synchronized (mSyncForLoading) {
		            mIsLoading = false;
		        }
            }
        }.execute();
    }

    /**
     * Empties the list at once and the table later on the pool, then notifies listeners.
     */
    public void clearData() {
    	try {
    		Log.d(TAG, "clearData=="+idList.size());
            idList.clear();
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SqlProgramReservationDao.deleteAll();
                }
            });
            notifyUserDataChanged();
    	}  catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    /**
     * Runs listeners on the calling thread; a network load calls it from its background thread.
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

    public void saveNetId() {
    }

    /**
     * Logout clears list and table and notifies; login starts a new load, subject to the loading
     * guard.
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
