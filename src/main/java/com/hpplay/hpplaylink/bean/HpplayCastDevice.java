/*
 * Holds the settings of one cast target device: its MAC, display name, IP, three port numbers, and
 * the screen width, height and refresh rate. It is a plain Serializable bean with no logic. Every
 * field starts from a declared default (empty name and IP, fixed ports, 1280x720 at 60) except
 * serverMac, which stays null until setServerMac is called. Setters store values exactly as given,
 * with no range or null checks.
 */
package com.hpplay.hpplaylink.bean;

import java.io.Serializable;

/**
 * 投屏设备对象
 */
public class HpplayCastDevice implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field set does
	 * not change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 服务器地址，就是指电视端设备的mac
	 */
	private String serverMac;
	/**
	 * 设备别名
	 */
	private String hpplayName = "";
	/**
	 * 设备ip
	 */
	private String deviceIp = "";
	/**
	 * 音频控制端口号
	 */
	private int raopPort = 52244;
	/**
	 * 数据交换端口号
	 */
	private int hpplayPort = 7000;

	/**
	 * 镜像端口号
	 */
	private int mirrorPort = 7100;
	
	/**
	 * 电视端宽
	 */
	private int width = 1280;
	
	/**
	 * 电视端高
	 */
	private int height = 720;
	
	/**
	 * 电视端帧率
	 */
	private float refreshRate = 60;

	/**
	 * Leaves every field at its declared default; callers fill in real values through the setters.
	 */
	public HpplayCastDevice() {

	}

	/**
	 * 获取设备mac
	 * 
	 * @return
	 */
	public String getServerMac() {
		return serverMac;
	}

	/**
	 * 设置设备mac
	 * 
	 * @param serverMac
	 */
	public void setServerMac(String serverMac) {
		this.serverMac = serverMac;
	}

	/**
	 * 获取设备别名
	 * 
	 * @return
	 */
	public String getHpplayName() {
		return hpplayName;
	}

	/**
	 * 设置设备别名
	 * 
	 * @param hpplayName
	 */
	public void setHpplayName(String hpplayName) {
		this.hpplayName = hpplayName;
	}

	/**
	 * 获取ip
	 * 
	 * @return
	 */
	public String getDeviceIp() {
		return deviceIp;
	}

	/**
	 * 设置ip
	 * 
	 * @param deviceIp
	 */
	public void setDeviceIp(String deviceIp) {
		// Stored as given; the declared default is an empty string, not null, but a caller may
		// still pass null here.
		this.deviceIp = deviceIp;
	}

	/**
	 * 音频控制端口号
	 * 
	 * @return
	 */
	public int getRaopPort() {
		return raopPort;
	}

	/**
	 * 设置音频控制端口号
	 * 
	 * @param raopPort
	 */
	public void setRaopPort(int raopPort) {
		this.raopPort = raopPort;
	}

	/**
	 * 数据交换接口
	 * 
	 * @return
	 */
	public int getHpplayPort() {
		return hpplayPort;
	}

	/**
	 * 设置数据交换接口
	 * 
	 * @param hpplayPort
	 */
	public void setHpplayPort(int hpplayPort) {
		this.hpplayPort = hpplayPort;
	}

	/**
	 * 镜像数据交换端口号
	 * 
	 * @return
	 */
	public int getMirrorPort() {
		return mirrorPort;
	}

	/**
	 * 设置镜像数据交换端口号
	 * 
	 * @param mirrorPort
	 */
	public void setMirrorPort(int mirrorPort) {
		this.mirrorPort = mirrorPort;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getRefreshRate() {
		return refreshRate;
	}

	/**
	 * Kept as a float so non-integer rates such as 59.94 can be stored; the default is 60.
	 */
	public void setRefreshRate(float refreshRate) {
		this.refreshRate = refreshRate;
	}

	
}
