/*
 * Three independent static helpers that share no state: a hex MD5 digest, a blocking HTTP GET that
 * reads the whole body into a string, and a lookup of one Android system property. Each helper
 * turns its failures into a plain result (null or "") or into an unchecked exception, never into a
 * checked one.
 */
package com.yunos.videochat.number.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NumberUtil {
	private static final String TAG = "NumberUtil";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String md5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				// Each byte yields two hex digits, high nibble first, and the mask drops sign
				// extension: byte 0xAB (-85) gives -85 >> 4 = -6, and -6 & 0xf = 10, so "a", then
				// "b". The result is always 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The body of a GET on url, or null when the request fails or the answer isn't 200. Blocks:
	 * call it off the main thread.
	 */
	public static String executeHttpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "http " + conn.getResponseCode() + ": " + url);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "http get failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The TV's cloud uuid (system property ro.aliyun.clouduuid), or "" where there is none, as on
	 * a phone.
	 */
	public static String getTvUUID() {
		try {
			Class<?> sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", String.class, String.class);
			// SystemProperties is reached by reflection; where it can't be loaded or called, the
			// catch answers "", and a stored value of "false" also counts as none.
			String v = (String) get.invoke(null, "ro.aliyun.clouduuid", "");
			return v == null || "false".equals(v) ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}
}
