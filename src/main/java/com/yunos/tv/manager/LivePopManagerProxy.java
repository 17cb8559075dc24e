/*
 * Keeps a list of live items with a use count per live id and mirrors it as JSON in shared
 * preferences. Creating the instance starts a background load. saveLiveId and clearData change the
 * in-memory list at once and write the result back on a pool thread. mVersion ties these together:
 * each change bumps it, and a load applies its result only if no change happened after it started.
 */
package com.yunos.tv.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.entity.LivePopItem;
import com.yunos.tv.utils.SystemProUtils;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.global.SDKUtils;

public class LivePopManagerProxy {

	private static final String TAG = "LivePopManagerProxy";
	private static LivePopManagerProxy mInstance;
	private static String share_key = "liveid_key";
	private static String share_name = "detail_live_sp";
	private static List<LivePopItem> mList = new ArrayList<>();
	/**
	 * Bumped by every change. A load reads it without the lock when it starts.
	 */
	private static volatile int mVersion;

	public static LivePopManagerProxy getInstance() {

		if(mInstance != null) {
			return mInstance;
		}
		mInstance = new LivePopManagerProxy();
		return mInstance;
	}

	{
		// Each new instance schedules a load from storage.
		getLiveList();
	}

	/**
	 * Returns mList right away; the loaded list replaces mList later on a pool thread unless
	 * saveLiveId or clearData ran in between, so callers may get the earlier list. A null parse
	 * result keeps the current list.
	 */
	public List<LivePopItem> getLiveList() {
		final int version = mVersion;
		try {
			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Empty string when nothing is stored.
					String data = BusinessConfig.getApplicationContext().getSharedPreferences(share_key, Context.MODE_PRIVATE).getString(share_name, "");
					if(BusinessConfig.DEBUG) {
						Log.d(TAG,"==getLiveList=="+data);
					}
					List<LivePopItem> list = JSONObject.parseArray(data, LivePopItem.class);
					// Uses the same monitor as the synchronized methods, so the version check and
					// the list swap cannot interleave with a change.
					synchronized (LivePopManagerProxy.this) {
						if(list != null && version == mVersion) {
							mList = list;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	public synchronized void saveLiveId(String id) {

		try {

			// In a debug build with this system property set to "2", nothing is recorded or
			// written.
			if(BusinessConfig.DEBUG&&"2".equals(SystemProUtils.getSystemProperties("debug.detail.live"))) {
				Log.e(TAG,"saveLiveId debug return:");
				return;
			}
			mVersion++;
			LivePopItem item = new LivePopItem();
			item.liveId = id;
			item.date = SDKUtils.getCorrectionTime();
			// Matching relies on LivePopItem.equals. A match keeps its position and gets a count
			// one above the old count, with a count of zero or below first raised to 1: old 0
			// gives 2, old 3 gives 4. A new id gets count 1 and is appended. Either way the item
			// carries the current corrected time.
			int index = mList.indexOf(item);
			if(index >= 0) {
				LivePopItem origin = mList.get(index);
			 	if(origin != null) {
			 		if(origin.liveStatus <= 0) {
			 			origin.liveStatus = 1;
					}
					item.liveStatus = origin.liveStatus + 1;
				}
				mList.remove(index);
				mList.add(index,item);
			} else {
				item.liveStatus = 1;
				mList.add(item);
			}
			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Writes the whole list, not just the changed item.
					String json = JSON.toJSONString(mList);
					if (BusinessConfig.DEBUG) {
						Log.d(TAG, "saveNetId==" + json);
					}
					BusinessConfig.getApplicationContext().getSharedPreferences(share_key, Context.MODE_PRIVATE).edit().putString(share_name, json).apply();
				}
			});

		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearData() {

		try {
			Log.d(TAG,"clearData=="+mList.size());
			// Bumping the version first keeps a load already in flight from putting the old list
			// back.
			mVersion++;
			mList.clear();

			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					BusinessConfig.getApplicationContext().getSharedPreferences(share_key, Context.MODE_PRIVATE).edit().putString(share_name, "").apply();
				}
			});
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
}
