/*
 * Dispatches each received broadcast to the observers registered under that intent's action
 * string. RegisterBroadcast subscribes this receiver with the connectivity-change action only, so
 * only observers registered for that action are ever called. UnRegisterBroadcast drops every
 * observer and then unsubscribes. Every public path catches and logs exceptions instead of
 * propagating them.
 */
package com.yunos.tvhelper.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReceiverMgr extends BroadcastReceiver {

	private static String TAG = "tvhelper";

	public interface BroadcastReceiverObserver {
		public void run(Context context, Intent intent);
	}

	/**
	 * Each action maps to a HashSet, so registering the same observer twice for one action keeps
	 * one entry, and call order among observers is unspecified.
	 */
	Map<String, Set<BroadcastReceiverObserver>> registerHandlers_ = new HashMap<String, Set<BroadcastReceiverObserver>>();

	public void registerHandler(String action, BroadcastReceiverObserver r) {
		try {
			Set<BroadcastReceiverObserver> notifylist = registerHandlers_.get(action);
			if (notifylist == null) {
				notifylist = new HashSet<BroadcastReceiverObserver>();
				notifylist.add(r);
				registerHandlers_.put(action, notifylist);
			} else {
				notifylist.add(r);
			}
		} catch (Exception e) {
			Log.e(TAG, "[ReceiverMgr] registerHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	public void unRegisterHandler(String action, BroadcastReceiverObserver r) {
		try {
			Set<BroadcastReceiverObserver> notifylist = registerHandlers_.get(action);
			if (notifylist != null) {
				// The set stays in the map even when it becomes empty, and a later registration
				// reuses it.
				notifylist.remove(r);
			}
		} catch (Exception e) {
			Log.e(TAG, "[ReceiverMgr] unRegisterHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	private void notifyRegisterHandler(String action, Context context, Intent intent) {
		try {
			Set<BroadcastReceiverObserver> notifylist = registerHandlers_.get(action);
			if (notifylist != null) {
				// An exception thrown by one observer ends the loop, so the remaining observers
				// miss that broadcast. An observer that unregisters itself during run alters the
				// set mid-iteration, and the resulting exception ends the loop the same way.
				for (BroadcastReceiverObserver item : notifylist) {
					item.run(context, intent);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "[ReceiverMgr] notifyRegisterHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			notifyRegisterHandler(action, context, intent);
		} catch (Exception e) {
			Log.e(TAG, "[ReceiverMgr] onReceive in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	public void RegisterBroadcast(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	public void UnRegisterBroadcast(Context context) {
		// Observers are cleared here, so after a later RegisterBroadcast they must all be
		// registered again.
		registerHandlers_.clear();
		context.unregisterReceiver(this);
	}
}
