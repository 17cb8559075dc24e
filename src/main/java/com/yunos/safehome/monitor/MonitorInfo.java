package com.yunos.safehome.monitor;

/**
 * 监控的信息
 */
public class MonitorInfo {

	/**应用通讯使用的ID*/
	public String mDeviceId;

	/**应用显示用的设备名称*/
	public String mDisplayName;

	/** 设备状态 */
	public int mDevStatus;

	public long  mLastPicTime = 0;
	
	public String mDeviceKey;
	
	public String peerVersion;
	
	/** 设备在线状态 */
	public enum DevStatus {
		/**
		 * Codes are the int values stored in mDevStatus. The mock list uses only 0 and 1.
		 */
		ONLINE(0),    /**< online */
		OFFLINE(1),   /**< offline */
		CAMERA_OFF(2), /** < camera off*/
		MONITOR_DISABLE(3), /**< monitor disable */
		CONNECTING(4), /**< connecting */
		NOT_GRANTED(5); /**< not granted */

		private DevStatus(int code) {
			this.alias = code;
		}

		public int getInt() {
			return alias;
		}

		private int alias;
	}
	
}
