/*
 * Gathers device, telephony, Wi-Fi and connectivity details and schedules or cancels the repeating
 * push-alarm broadcast. It also reads system settings and properties and derives identifiers from
 * X.509 certificates. Every method is static and keeps no state beyond the system services it
 * queries. The certificate helpers chain parsing, SHA-1 hashing, hex encoding and separator
 * insertion. getOpenUdid prefers a value cached in LoginStatus before falling back to
 * OpenUDID_manager. Several getters return null or an empty string on failure, while the plain
 * telephony getters use the service without null checks.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.yunos.baseservice.cmns_client.client.LoginStatus;
import com.yunos.baseservice.cmns_client.openudid.OpenUDID_manager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SystemTools {


	/**
	 * get the imei for this device
	 * 
	 * @param context
	 */
	public static String getDeviceId(Context context) {
		// With no null check, a missing telephony service or a denied phone-state permission
		// reaches the caller as an exception.
		TelephonyManager tm = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		return tm.getDeviceId();
	}

	public static List<NeighboringCellInfo> getNeighboringCellInfos(
			Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNeighboringCellInfo();
	}

	/**
	 * get the cellinfo for this device
	 * 
	 * @param context
	 */
	public static JSONObject getCellLocation(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Fetched before the try but only read inside it, so a null operator string fails at
		// equals and the GSM or CDMA branch returns null.
		String mnc = getNetworkOperator(context);
		int phoneType = telephonyManager.getPhoneType();

		JSONObject location = new JSONObject();
		// Only GSM and CDMA phones produce a location; any other phone type, such as
		// PHONE_TYPE_NONE, returns null.
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			// gsm, get CellLocation and change GsmCellLocation
			try {
				// If no GSM location is available, the cast or the getCid call throws; either
				// exception is caught and the method returns null.
				GsmCellLocation gsmLocation = (GsmCellLocation) telephonyManager
						.getCellLocation();
				location.put("cid", Integer.toString(gsmLocation.getCid()));
				location.put("lac", Integer.toString(gsmLocation.getLac()));
				if(mnc.equals("")){
					// An empty operator string falls back to the fixed number 46000. Otherwise the
					// whole MCC+MNC string is parsed, so "12345" gives mnc 12345, while a
					// non-numeric string makes parseInt throw and the method return null.
					location.put("mnc", 46000);
				}else{
					location.put("mnc", Integer.parseInt(mnc));
				}

				return location;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		case TelephonyManager.PHONE_TYPE_CDMA:
			// cdma
			try {
				CdmaCellLocation cdmaLocation = (CdmaCellLocation) telephonyManager
						.getCellLocation();
				// For CDMA the base-station id fills cid and the network id fills lac, so callers
				// read the same keys for both radio types.
				location.put("cid",
						Integer.toString(cdmaLocation.getBaseStationId()));
				location.put("lac",
						Integer.toString(cdmaLocation.getNetworkId()));
				if(mnc.equals("")){
					location.put("mnc", 46000);
				}else{
					location.put("mnc", Integer.parseInt(mnc));
				}

				return location;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		default:
			return null;
		}
	}

	/**
	 * get the NetworkOperator (MCC+MNC)
	 * 
	 * @param context
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkOperator();
	}

	/** get the wifi Mac Address */
	public static String getWifiMacAddress(Context context) {
		WifiInfo wifiInfo = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Null-safe at both steps: a missing Wi-Fi service or missing connection info yields null
		// rather than an exception.
		wifiInfo = (wifiManager == null) ? null : wifiManager
				.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getMacAddress() : null;
	}

	/** get the wifi BSSIDAddress */
	public static String getWifiBSSID(Context context) {
		WifiInfo wifiInfo = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Uses the same null handling as getWifiMacAddress but returns the access point's BSSID.
		wifiInfo = (wifiManager == null) ? null : wifiManager
				.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getBSSID() : null;
	}

	/** get the device Model */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when the connectivity service is unavailable, which isNetworkAvailable
		// treats as offline.
		return (connectManager == null) ? null : connectManager
				.getActiveNetworkInfo();
	}

	/** check the mobile network is Available */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Requires the active network to be connected, not just present, so a network that is
		// still connecting counts as unavailable.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/** get a correct url */
	public static String getUrl(String ref) {
		return (ref.startsWith("http://") ? ref : ("file://" + ref));
	}

	/**
	 * Encodes each byte as two lowercase hex digits. Masking with 0xff turns negative bytes
	 * positive and the padding zero keeps small values two wide, so {0x0A, (byte) 0xFF} gives
	 * "0aff".
	 */
	public static String asHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;

		for (i = 0; i < buf.length; i++) {
			if (((int) buf[i] & 0xff) < 0x10)

				strbuf.append("0");

			strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
		}
		return strbuf.toString();
	}

	/**
	 * 读取系统属性 ro.aliyun.clouduuid，不存在时返回 "false"
	 */
	public static String getCloudUUID() {
		// Passes the string "false" as the default, so callers get that text rather than null when
		// the property is absent or unreadable.
		return getSystemProperty("ro.aliyun.clouduuid", "false");
	}

	/**
	 * 尝试获得iemi 如果拿不到返回空字符串
	 * 
	 * @param context
	 */
	public static String getImei(Context context) {
		// Starts empty so that every failing path still returns an empty string.
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
			// A null device id makes equals throw, which the catch turns into an empty string; the
			// literal "undefined" is likewise replaced by an empty string.
			if (imei.equals("undefined")) {
				SystemTools.DebugLog("get imei is " + imei);
				imei = "";
			} else {
				imei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Log.e(LoginStatus.TAG, "getImei error :", e);
			imei = "";
		}

		return imei;
	}

	/**
	 * 开启长链接服务
	 * 
	 * @param context
	 * @param sec
	 */
	public static void startPushAlarm(Context context, int sec) {

		// cancelPushAlarm builds the same action with request code 0, so both methods address the
		// same PendingIntent.
		Intent intent = new Intent("com.yunos.baseservice.pushAlarm");
		// FLAG_CANCEL_CURRENT discards any existing matching PendingIntent before creating a new
		// one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		am.cancel(sender);
		// Cancelling first leaves only one schedule. The first broadcast fires immediately and
		// then repeats every sec seconds, so sec = 60 gives a 60000 ms interval.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				sec * 1000, sender);
		SystemTools.DebugLog("Alarm is started, keepalive is " + sec);
	}

	/**
	 * 取消连接
	 * 
	 * @param context
	 */
	public static void cancelPushAlarm(Context context) {

		Intent intent = new Intent("com.yunos.baseservice.pushAlarm");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		SystemTools.DebugLog("Alarm is cancled");
	}

	/**
	 * 检查push开关是否打开
	 * 
	 * @param context
	 */
	public static int isPushAllowed(Context context) {
		// 0: 关闭， 1：打开
		int switchMode = Settings.System.getInt(context.getContentResolver(),
				"sys.push.switch", 1);
		// Returns the raw setting, which defaults to 1 when sys.push.switch has never been
		// written, so a device without the setting counts as allowed.
		return switchMode;
	}

	public static String getFotaParam() {
		// Delegates to Fota and returns the string form of its result.
		return Fota.getFotaParam().toString();
	}

	public static String getSystemProperty(String propName,String dflt) {    
	    try {    
	        // android.os.SystemProperties is not part of the public SDK, so it is reached by
	        // reflection. A missing class, a missing method and a failed invoke all fall through
	        // to returning dflt.
	        Class<?> clazz = Class.forName("android.os.SystemProperties");    
	        Method getData = clazz.getMethod("get", String.class, String.class);  
	        return (String) getData.invoke(null, propName,dflt);
	    }catch(Exception e){
	        
	    }    
	    return dflt;    
	}  
		
	public static String getOpenUdid(Context context){
		String openUdid = "";
		// A cached login-time id takes priority. Otherwise OpenUDID_manager is synced, and if it
		// reports itself initialized, its id is passed through Authcode.MD52 and uppercased; if
		// not, the result is an empty string.
		if(LoginStatus.deviceOpenUdid != null){
			openUdid = LoginStatus.deviceOpenUdid;
		}else{
			OpenUDID_manager.sync(context);
			if(OpenUDID_manager.isInitialized()){
				openUdid = Authcode.MD52(OpenUDID_manager.getOpenUDID()).toUpperCase();
			}
		}
		return openUdid;
	}

	public static String getFingerPrint(String certInfo) {
		String fingerPrint = "";
		X509Certificate cer;

		try {
			// certInfo is converted with the platform default charset and parsed as X.509; any
			// parse or hashing failure is printed and leaves the result empty.
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509");
			cer = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(certInfo
							.getBytes()));
			String thumbPrint = getThumbPrint(cer);
			fingerPrint = thumbPrint;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fingerPrint;
	}

	public static String getPackageName(String certInfo) {
		String packageName = "";
		X509Certificate cer;

		try {
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509");
			cer = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(certInfo
							.getBytes()));

			// Takes the first CN value of the subject up to the next comma, so
			// "CN=com.example.app, O=Org" yields "com.example.app"; a subject without CN leaves
			// the result empty.
			String s = cer.getSubjectX500Principal().toString();
			Pattern p = Pattern.compile("CN=([^,]*)");
			Matcher m = p.matcher(s);
			if (!(m.find() && m.groupCount() > 0)) {

			} else {
				packageName = m.group(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	private static String hexify(byte bytes[]) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			// The high nibble is shifted down to index the digit table and the low nibble is
			// masked. Unlike asHex this produces uppercase, so byte 0xAB yields "AB".
			buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}

		return buf.toString();
	}

	private static String getThumbPrint(X509Certificate cert)
			throws NoSuchAlgorithmException,
			CertificateEncodingException {

		// Hashes the certificate's full DER encoding. The 20-byte SHA-1 digest becomes 40 hex
		// digits, which pair grouping turns into 59 characters such as "AB_CD_...".
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] der = cert.getEncoded();
		md.update(der);
		byte[] digest = md.digest();
		String digestHex = hexify(digest);
		return addSeparatorByNum(digestHex, "_", 2);

	}

	private static String addSeparatorByNum(String msg, String sep, int num) {

		StringBuffer sb = new StringBuffer();
		int len = msg.length();
		for (int i = 0; i < len; ++i) {
			sb.append(msg.charAt(i));
			// Inserts sep after every num characters except at the end, so "ABCDE" with num 2
			// gives "AB_CD_E" and no trailing separator appears.
			if ((i + 1) % num == 0 && i != len - 1) {
				sb.append(sep);
			}
		}
		return sb.toString();

	}

	public static void userDebugLog(String msg) {
		Log.d(LoginStatus.TAG, msg);
	}
	
	public static void DebugLog(String msg) {
		// Adds a [DebugLog] prefix to tell these messages apart from userDebugLog output under the
		// same tag.
		Log.d(LoginStatus.TAG, "[DebugLog]" + msg);
	}
}
