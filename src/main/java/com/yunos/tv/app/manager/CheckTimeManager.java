/*
 * Warns the user with a toast when the device clock looks wrong: a background task fetches a Unix
 * time in seconds from a time server over HTTP, and the main-thread callback compares it with the
 * device clock.
 */
package com.yunos.tv.app.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.businesscommon.R;
import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.utils.ResUtils;

import okhttp3.Response;

public class CheckTimeManager {
	private final static String TAG = "CheckTimeManager";
	/**
	 * Lower bound in seconds for the device clock, checked when the server time is unusable or
	 * less than a day ahead.
	 */
	private static long compareTime = 1504232102;
	private static Activity mActivity = null;

	@SuppressLint("NewApi")
	public static void checkTime(Activity activity) {
		if (null == activity) {
			if (LogProviderProxy.isLoggable(Log.ERROR)) {
				LogProviderProxy.e(TAG, "CheckTimeManager return:");
			}
			return;
		}
		mActivity = activity;
		final Activity toastActivity = activity;
		new AsyncTask<Object, Object, Long>() {
			@Override
			protected Long doInBackground(Object... params) {
				// Stays 0 on any network error, missing body or non-digit reply; the digits-only
				// check rejects signs and decimals, and a value too large for a long throws and is
				// caught below.
				Long serverTime = 0l;
				Response response = null;
				try {
					response = HttpRequestManager.getHttpResponseSync(
							HttpRequestManager.getDefaultHttpClient(),
							"http://timeserver.cnzz.net/time", null);
					if (response != null) {
						if (response.body() != null) {
							byte[] byteResponse = response.body().bytes();
							String time = null;
							if (byteResponse != null) {
								time = new String(byteResponse).trim();
								if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
									serverTime = Long.valueOf(time);
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return serverTime;
			}

			@Override
			protected void onPostExecute(Long serverTime) {
				// Positive when the server is ahead; e.g. server 1000100000 and device 1000000000
				// give 100000, at least 86400 seconds, so the first toast shows.
				long spaceTime = (serverTime - System.currentTimeMillis() / 1000);
				Log.d(TAG,"server Time:"+serverTime +",timespace="+spaceTime);
				if (serverTime > 0L && spaceTime>=24*60*60) {
					Toast.makeText(toastActivity, ResUtils.getString(R.string.time_error), Toast.LENGTH_LONG).show();
				} else {
					// Reached when the fetch failed or the gap is under a day; warns if the device
					// clock is not past compareTime.
					if (System.currentTimeMillis() / 1000 - compareTime <= 0) {
						Toast.makeText(toastActivity, ResUtils.getString(R.string.time_error), Toast.LENGTH_LONG).show();
					}
					if (LogProviderProxy.isLoggable(Log.DEBUG)) {
						LogProviderProxy.d(TAG, "onPost resultState null=");
					}
				}
				mActivity = null;
			}
		}.execute();
	}
}
