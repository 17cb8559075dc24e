/*
 * Base activity that wires each subclass to the global EventKit bus and to UT reporting. onCreate
 * subscribes using getSubscribeEventTypes and onDestroy unsubscribes everything, while sendMessage
 * posts a Bundle-carrying Event to the same bus. setUpSplash requests camera, storage and audio
 * permissions after a delay. If the user cancels, mGrant shows a toast and closes the activity.
 * Subclasses override getSubscribeEventTypes, onEvent and getPage to set which events they receive
 * and which page name their UT events carry.
 */
package com.youku.phonevideochat.base;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.youku.phonevideochat.R;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatsdk.utils.PermissionUtils;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.UTManager;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity implements ISubscriber{
	private static String TAG = "BaseActivity";
	/**
	 * Shared permission callback: a grant does nothing here, while a cancel shows the permission
	 * toast and finishes the activity.
	 */
	private PermissionUtils.PermissionGrant mGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
		}

		@Override
		public void onPermissionCancel() {
			Toast.makeText(getApplicationContext(),getString(R.string.alirtc_permission),Toast.LENGTH_SHORT).show();
			finish();
		}
	};


	/**
	 * The permission request is posted to the UI thread with a 1000 ms delay instead of running at
	 * once.
	 */
	public void setUpSplash() {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestPermission();
			}
		}, 1000);
	}

	private void requestPermission() {
		String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
		PermissionUtils.requestMultiPermissions(this, permissions, mGrant);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 100 goes to PermissionUtils with mGrant; any other code falls through
		// to the framework's default handling.
		if (requestCode == 100) {
			PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mGrant);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from a screen started with request code 100 asks for the permissions again
		// after 500 ms.
		if(requestCode == 100){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestPermission();
				}
			},500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventKit.getGlobalInstance().unsubscribeAll(this);
		sendUT("onDestroy");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base getSubscribeEventTypes returns null, so a subclass must override it to receive
		// any events.
		EventKit.getGlobalInstance().subscribe(this, this.getSubscribeEventTypes(), 1, true,5);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A UT event is sent on every resume with the action label "onCreate", and another from
		// onDestroy with "onDestroy".
		sendUT("onCreate");
	}

	public void sendMessage(String eventType, Bundle msg) {
		EventKit.getGlobalInstance().post(new Event(eventType, msg), true);
	}

	public String[] getSubscribeEventTypes() {
		return null;
	}

	public void onEvent(Event eventType) {

	}

	/**
	 * Each call sends UT event id 2001 with an empty parameter map, under the page name from
	 * getPage.
	 */
	public void sendUT(String aciton){
		HashMap<String,String> map = new HashMap<String, String>();
		UTManager.instance().sendRequestFromPage(getPage(), 2001,aciton,map);
	}

	public String getPage(){
		return "BaseActivity";
	}
}
