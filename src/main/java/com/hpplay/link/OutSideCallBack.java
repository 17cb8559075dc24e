/*
 * Contract a host implements: searching devices from an Activity with an inner callback, reporting
 * mirroring start, failure, success and stop, and giving a device IP.
 */
package com.hpplay.link;

import android.app.Activity;

public interface OutSideCallBack {
	public void searchDevice(Activity activity, InSideCallBack callback);
	public void mirrorStartAction();
	public void mirrorFailAction();
	public void mirrorSuccessAction();
	public void mirrorStopAction();
	public String getDeviceIp();
}
