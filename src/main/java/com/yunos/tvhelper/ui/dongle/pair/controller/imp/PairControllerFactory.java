/*
 * Static factory that returns the pairing, remote-control and BLE pairing controllers as their
 * interfaces, so callers only see IPairController, IRemoteController and IBLEPairController.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.Context;

import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IRemoteController;

public class PairControllerFactory {

	private PairControllerFactory() {
		// empty
	}

	/**
	 * Returns the Wi-Fi implementation, not BluetoothPairController. Each call builds a new
	 * instance.
	 */
	public static IPairController createController(final Context context) {
		return new WiFiPairController(context);
	}
	
	public static IRemoteController createRemoteController() {
		return new RemoteController();
	}
	
	public static IBLEPairController createBLEPairController(final Context context) {
		return new BLEPairController(context);
		
	}
}
