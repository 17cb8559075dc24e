/*
 * Lazily created singleton. init must run first to set the context, device type and product id.
 * generateClientID and verifyNum queue their work on the single worker thread, so requests run one
 * after another. generateClientID reuses or fetches a uuid through requestUuid, then gets a number
 * through GenerateNumDao and stores both. verifyNum maps the server's answer onto VerifyResult.
 */
package com.yunos.videochat.number.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.yunos.videochat.base.businessdata.ClientDevType;
import com.yunos.videochat.base.businessdata.GenerateNumBean;
import com.yunos.videochat.base.businessdata.GetUuidBean;
import com.yunos.videochat.base.businessdata.ValidateNumBean;
import com.yunos.videochat.number.businessdata.GenerateNumDao;
import com.yunos.videochat.number.businessdata.GetUuidDao;
import com.yunos.videochat.number.businessdata.ValidateNumDao;
import com.yunos.videochat.number.common.NumberConstant;
import com.yunos.videochat.number.common.NumberUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's video-call number: its uuid and number from the number server, kept in the
 * preferences file "videochat_number" once had, and checks of other numbers. Server requests run
 * on one worker thread and answer their listener there.
 */
public class NumberManager {
	private static final String TAG = "NumberManager";
	private static final String SP_NAME = "videochat_number";

	public enum VerifyResult {
		TV,
		PHONE,
		NOT_EXIST,
		ERROR,
	}

	public interface INumGetListener {
		/**
		 * number is null when none could be had.
		 */
		boolean onRequestDone(String number);
	}

	public interface INumVerifyListener {
		boolean onRequestDone(String number, VerifyResult result);
	}

	private static NumberManager instance;

	/**
	 * Synchronized on the class, so two threads can't each create an instance.
	 */
	public static synchronized NumberManager getInstance() {
		if (instance == null) {
			instance = new NumberManager();
		}
		return instance;
	}

	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private Context mCtx;
	/**
	 * Holds until init sets the real type. It decides getSign's prefix and is sent with every
	 * server request.
	 */
	private ClientDevType mType = ClientDevType.ANDROID_PHONE;
	private String mProductId;

	private NumberManager() {
	}

	/**
	 * productId names the app to the number server; null means the package name.
	 */
	public synchronized void init(Context ctx, ClientDevType type, String productId, String appKey) {
		// Keeps the application context when there is one, so the singleton doesn't hold on to an
		// Activity.
		mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mType = type;
		mProductId = productId != null ? productId : mCtx.getPackageName();
	}

	private SharedPreferences sp() {
		return mCtx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The key the server requests are signed with, from the security guard's static data.
	 */
	public String getNumKey() {
		String key = null;
		if (mCtx != null) {
			SecurityGuardManager sg = SecurityGuardManager.getInstance(mCtx);
			key = sg != null ? sg.getStaticDataStoreComp().getExtraData(NumberConstant.KEY_NUM_KEY) : null;
		}
		// Never null: a missing context, guard or entry gives an empty key, so signatures are
		// still computed.
		return key != null ? key : "";
	}

	public String getUUID() {
		// null before init, or while no uuid has been stored.
		return mCtx != null ? sp().getString(NumberConstant.UUID, null) : null;
	}

	public String getClientID() {
		return mCtx != null ? sp().getString(NumberConstant.CLIENT_ID, null) : null;
	}

	/**
	 * The signature of number and uuid made with the number key, prefixed as the device type
	 * asks.
	 */
	public String getSign(String number, String uuid) {
		// For example, number 123 and uuid u sign the text number=123&uuid=u followed by the key.
		// The MD5 is then prefixed when the device type has a prefix.
		String sign = NumberUtil.md5("number=" + number + "&uuid=" + uuid + getNumKey());
		return mType.hasPreFix() ? mType.getPrefix() + sign : sign;
	}

	/**
	 * Gets a uuid (if there is none yet) and then a number from the server, keeps both and tells
	 * the listener.
	 */
	public void generateClientID(final INumGetListener listener) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				String number = null;
				// A stored uuid is reused, so the server is asked for one only when none has been
				// stored yet.
				String uuid = getUUID();
				if (TextUtils.isEmpty(uuid)) {
					uuid = requestUuid();
				}
				// Without a uuid, no number is requested and the listener gets null.
				if (!TextUtils.isEmpty(uuid)) {
					GenerateNumBean bean = new GenerateNumDao(uuid, mType).generateNum();
					if (bean != null && !TextUtils.isEmpty(bean.getNumber())) {
						number = bean.getNumber();
						// apply updates the in-memory preferences at once and writes to disk
						// later, so the next request on the worker already sees the number.
						sp().edit().putString(NumberConstant.CLIENT_ID, number).apply();
					}
				}
				Log.i(TAG, "generated number: " + number);
				if (listener != null) {
					// Runs on the worker thread; its boolean result is ignored.
					listener.onRequestDone(number);
				}
			}
		});
	}

	/**
	 * Asks the server whether number exists and on which kind of device.
	 */
	public void verifyNum(final String number, final INumVerifyListener listener) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				VerifyResult result;
				ValidateNumBean bean = new ValidateNumDao(number, mType).validateNum();
				if (bean == null) {
					result = VerifyResult.ERROR;
				} else if (bean.getExist() == 0) {
					result = VerifyResult.NOT_EXIST;
				} else if (bean.getType() == ClientDevType.TV.ordinal()) {
					result = VerifyResult.TV;
				} else {
					result = VerifyResult.PHONE;
				}
				if (listener != null) {
					listener.onRequestDone(number, result);
				}
			}
		});
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	private String requestUuid() {
		// Missing values become empty strings rather than null, so the request always goes out.
		// The wifi MAC stays empty when reading it throws SecurityException.
		String androidId = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no wifi mac: " + e);
		}
		GetUuidBean bean = new GetUuidDao(androidId, mac, androidId, mProductId, mType).getUuid();
		String uuid = bean != null ? bean.getUuid() : null;
		// Stored only when the server returned one. An empty or missing uuid is returned as it is,
		// and the next generateClientID asks again.
		if (!TextUtils.isEmpty(uuid)) {
			sp().edit().putString(NumberConstant.UUID, uuid).apply();
		}
		return uuid;
	}
}
