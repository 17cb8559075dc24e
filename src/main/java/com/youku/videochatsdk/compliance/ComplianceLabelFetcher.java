/*
 * Gathers device, system-property and app facts into string labels. getAbilityTagMap builds one
 * JSON string from them in two separately guarded blocks, so a failure in the first block still
 * lets the extended properties be added. getHardwareInfo instead returns one value, chosen by a
 * case-insensitive key. Most values come from VCSystemProUtils and from VCAliRtcConfig's
 * application context. Private helpers read /proc/meminfo, format a vendor id found through
 * reflection, bucket the screen height and shorten the build fingerprint. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.youku.videochatsdk.compliance;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youku.videochatsdk.utils.AppUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.utils.VCSystemProUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ComplianceLabelFetcher {
	private static final String TAG = "ComplianceLabelFetcher";

	public static final String LABEL_NAME_UTID = "utdid";
	public static final String LABEL_NAME_UUID = "uuid";

	public static final String LABEL_NAME_DEVICE_MODEL = "device_model";
	public static final String LABEL_NAME_DEVICE_FIRMWARE_VERSION = "device_firmware_version";
	public static final String LABEL_NAME_DEVICE_MEMORY = "device_memory";
	public static final String LABEL_NAME_DEVICE_OS = "device_os";
	public static final String LABEL_NAME_DEVICE_MAC = "mac";
	public static final String LABEL_NAME_DEVICE_VENDOR_ID = "device_vendorid";
	public static final String LABEL_NAME_DEVICE_MEDIA = "device_media";
	public static final String LABEL_NAME_DEVICE_BCP = "bcp";
	public static final String LABEL_NAME_DEVICE_SW = "sw";
	public static final String LABEL_NAME_TOKEN = "token";
	public static final String LABEL_NAME_DEVICE_COUNTRY_CODE = "country_code";

	private static final String LABEL_DEVICE_LEVEL = "device_level";
	public static final String LABEL_API_LEVEL = "ro.build.version.sdk";

	/**
	 * Each ro.* constant is both the name of the system property to read and the JSON key its
	 * value is stored under.
	 */
	private static final String LABEL_PRODUCT_BRAND = "ro.product.brand";
	private static final String LABEL_PRODUCT_NAME = "ro.product.name";
	private static final String LABEL_PRODUCT_MANUFACTURER = "ro.product.manufacturer";
	private static final String LABEL_DEVICE_CHIP = "ro.board.platform";
	private static final String LABEL_BUILD_FINGERPRINT = "ro.build.fingerprint";

	private static final String LABEL_PID = "pid";

	private static final String LABEL_PRODUCT_DEVICE = "ro.product.device";

	// haixin
	private static final String LABEL_HAIXIN_PRODUCT_NAME = "Product.Name";
	private static final String LABEL_HAIXIN_MODEL = "ro.product.hisense.model";
	private static final String LABEL_YUNOS_CHIP = "ro.yunos.product.chip";

	public static final String LABEL_APP_PACKAGE = "app_package";
	public static final String LABEL_APP_VERSIONCODE = "version_code";

	public static final String LABEL_HARDWARE_INFO = "hardware_info";
	private static final String LABEL_HARDWARE = "ro.hardware";

	/**
	 * Same string as LABEL_DEVICE_CHIP, so the two constants name one JSON key.
	 */
	private static final String LABEL_BOARD_PLATFORM = "ro.board.platform";

	public static String getSystemProperty(String property) {
		return VCSystemProUtils.getSystemProperties(property);
	}

	/**
	 * An exception from any put ends only its own block: keys put before the failure stay, the
	 * rest of that block is skipped, and the second block still runs before the string is
	 * returned.
	 */
	public static String getAbilityTagMap() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(LABEL_PID, VCAliRtcConfig.getPid());
			jsonObject.put(LABEL_NAME_DEVICE_MODEL, VCSystemProUtils.getDeviceModel());
			jsonObject.put(LABEL_API_LEVEL, String.valueOf(Build.VERSION.SDK_INT));
			jsonObject.put(LABEL_NAME_DEVICE_MEMORY, getMemorySize(VCAliRtcConfig.getApplicationContext()));
			jsonObject.put(LABEL_NAME_DEVICE_FIRMWARE_VERSION, getFirmwareVersion());
			jsonObject.put(LABEL_NAME_UUID, getUuid());
			jsonObject.put(LABEL_NAME_DEVICE_MEDIA, getDeviceMedia());
			jsonObject.put(LABEL_PRODUCT_NAME, VCSystemProUtils.getSystemProperties(LABEL_PRODUCT_NAME));
			jsonObject.put(LABEL_HAIXIN_PRODUCT_NAME, VCSystemProUtils.getSystemProperties(LABEL_HAIXIN_PRODUCT_NAME));
			jsonObject.put(LABEL_HAIXIN_MODEL, VCSystemProUtils.getSystemProperties(LABEL_HAIXIN_MODEL));

			String packageName = VCAliRtcConfig.getApplicationContext().getPackageName();
			String packageVersionCode = getPackageVersionCode();
			// Adds an entry keyed by the host package name itself, e.g. "com.example.app" ->
			// "120", alongside the fixed app_package and version_code keys.
			jsonObject.put(packageName, packageVersionCode);
			jsonObject.put(LABEL_APP_PACKAGE, packageName);
			jsonObject.put(LABEL_APP_VERSIONCODE, packageVersionCode);

			jsonObject.put(LABEL_NAME_UTID, VCSystemProUtils.getUtdid());
		} catch (Exception e) {
			if (VCLog.isEnable()) {
				VCLog.w(TAG, "getAbilityTagMap: ", e);
			}
		}

		// 自拓展属性
		try {
			jsonObject.put(LABEL_BOARD_PLATFORM, VCSystemProUtils.getSystemProperties(LABEL_BOARD_PLATFORM));
			jsonObject.put(LABEL_BUILD_FINGERPRINT, getSystemPropertyFingerPrint(LABEL_BUILD_FINGERPRINT));
			jsonObject.put(LABEL_PRODUCT_DEVICE, VCSystemProUtils.getSystemProperties(LABEL_PRODUCT_DEVICE));
			jsonObject.put(LABEL_YUNOS_CHIP, VCSystemProUtils.getSystemProperties(LABEL_YUNOS_CHIP));
			// LABEL_DEVICE_CHIP equals LABEL_BOARD_PLATFORM, so this replaces the raw
			// ro.board.platform value put above with getDeviceChip's fallback result.
			jsonObject.put(LABEL_DEVICE_CHIP, getDeviceChip());
			jsonObject.put(LABEL_PRODUCT_MANUFACTURER, VCSystemProUtils.getSystemProperties(LABEL_PRODUCT_MANUFACTURER));
			jsonObject.put(LABEL_PRODUCT_BRAND, VCSystemProUtils.getSystemProperties(LABEL_PRODUCT_BRAND));
			jsonObject.put(LABEL_HARDWARE, VCSystemProUtils.getSystemProperties(LABEL_HARDWARE));
			jsonObject.put(LABEL_NAME_DEVICE_VENDOR_ID, getVendorID(VCAliRtcConfig.getApplicationContext()));
			jsonObject.put(LABEL_NAME_DEVICE_SW, getSWValue(VCAliRtcConfig.getApplicationContext()));
			jsonObject.put(LABEL_NAME_DEVICE_OS, getDeviceOs());
			jsonObject.put(LABEL_NAME_DEVICE_MAC, getDeviceMac(VCAliRtcConfig.getApplicationContext()));
		} catch (Exception e) {
			if (VCLog.isEnable()) {
				VCLog.w(TAG, "getAbilityTagMap: extra", e);
			}
		}

		return jsonObject.toString();
	}

	/**
	 * Tries the YunOS chip property, then ro.board.platform, then ro.hardware, then
	 * Build.HARDWARE, and takes the first one that is not empty. If all of them are empty it
	 * returns "unknown", so the result is never empty or null.
	 */
	private static String getDeviceChip() {
		String deviceChip = "";
		deviceChip = VCSystemProUtils.getSystemProperties(LABEL_YUNOS_CHIP);
		if (TextUtils.isEmpty(deviceChip)) {
			deviceChip = VCSystemProUtils.getSystemProperties(LABEL_BOARD_PLATFORM);
		}
		if (TextUtils.isEmpty(deviceChip)) {
			deviceChip = VCSystemProUtils.getSystemProperties(LABEL_HARDWARE);
		}
		if (TextUtils.isEmpty(deviceChip)) {
			deviceChip = Build.HARDWARE;
		}
		if (TextUtils.isEmpty(deviceChip)) {
			deviceChip = "unknown";
		}
		return deviceChip;
	}

	/**
	 * Matches the key case-insensitively against nine labels and returns that single value. Any
	 * other key, or a getter that throws, gives null.
	 */
	public static String getHardwareInfo(String key) {
		try {
			if ("device_memory".equalsIgnoreCase(key)) {
				return getMemorySize(VCAliRtcConfig.getApplicationContext());
			} else if (LABEL_NAME_DEVICE_MODEL.equalsIgnoreCase(key)) {
				return VCSystemProUtils.getDeviceModel();
			} else if ("device_firmware_version".equalsIgnoreCase(key)) {
				return getFirmwareVersion();
			} else if (LABEL_NAME_UUID.equalsIgnoreCase(key)) {
				return getUuid();
			} else if (LABEL_NAME_DEVICE_VENDOR_ID.equalsIgnoreCase(key)) {
				return getVendorID(VCAliRtcConfig.getApplicationContext());
			} else if (LABEL_NAME_DEVICE_MAC.equalsIgnoreCase(key)) {
				return getDeviceMac(VCAliRtcConfig.getApplicationContext());
			} else if (LABEL_NAME_DEVICE_MEDIA.equalsIgnoreCase(key)) {
				return getDeviceMedia();
			} else if (LABEL_NAME_DEVICE_SW.equalsIgnoreCase(key)) {
				return getSWValue(VCAliRtcConfig.getApplicationContext());
			} else if (LABEL_NAME_DEVICE_OS.equalsIgnoreCase(key)) {
				return getDeviceOs();
			}
		} catch (Exception e) {
			if (VCLog.isEnable()) {
				VCLog.w(TAG, "get hardware info failed, e=" + e);
			}
		}
		return null;
	}

	public static String getDeviceOs() {
		// Reports "cyclone" only when ro.cyclone.flag is exactly "1"; any other value, including
		// an empty or missing one, yields "yunos".
		String value = getSystemProperty("ro.cyclone.flag");
		String type = "yunos";
		if ("1".equals(value)) {
			type = "cyclone";
		}
		return type;
	}

	public static String getPackageVersionCode() {
		return "" + AppUtils.getAppInfo().versionCode;
	}

	/**
	 * Reports a coarse RAM bucket rather than the exact size, and returns "unknow" when the file
	 * cannot be read.
	 */
	private static String getMemorySize(Context paramContext) {
		String MemorySize = "unknow";

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			// The first line has the form "MemTotal: 1995664 kB", so index 1 is the size in kB,
			// and dividing by 1024 gives MB (1948 here).
			String[] arrayOfString = load.split("\\s+");
			int MemTotal = Integer.valueOf(arrayOfString[1]).intValue() / 1024;

			// 根据公式计算Invalid
			int Invalid = 0;

			// Buckets: below 512 MB gives 512, 512 to 1023 gives 1024, and 1024 or more gives
			// 2048. So 1948 MB reports "2048" and 700 MB reports "1024".
			if ((MemTotal) < 512) {
				Invalid = 512;
			} else if (MemTotal >= 512 && MemTotal < 1024) {
				Invalid = 1024;
			} else {
				Invalid = 2048;
			}
			MemorySize = (String.valueOf(Invalid)); // 1G只有972M左右
		} catch (IOException e) {
			VCLog.e(TAG, "read memory info error->" + e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				VCLog.e(TAG, "close reader error->" + e);
			}
		}
		return MemorySize;
	}

	private static String getFirmwareVersion() {
		String firmwareVersion = "";
		try {
			firmwareVersion = Build.VERSION.RELEASE;
		} catch (Exception e) {
			if (VCLog.isEnable()) {
				VCLog.w(TAG, "getFirmwareVersion: ", e);
			}
		}
		return firmwareVersion;
	}

	private static String getDeviceMac(Context paramContext) {
		return VCSystemProUtils.getMacAddress(VCSystemProUtils.ethmac);
	}

	private static String getUuid() {
		return VCSystemProUtils.getUUID();
	}

	/**
	 * Reads the vendor id through reflection on platform settings classes and formats it with
	 * fill; returns "" when the classes or methods are unavailable. Only a missing
	 * SettingApiManager class triggers the InfoCollectionUtils fallback; any other failure on the
	 * first path leaves "".
	 */
	private static String getVendorID(Context context) {
		String vendorID = "";
		Class<?> clazz = null;
		try {
			clazz = Class.forName("com.yunos.settings.SettingApiManager");
			Method method = clazz.getMethod("getInfoCollectionUtils", Context.class);
			Object obj = method.invoke(null, context);
			// getVendorID is looked up on the runtime class of the returned helper. Its result is
			// cast to Integer, so a non-Integer result throws, is caught, and leaves "".
			obj = obj.getClass().getMethod("getVendorID").invoke(obj);
			if (obj != null) {
				vendorID = fill(context, ((Integer) obj).intValue());
			}
		} catch (ClassNotFoundException ex) {
			try {
				clazz = Class.forName("com.yunos.settings.InfoCollectionUtils");
				Method method = clazz.getMethod("getInstance", Context.class);
				Object obj = method.invoke(null, context);
				obj = clazz.getMethod("getVendorID").invoke(obj);
				if (obj != null) {
					vendorID = fill(context, ((Integer) obj).intValue());
				} else {
					vendorID = "";
				}
			} catch (Exception e) {
				if (VCAliRtcConfig.DEBUG) {
					VCLog.e(TAG, "Exception:" + e);
				}
			}
		} catch (Exception e) {
			if (VCAliRtcConfig.DEBUG) {
				VCLog.e(TAG, "Exception:" + e);
			}
		}
		// Logged at error level on every call, whatever the DEBUG flag checked above.
		VCLog.e(TAG, "vendorid:" + vendorID);
		return vendorID;
	}

	/**
	 * Formats a non-zero id as uppercase hex, left-padded with zeros to at least four digits. For
	 * example, 26 -> "1A" -> "001A", and 0x12345 stays "12345"; zero returns "0". Negative ids
	 * keep toHexString's two's-complement form, e.g. -1 -> "FFFFFFFF".
	 */
	private static String fill(Context context, int id) {
		String idStr = Integer.toHexString(id);
		String output = idStr.toUpperCase();

		if (id != 0) {
			if (VCLog.isEnable()) {
				VCLog.d(TAG, "length:" + idStr.length());
			}
			while (output.length() < 4) {
				output = "0" + output;
			}
			if (VCLog.isEnable()) {
				VCLog.d(TAG, "output:" + output);
			}
			return output;
		}
		return Integer.toString(id);
	}

	private static String getSWValue(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
		// Uses the pixel height from the current display metrics: 720 or less gives "sw720", and
		// anything taller, e.g. 1080 or 2160, gives "sw1080".
		if (height <= 720) {
			return "sw720";
		} else {
			return "sw1080";
		}
	}

	/**
	 * Uses the same source as the device_model label, VCSystemProUtils.getDeviceModel.
	 */
	private static String getDeviceMedia() {
		return VCSystemProUtils.getDeviceModel();
	}

	/**
	 * Keeps the fingerprint up to its third '/' and turns the slashes in that part into
	 * underscores, e.g. "brand/product/device:11/RQ1A/123:user/release-keys" ->
	 * "brand_product_device:11". With fewer than three slashes, or a slash at index 0, the
	 * property is returned unchanged. Each search starts just after the previous slash.
	 */
	private static String getSystemPropertyFingerPrint(String property) {
		String fingerPrint = "";
		try {
			fingerPrint = VCSystemProUtils.getSystemProperties(property);
			if (!TextUtils.isEmpty(fingerPrint)) {
				int end = fingerPrint.indexOf("/");
				if (end > 0) {
					end = fingerPrint.indexOf("/", end + 1);
				}
				if (end > 0) {
					end = fingerPrint.indexOf("/", end + 1);
				}
				if (end > 0) {
					String prefix = fingerPrint.substring(0, end);
					if (!TextUtils.isEmpty(prefix)) {
						fingerPrint = prefix.replace("/", "_");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fingerPrint;
	}
}
