/*
 * Holds one app's name, package and file path, stored as JSON.
 */
package com.yunos.tvhelper.ui.appstore.provide;

public class LocalAppInfo {
	public String appName;
	public String packageName;
	public String appPath;
}
