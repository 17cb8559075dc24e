/*
 * Keeps in-memory caches of watch history, a child/education subset of that history, and
 * favorites, each backed by the SQL DAOs. Full reloads run as background tasks that swap in whole
 * lists, and single add or remove calls edit the cache right away and queue the database write for
 * later. Each change is reported to registered listeners as a type code (history or favorite) and
 * a state code (add, remove or full list). The single lazily created instance registers for login
 * changes, which reload both caches, and for family member changes, which send a broadcast.
 * Getters sort a list only when a mutation has marked it dirty, and the child list shares the
 * history lock.
 */
package com.yunos.tv.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.common.data.familyMember.FamilyMemberManager;
import com.youku.tv.common.data.familyMember.entity.EAccountInfo;
import com.youku.tv.common.interfaces.IFamilyMemberChangeListener;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dao.sql.SqlFavorDao;
import com.yunos.tv.dao.sql.SqlLastplayDao;
import com.yunos.tv.dao.sql.SqlNetFavorDao;
import com.yunos.tv.dao.sql.SqlNetLastplayDao;
import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.feiben.FastPlayHelper;
import com.yunos.tv.feiben.FeiBenDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class HistoryCacheDataManager {

	private static final String TAG = "HistoryCacheDataManager";
	
	/**
	 * Created by the first getInstance call, and creating it starts both background loads.
	 */
	private static HistoryCacheDataManager INSTANCE;
	
	/**
	 * History cache, guarded by mHisAddDataLock. A reload replaces it with up to MAX_LIMIT_SIZE
	 * rows, and addHisPro and removeHisCache edit it in place.
	 */
	private List<Program> hisList = new ArrayList<Program>();
	private List<Program> favList = new ArrayList<Program>();
	/**
	 * Subset of history whose belong is "2" or "3" or whose tag is "1". Reloads cap it at 25 rows,
	 * and it is guarded by the history lock.
	 */
	private List<Program> childList = new ArrayList<Program>();
	
    /**
     * Set while a reload task runs. The matching update method schedules no new load while it is
     * true.
     */
    private boolean isHisAdd = false;
    private boolean isFavAdd = false;
    /**
     * Unlike the two flags above, this marks the child list as needing a sort. addHisPro sets it
     * and getChildCacheList clears it.
     */
    private boolean isChildAdd = false;

	/**
	 * Of these actions, only ACTION_DATA_USER_FAMILY_UPDATE is broadcast by this class.
	 */
	public static String ACTION_DATA_USER_UPDATE = "com.tv.user.data.update";
	public static String ACTION_DATA_USER_CIBN = "com.cibn.tv.database.update";
	public static String ACTION_DATA_USER_FAMILY_UPDATE = "com.tv.user.family.data.update";
	
	/**
	 * Row limit passed to the DAOs when history and favorites are reloaded.
	 */
	public static final int MAX_LIMIT_SIZE = 100;
	/**
	 * First argument to onChanged, telling listeners which cache changed.
	 */
	public static final int HIS_TYPE = 11;
	public static final int FAV_TYPE = 12;
	/**
	 * Second argument to onChanged: ADD after a single insert or favorite, REMOVE after a removal,
	 * LIST after a full reload or clear.
	 */
	public static final int ADD_STATE = 0;
	public static final int REMOVE_STATE = 1;
	public static final int LIST_STATE = 2;
	
	/**
	 * Dirty flags set by mutations. The next getter sorts the list when its flag is set and clears
	 * the flag either way.
	 */
	private boolean isNeedHisUpdate = false;
	private boolean isNeedFavUpdate = false;

	/**
	 * A HashSet, so registering the same listener twice keeps one entry.
	 */
	private HashSet<OnHistoryChangedListener> listenerSet = new HashSet<OnHistoryChangedListener>();
	private Object mHisAddDataLock = new Object();
	private Object mFavAddDataLock = new Object();
	private Object mListenerSetLock = new Object();
	
	/**
	 * Listeners are registered first, then both loads are queued, so the lists stay empty until
	 * the background tasks replace them.
	 */
	private HistoryCacheDataManager() {
		LoginManager.instance().registerLoginChangedListener(mLoginListener);
		FamilyMemberManager.getInstance().addFamilyMemberChangeListener(mIFamilyMemberChangeListener);
		updateHisCacheData();
		updateFavCacheData();
	}
	
	/**
	 * Double-checked locking on the class, so only the first caller builds the instance.
	 */
	public static HistoryCacheDataManager getInstance() {
		if (INSTANCE == null) {
			synchronized (HistoryCacheDataManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new HistoryCacheDataManager();
				}
			}
		}
		return INSTANCE;
	}	
	
	public static interface OnHistoryChangedListener {
		public void onChanged(int type, int state);
	}
	

	public void registerHistoryChangedListener(OnHistoryChangedListener listener) {
		synchronized (mListenerSetLock) {
			listenerSet.add(listener);
			
			if (BusinessConfig.DEBUG) {
				Log.i(TAG, "registerHistoryChangedListener, size:" + listenerSet.size());
			}
		}
	}
	
	public void unregisterHistoryChangedListener(OnHistoryChangedListener listener) {
		synchronized (mListenerSetLock) {
			listenerSet.remove(listener);
			
			if (BusinessConfig.DEBUG) {
				Log.i(TAG, "unregisterHistoryChangedListener, size:" + listenerSet.size());
			}
		}
	}

	/**
	 * Calls listeners on the caller's thread while holding mListenerSetLock. Callers include
	 * background tasks and addHisPro, which still holds the history lock during the call.
	 */
	private void notifyDataStateChanged(final int type, final int state) {
		synchronized (mListenerSetLock) {
			if((null != listenerSet) && (listenerSet.size() > 0)){
				Log.d(TAG,"OnHistoryChangedListener szie="+listenerSet.size());
				for (OnHistoryChangedListener listener : listenerSet) {
					if(listener != null){
						if(BusinessConfig.DEBUG){
						    Log.d(TAG,"OnHistoryChangedListener type="+type+",state="+state);
						}
						listener.onChanged(type, state);
					}
				}
			}
		}
	}
	// 历史
	public List<Program> getHisCacheList() {
		// Returns the cached list object itself. It is sorted with
		// SqlLastplayDao.addTimeComparator only when flagged dirty and non-empty.
		synchronized (mHisAddDataLock) {
			try {
				if(BusinessConfig.DEBUG){
					Log.d(TAG, "getHisCacheList, isNeedHisUpdate===" + isNeedHisUpdate + ",idList size="
							+ hisList.size());
				}
				if(isNeedHisUpdate && hisList.size() > 0){
					isNeedHisUpdate = false;
					Collections.sort(hisList, new SqlLastplayDao.addTimeComparator());
				}else{
					isNeedHisUpdate = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hisList;
		}
	}
	/**
	 * 获取孩子页缓存列表
	 */
	public List<Program> getChildCacheList() {
		// Uses the history lock because the child list is filled and edited together with hisList.
		synchronized (mHisAddDataLock) {
			try {
				if(BusinessConfig.DEBUG){
					Log.d(TAG, "getChildCacheList, isChildAdd===" + isChildAdd + ",idList size="
							+ childList.size());
				}
				if(isChildAdd && childList.size() > 0){
					isChildAdd = false;
					Collections.sort(childList, new SqlLastplayDao.addTimeComparator());
				}else{
					isChildAdd = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return childList;
		}
	}
	// 收藏
	public List<Program> getFavCacheList() {
		// Favorites are sorted with the same comparator that is used for history.
		synchronized (mFavAddDataLock) {
			try {
				if(BusinessConfig.DEBUG){
					Log.d(TAG, "getFavCacheList, isNeedFavUpdate===" + isNeedFavUpdate + ",favlist size="
							+ favList.size());
				}
				if(isNeedFavUpdate && favList.size() > 0){
					isNeedFavUpdate = false;
					Collections.sort(favList, new SqlLastplayDao.addTimeComparator());
				}else{
					isNeedFavUpdate = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return favList;
		}
	}

	/**
	 * Looks up an entry through indexOf with a probe Program that carries only the id, so a match
	 * depends on Program's equals. Returns null when nothing matches or the lookup throws.
	 */
	public Program getHisCacheProgram(String id){
		try {
			Program pro = new Program();
			pro.id = id;
			int index = hisList.indexOf(pro);
			if(BusinessConfig.DEBUG){
				Log.d(TAG, hisList.size() + "=size=getHisCacheProgram===index=" + index);
			}
			if(index >= 0){
				return hisList.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void removeHisCache(final String info){
		try {
			// Set before the checks, so the list is marked dirty even when the method returns
			// early.
			isNeedHisUpdate = true;
			if(TextUtils.isEmpty(info)){
				Log.e(TAG, "==removeHisCache info null return=");
				return;
			}
			Program pro = getHisCacheProgram(info);
			if(pro == null){
				Log.e(TAG, "==removeHisCache pro null return=");
				return;
			}
			int removeId = hisList.indexOf(pro);
			if(BusinessConfig.DEBUG){
				Log.d(TAG, info + "==removeId=" + removeId);
			}
			// Removes the entry from history, and also from the child list when it meets the same
			// belong/tag test that addHisPro uses to add it there.
			synchronized (mHisAddDataLock) {
				if(removeId >= 0){
					hisList.remove(removeId);
				}
				//同步教育
				if("2".equals(pro.belong) || "3".equals(pro.belong) || "1".equals(pro.tag)){
					int removeChildId = childList.indexOf(pro);
					if (BusinessConfig.DEBUG) {
						Log.d(TAG, info + "=childList=removeId=" + removeChildId);
					}
					if(removeChildId >= 0){
						childList.remove(removeChildId);
					}
				}
			}
			// Database deletion runs later on the task thread. When logged in, both the net and
			// local tables are cleared, otherwise only the local one. Listeners hear REMOVE only
			// after the delete.
			ThreadTaskManager.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					if (LoginManager.instance().isLogin()) {
						SqlNetLastplayDao.deleteById(info);
						SqlLastplayDao.deleteById(info);
					} else {
						SqlLastplayDao.deleteById(info);
					}  
					notifyDataStateChanged(HIS_TYPE, REMOVE_STATE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 外部手动添加到历史或者增量添加
	 */
	public void addHisCache(final Program pro, final boolean isAd, final boolean isAsync){
		if(BusinessConfig.DEBUG){
			Log.d(TAG, "addHisCache=");
		}
		try {
			// Ad plays are ignored before anything is changed.
			if(isAd){
				Log.w(TAG, "addLastPlayProgram: is ad true");
				return;
			}
			if(pro == null){
				Log.w(TAG, "addHisCache return=");
				return;
			}
			isNeedHisUpdate = true;
			// A missing timestamp (zero or negative) is replaced with the current time before
			// caching.
			if(pro.dbDate <= 0){
				pro.dbDate = System.currentTimeMillis();
			}
			// The cache update and the FeiBen push happen on the caller's thread, and only the
			// database write is queued.
			addHisPro(pro);
			List<Program> list = new ArrayList<Program>();
			list.add(pro);
			FeiBenDataManager.getInstance().updateData(list, true);
			ThreadTaskManager.getInstance().post(new Runnable() {
				@Override
				public void run() {
					SqlLastplayDao.addLastPlayProgram(pro, isAd, isAsync);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 外部手动添加到历史或者增量添加
	 */
	public void addHisCache(final ProgramRBO p, final boolean isAd, final boolean isAsync){
		Log.d(TAG, "addHisCache=");
		try {
			if(isAd){
				Log.w(TAG, "addLastPlayProgram: is ad true");
				return;
			}
			if(p == null){
				Log.w(TAG, "addHisCache return=");
				return;
			}
			isNeedHisUpdate = true;
			if(p.dbDate <= 0){
				p.dbDate = System.currentTimeMillis();
			}
			// Converts the RBO, then copies the converted dbDate back onto p. The queued database
			// write stores p, not the converted Program.
			Program pro = p.getProgram();
			p.dbDate = pro.dbDate;
			addHisPro(pro);
			List<Program> list = new ArrayList<Program>();
			list.add(pro);
			FeiBenDataManager.getInstance().updateData(list, true);
			ThreadTaskManager.getInstance().post(new Runnable() {
				@Override
				public void run() {
					SqlLastplayDao.addLastPlayProgram(p, isAd, isAsync);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An existing entry is replaced at its own index, so the list order is kept until the next
	 * sorted get. For example, with [A,B,C], re-adding B gives [A,B',C], while a new D gives
	 * [A,B,C,D]. The child list is handled the same way, and ADD is sent while the lock is still
	 * held.
	 */
	private void addHisPro(Program pro){
		synchronized (mHisAddDataLock) {
			Program program = pro;
			int index = hisList.indexOf(program);
			if(BusinessConfig.DEBUG){
				Log.d(TAG, program.lastplayPosition + "=addHisCache=" + index + ",size=" + hisList.size()
						+ ",dbdate=" + dateStr(program.dbDate));
			}
			if(index >= 0){
				hisList.remove(index);
				hisList.add(index, program);
			}else{
				hisList.add(program);
			}
			//同步教育
			if("2".equals(pro.belong) || "3".equals(pro.belong) || "1".equals(pro.tag)){
				isChildAdd = true;
				int indexChild = childList.indexOf(program);
				if(BusinessConfig.DEBUG){
					Log.d(TAG, program.lastplayPosition + "=childList indexChild=" + indexChild + ",size=" + childList.size());
				}
				if(indexChild >= 0){
					childList.remove(indexChild);
					childList.add(indexChild, program);
				}else{
					childList.add(program);
				}
			}
			notifyDataStateChanged(HIS_TYPE, ADD_STATE);
		}
	}
	// 历史
	public void updateHisCacheData(){
		Log.d(TAG, "updateHisCacheData==");
		// Queues a reload unless one is already in progress. isHisAdd is set only when the task
		// starts running.
		synchronized (mHisAddDataLock) {
			if (!isHisAdd) {
				Log.d(TAG, "updateHisCacheData=list=");
				ThreadTaskManager.getInstance().post(new Runnable() {
					@Override
					public void run() {
						HistoryCacheDataManager.this.isHisAdd = true;
						synchronized (mHisAddDataLock) {
							// Both lists are swapped in under the lock, so a getter never sees new
							// history with old child data.
							HistoryCacheDataManager.this.hisList = SqlLastplayDao
									.getLastplayList(MAX_LIMIT_SIZE);
							// 同步教育
							HistoryCacheDataManager.this.childList = SqlLastplayDao
									.getLastplaEduList(25);
						}
						if (BusinessConfig.DEBUG
								&& HistoryCacheDataManager.this.hisList != null) {
							int size = HistoryCacheDataManager.this.hisList.size();
							Program program;
							for (int i = 0; i < size; i++) {
								program = HistoryCacheDataManager.this.hisList.get(i);
								if (!TextUtils.isEmpty(program.lastTsInfo))
									Log.i(TAG, "updateHisCacheData id=" + program.id
											+ " name=" + program.name + " lastTsInfo="
											+ program.lastTsInfo);
							}
						}
						HistoryCacheDataManager.this.isHisAdd = false;
						if (null != HistoryCacheDataManager.this.hisList
								&& HistoryCacheDataManager.this.hisList.size() > 0) {
							List<Program> list = new ArrayList<Program>();
							// Sends at most getHisAllNum entries to FeiBen after clearing its
							// category 4. For example, with 100 rows and num 20, subList(0,20) is
							// copied into a new list.
							int num = FastPlayHelper.getHisAllNum();
							if (HistoryCacheDataManager.this.hisList.size() > num) {
								list.addAll(HistoryCacheDataManager.this.hisList.subList(0,
										num));
							} else {
								list.addAll(HistoryCacheDataManager.this.hisList);
							}

							FeiBenDataManager.getInstance().clear(4);
							FeiBenDataManager.getInstance().updateData(list, true);
						}
						// LIST is sent even when the reload returned nothing.
						notifyDataStateChanged(HIS_TYPE, LIST_STATE);
					}
				});
			}
		}
	}
	
	/**
	 * Same probe-by-id lookup as getHisCacheProgram, run against favorites.
	 */
	public Program getFavCacheProgram(String id){
		try {
			Program pro = new Program();
			pro.id = id;
			int index = favList.indexOf(pro);
			if(BusinessConfig.DEBUG){
				Log.d(TAG, favList.size() + "==getFavCacheProgram=" + index);
			}
			if(index >= 0){
				return favList.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With isFavor true, an existing entry is replaced in place or a new one appended. With false,
	 * it is removed if present. Listeners are notified after the lock is released and before the
	 * database write is queued.
	 */
	public void updateFavCache(final Program pro, final boolean isFavor){
		Log.d(TAG, "addFavCache=");
		try {
			if(pro == null){
				Log.w(TAG, "addFavCache return=");
				return;
			}
			isNeedFavUpdate = true;
			if(pro.dbDate <= 0){
				pro.dbDate = System.currentTimeMillis();
			}
			synchronized(mFavAddDataLock){
				int index = favList.indexOf(pro);
				if(BusinessConfig.DEBUG){
					Log.d(TAG, pro.lastplayPosition + "=addFavCache=" + index + ",size=" + favList.size()
							+ ",dbdate=" + dateStr(pro.dbDate));
				}
				if(isFavor){
					if(index >= 0){
						favList.remove(index);
						favList.add(index, pro);
					}else{
						favList.add(pro);
					}
				}else{
					if(index >= 0){
						favList.remove(index);
					}
				}
			}
			if(isFavor){
				notifyDataStateChanged(FAV_TYPE, ADD_STATE);
			}else{
				notifyDataStateChanged(FAV_TYPE, REMOVE_STATE);
			}
			ThreadTaskManager.getInstance().post(new Runnable() {
				@Override
				public void run() {
					SqlFavorDao.updateFavor(pro, isFavor);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void updateFavCache(final ProgramRBO p, final boolean isFavor){
		Log.d(TAG, "addFavCache=");
		try {
			if(p == null){
				Log.w(TAG, "addFavCache return=");
				return;
			}
			isNeedFavUpdate = true;
			if(p.dbDate <= 0){
				p.dbDate = System.currentTimeMillis();
			}
			// The converted Program gets p's timestamp and goes into the cache, while the database
			// write uses p.
			final Program pro = p.getProgram();
			pro.dbDate = p.dbDate;
			synchronized(mFavAddDataLock){
				int index = favList.indexOf(pro);
				if(BusinessConfig.DEBUG){
					Log.d(TAG, pro.lastplayPosition + "=addFavCache=" + index + ",size=" + favList.size()
							+ ",dbdate=" + dateStr(pro.dbDate));
				}
				if(isFavor){
					if(index >= 0){
						favList.remove(index);
						favList.add(index, pro);
					}else{
						favList.add(pro);
					}
				}else{
					if(index >= 0){
						favList.remove(index);
					}
				}
			}
			if(isFavor){
				notifyDataStateChanged(FAV_TYPE, ADD_STATE);
			}else{
				notifyDataStateChanged(FAV_TYPE, REMOVE_STATE);
			}
			ThreadTaskManager.getInstance().post(new Runnable() {
				@Override
				public void run() {
					SqlFavorDao.updateFavor(p, isFavor);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	// 收藏
	public void updateFavCacheData(){
		// Listeners get LIST before the FeiBen push, and this push passes false where the history
		// paths pass true.
		if(!isFavAdd){
			if(BusinessConfig.DEBUG){
				Log.d(TAG, "updateFavCacheData=list=");
			}
			ThreadTaskManager.getInstance().post(new Runnable() {
				@Override
				public void run() {
					isFavAdd = true;
					synchronized (mFavAddDataLock) {
						favList = SqlFavorDao.getFavorList(MAX_LIMIT_SIZE);
					}
					isFavAdd = false;
					notifyDataStateChanged(FAV_TYPE, LIST_STATE);
					if((null != favList) && (favList.size() > 0)){
						List<Program> list = new ArrayList<Program>();
						list.addAll(favList);
						FeiBenDataManager.getInstance().updateData(list, false);
					}
				}
			});
		}
	}
	
	/**
	 * Reads the current list size without taking the history lock.
	 */
	public int getHisCacheSize(){
		return hisList.size();
	}
	
	public int getFavCacheSize(){
		return favList.size();
	}
	
	
	/**
	 * Returns null for an index outside 0..size-1 or for a null entry.
	 */
	public Program getHisCache(int index){
		if((index < 0) || (index >= hisList.size())){
			return null;
		}
		try {
			Program pro = hisList.get(index);
			if(pro != null){
				return pro;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Program getFavCache(int index){
		if((index < 0) || (index >= favList.size())){
			return null;
		}
		try {
			Program pro = favList.get(index);
			if(pro != null){
				return pro;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The cache is cleared under the lock, then both DAO tables are deleted on the caller's thread
	 * before LIST is sent.
	 */
	public void clearHisCache(){
		if(BusinessConfig.DEBUG){
			Log.d(TAG, "clearHisCache=");
		}
		synchronized (mHisAddDataLock) {
			childList.clear();
			hisList.clear();
		}
		SqlLastplayDao.deleteAll(false);
		SqlNetLastplayDao.deleteAll(false);
		
		notifyDataStateChanged(HIS_TYPE, LIST_STATE);
	}
	
	/**
	 * The database deletes run on ThreadPool, and LIST is sent right away, possibly before they
	 * finish.
	 */
	public void clearFavCache(){
		synchronized (mFavAddDataLock) {
			favList.clear();
		}
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				SqlFavorDao.deleteAll();
				SqlNetFavorDao.deleteAll();
			}
		});
		notifyDataStateChanged(FAV_TYPE, LIST_STATE);
	}
	
	/**
	 * Builds a new formatter on each call and returns the text "null" if formatting throws. It is
	 * used only in debug logs.
	 */
	private static String dateStr(long time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "null";
	}
	
	/**
	 * A login or logout reloads both history and favorites from the DAOs.
	 */
	LoginManager.OnAccountStateChangedListener mLoginListener = new LoginManager.OnAccountStateChangedListener() {

		@Override
		public void onAccountStateChanged() {
			if(BusinessConfig.DEBUG){
				Log.d(TAG, "onAccountStateChanged==" + hisList.size());
			}
			updateHisCacheData();
			updateFavCacheData();
		}
	};
	
	/**
	 * A family member change only sends the family update broadcast and does not reload the
	 * caches.
	 */
	IFamilyMemberChangeListener mIFamilyMemberChangeListener = new IFamilyMemberChangeListener() {
		@Override
		public void onFamilyMemberChanged(EAccountInfo user) {
			if (BusinessConfig.DEBUG) {
				Log.d(TAG, "IFamilyMemberChangeListener==" + user);
			}
			sendBroadCastFamilyDataUpdata();
		}
	};
	
	private void sendBroadCastFamilyDataUpdata() {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (BusinessConfig.DEBUG) {
						Log.d(TAG, "sendBroadCastFamilyDataUpdata");
					}
					Intent dataIntent = new Intent(
							ACTION_DATA_USER_FAMILY_UPDATE);
					BusinessConfig.getApplication().sendBroadcast(dataIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns the current family account's id, or an empty string when there is no current account
	 * or its id is empty.
	 */
	public String getFamilyAccountId(){
		String accountId = "";
		EAccountInfo current = FamilyMemberManager.getInstance()
				.getCurrentAccountInfo();
		if (null != current && !TextUtils.isEmpty(current.id)) {
			accountId = current.id;
		}
		return accountId;
	}
}
