/*
 * Asks the update server whether a newer build exists and maps the JSON reply onto an UpdateInfo.
 * The current version goes out as a query parameter. The reply's "ver", "intro", "url", "sha1" and
 * "sign" fields fill the result, which the caller then verifies.
 */
package com.yunos.tvhelper.updater;

import android.util.Log;

import com.yunos.commons.net.http.Request;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateDao {
	public static UpdateInfo checkUpdate(int curVer) throws Exception {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("curVer", String.valueOf(curVer)));
		params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("os", "a"));
		// The tvhelper.update.url system property overrides the server address; otherwise the
		// default applies.
		Request request = new Request(Request.HttpMethod.Get, System.getProperty("tvhelper.update.url", "http://updates.example/appCheckUpdate.htm") + "?");
		request.setParams(params);

		UpdateInfo info = new UpdateInfo();
		try {
			JSONObject result = request.execute().getJSONObject();
			Log.i("update", "update info:" + result.toString());

			if (result.has("ver")) {
				String verCode = result.getString("ver");
	
				// An empty "ver" yields version code -1 and returns at once, leaving the other
				// fields unset; a non-numeric one throws NumberFormatException.
				if (verCode.length() <= 0) {
					info.setVersionCode(-1);
					return info;
				} else {
					info.setVersionCode(Integer.parseInt(verCode));
				}
			}

			// optString gives an empty string for a missing key, so absent fields never become
			// null here.
			info.setDescription(result.optString("intro"));
			info.setUpdateUrl(result.optString("url"));
			info.setSha1(result.optString("sha1"));
			info.setSign(result.optString("sign"));
			return info;
		} catch (Exception e) {
			// Every failure, including network and JSON errors, is logged and rethrown to the
			// caller.
			Log.e("update", "", e);
			throw e;
		}
	}
}
