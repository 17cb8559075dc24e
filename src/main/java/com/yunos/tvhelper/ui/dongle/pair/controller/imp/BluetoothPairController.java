/*
 * Pairs a dongle over Bluetooth. It scans for nearby Bluetooth devices whose names contain the
 * dongle name prefix and lets the caller pick one. A background thread then connects to that
 * device, sends it the target Wi-Fi SSID and secret, and waits for the dongle to report that it
 * joined the network. Device-list and Wi-Fi-state updates are posted to a Handler created in
 * start(), so start() must run first, on a thread with a Looper. The client manager's listener
 * methods, the broadcast receiver and the pairing thread share plain boolean flags: ACL broadcasts
 * set bluetoothConnected, and onBTDataPrepared sets receivedBtConnectCMD and wifiConnected.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ali.ott.dongle.adapter.bluetooth.BTClientManager;
import com.ali.ott.dongle.adapter.bluetooth.IBTClientManager;
import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;
import com.ali.ott.dongle.utils.SceenLockUtils;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothPairController extends BasePairController implements IBTClientManager.BTClientListener{
	private String targetApKey;
	private String targetSsid;
	private PowerManager.WakeLock clientWakeLock;
	private Handler mUIHandler = null;
	/**
	 * Holds the phone's current Wi-Fi SSID. It is null when the phone is not connected, and it is
	 * never set to a dongle's own network name.
	 */
	private String currentSSID = "";
	private List<IPairController.Device> deviceList = new ArrayList<IPairController.Device>();
	private IPairController.Device targetDevice;
	private BluetoothDevice currentConnectBTDevice = null;
	/**
	 * Follows ACL connect and disconnect broadcasts for any device. The pairing thread polls it.
	 */
	private boolean bluetoothConnected = false;
	private boolean wifiConnected = false;
	private boolean bluetoothDiscoverStarted = false;
	/**
	 * True while a pairing run is active. It stops onBTFinishDiscovery from restarting the scan
	 * while the thread talks to the dongle.
	 */
	private boolean startDoConnect = false;
	/**
	 * Holds the dongle's acknowledgement of the Wi-Fi command, as last reported by
	 * onBTDataPrepared. The send loop clears it before each attempt.
	 */
	private boolean receivedBtConnectCMD = false;

	/**
	 * Builds the client manager and wires this object as its listener, but the manager is not
	 * created until start().
	 */
	BluetoothPairController(Context context){
		super(context);
		this.context = context;
		mClientManager = new BTClientManager(context);
		mClientManager.setClientConnectListener(this);
	}
	
	@Override
	public void onBTPairRequest() {
	}

	@Override
	public void onBTFinishDiscovery() {
		// Each finished discovery starts another one, so scanning keeps going until a pairing run
		// sets startDoConnect.
		if (!startDoConnect) {
			startBluetoothDiscovery();
		}
	}

	@Override
	public void onBTFoundDivice(BluetoothDevice device) {
		if (device != null) {
			if (isDongleDevice(device.getName())) {
				IPairController.Device dev = new IPairController.Device(device.getName(), device);
				// A rediscovery reports the same devices again. This check keeps repeats out of
				// the list, as far as Device.equals treats them as equal.
				if (!deviceList.contains(dev)) {
					deviceList.add(dev);
					// The callback gets a read-only view of the live list, not a copy, so devices
					// added later also show up through it.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null)
								callback.onDeviceFound(
									Collections.unmodifiableList(deviceList));
						}
					});
				}
				BluetoothLog.w("fond new device:" + device.getName());
			}
		}
	}

	@Override
	public void onBTDataPrepared(String data, final boolean btConnectSuccess, final boolean wifiConnectSuccess) {
		// btConnectSuccess is polled by the send loop in the pairing thread. wifiConnectSuccess
		// ends that thread's wait of up to 30 seconds.
		receivedBtConnectCMD = btConnectSuccess;
		if (wifiConnectSuccess) {
			wifiConnected = true;
			startBluetoothDiscovery();
		}
	}

	@Override
	public void onBTConnectSuccess(boolean connected) {
	}

	private IPairController.Callback callback;
	private IBTClientManager mClientManager;
	private final Context context;
	private IPairController.State wifiState;
	
	/**
	 * Makes start() run once. It also lets dispose() skip teardown when start() never ran.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);

	@Override
	public void dispose() {
		// Without this guard, unregisterReceiver would be called on a receiver that was never
		// registered, and that call throws IllegalArgumentException.
		if (!started.get()) {
			return;
		}
		SceenLockUtils.releaseWakelock(clientWakeLock);
		currentConnectBTDevice = null;
		mClientManager.destroy();
		context.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public boolean isBlueToothEnable() {
		return mClientManager.isBlueToothEnable();
	}
	
	@Override
	public void start() {
		if (!started.compareAndSet(false, true)) {
			return;
		}
		mClientManager.create();
		BluetoothLog.v("start");
		// The Handler binds to the calling thread's Looper. Every later post, whether for a toast,
		// the device list, Wi-Fi state or a delayed scan, runs there.
		mUIHandler = new Handler();
		clientWakeLock = SceenLockUtils.addWakeLock(context);
		registCommunicationActions();
		notifyWiFiStateChange();// 手工通知一次wifi状态
	}

	@Override
	public void startScanDevice() {
		// Only the first call clears the list and starts discovery. After that,
		// onBTFinishDiscovery keeps the scan running.
		if (!bluetoothDiscoverStarted) {
			deviceList.clear();
			startBluetoothDiscovery();
			bluetoothDiscoverStarted = true;
		}
	}

	@Override
	public void stopScanDevice() {
		if (bluetoothDiscoverStarted) {
			mClientManager.stopScanDevice();
		}
	}

	@Override
	public void selectTargetDevice(final IPairController.Device device) {
		targetDevice = device;
	}

	@Override
	public boolean startPair() {
		// The selected device must be one that discovery found, and a target SSID must be set.
		// Otherwise nothing starts and false is returned.
		if (checkSelectedBluetoothIsRight() && (!TextUtils.isEmpty(targetApSsid))) {
			new BluetootAndWifiConnectThread().start();
			return true;
		}
		return false;
	}

	@Override
	public IPairController.State getWiFiState() {
		return wifiState;
	}

	@Override
	public void setCallback(final IPairController.Callback callback) {
		this.callback = callback;
	}

	/**
	 * Used for both Bluetooth device names and Wi-Fi SSIDs. It is a substring match on a string
	 * resource, and null gives false.
	 */
	private boolean isDongleDevice(final String name) {
		if (name != null) {
			return name.contains(context.getString(R.string.device_name_head));
		}
		return false;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			BluetoothLog.d("receive action:" + action);
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothLog.d(device.getName() + " ACTION_ACL_CONNECTED");
				bluetoothConnected = true;
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothLog.d(device.getName() + " ACTION_ACL_DISCONNECTED");
				bluetoothConnected = false;
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				notifyWiFiStateChange();
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// If the extra is missing, the value defaults to DISABLED. These branches only
				// log.
				int wifi = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (WifiManager.WIFI_STATE_DISABLED == wifi) {
					BluetoothLog.i("WIFI_STATE_DISABLED");
				} else if (WifiManager.WIFI_STATE_DISABLING == wifi) {
					BluetoothLog.i("WIFI_STATE_DISABLING");
				} else if (WifiManager.WIFI_STATE_ENABLED == wifi) {
					BluetoothLog.i("WIFI_STATE_ENABLED");
				}
			}
		}
	};
	
	private void registCommunicationActions() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(broadcastReceiver, filter);
	}

	private boolean checkSelectedBluetoothIsRight() {
		return (targetDevice != null && deviceList.contains(targetDevice));
	}
	
	private boolean connectBluetoothServer() {
		// Only a Device whose attachment is a BluetoothDevice can be connected. Devices built in
		// onBTFoundDivice always qualify.
		if (targetDevice != null && targetDevice.attachment instanceof BluetoothDevice) {
			currentConnectBTDevice = (BluetoothDevice)targetDevice.attachment;
			mClientManager.selectedDivice(currentConnectBTDevice);
			return true;
		}
		return false;
	}
	
	private void startBluetoothDiscovery() {
		// The scan starts 400 ms later on the UI handler, not directly on the calling thread.
		mUIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mClientManager.startScanDevice();
			}
		}, 400);
	}
	
	private void showToast(final String message) {
		mUIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void notifyWiFiStateChange() {
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				// Starts as disconnected. A connected phone gives connected with the SSID, and a
				// connecting phone gives connecting.
				IPairController.State newState = IPairController.State.disconnected();
				currentSSID = null;

				if (mClientManager.isWifiConnect()) {
					final String ssid = mClientManager.getSSID();
					// When the phone is on a dongle's own network, the update is dropped: neither
					// the callback nor wifiState changes.
					if (isDongleDevice(ssid)) {
						return;
					} else {
						currentSSID = ssid;
					}
					newState = IPairController.State.connected(ssid, -1);
				} else if (mClientManager.isWifiConnectedOrConnecting()) {
					newState = IPairController.State.connecting();
				}
				callback.onWifiStateChange(newState);
				wifiState = newState;
			}
		});	
	}
	
	private class BluetootAndWifiConnectThread extends Thread {
		int waitCount = 0;
		int retryIndex = 0;
		
		public BluetootAndWifiConnectThread() {
			BluetoothLog.v("BluetootAndWifiConnectThread start");
			// Cleared when the thread is built, so a success reported before this run cannot end
			// this run's wait early.
			wifiConnected = false;
		}
		
		@Override
		public void run() {
			// Pairing needs the phone's hotspot open or Wi-Fi connected. Otherwise it only shows a
			// toast and stops.
			if (mClientManager.isWifApOpen() || mClientManager.isWifiConnect()) {
				showToast("开始配网，请耐心等待");
			} else {
				showToast("请先连接WI-FI，或者打开个人热点");
				return;
			}
			startDoConnect = true;
			// 暂停扫描服务端
			mClientManager.stopScanDevice();
			try {
				sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			/* 连接BT服务端 */
			try {
				retryIndex = 0;
				// Up to three connect attempts, each followed by polling bluetoothConnected every
				// 300 ms.
				while (retryIndex < 3) {
					if (!connectBluetoothServer()) {
						BluetoothLog.v("send Bluetoot connect CMD fail, please check condition");
					}
					waitCount = 0;
					while (!bluetoothConnected) {
						sleep(300);
						waitCount++;
					}
					
					if (!bluetoothConnected) {
						retryIndex++;
					} else {
						BluetoothLog.v("Bluetoot connect success");
						break;
					}
				}
				
				if (!bluetoothConnected) {
					BluetoothLog.v("Bluetoot connect fail");
					if (callback != null) {
						callback.onPairResult("Bluetoot connect fail", false, false);
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			/* 发送WIFI配置信息 */
			try {
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			waitCount = 0;
			// The post-increment test allows two sends, at waitCount 0 and 1, stopping early once
			// an acknowledgement arrives.
			while (waitCount++ < 2) { // 最多发送2次
				BluetoothLog.v("start send WIFI connect CMD");
				// Cleared before each send so an acknowledgement from an earlier exchange is not
				// taken as a reply to this one.
				receivedBtConnectCMD = false;

				try {
					String localAddress = targetApSecret;
					// Sends the saved target network's SSID and secret.
					mClientManager.sendBtMessage(targetApSsid, localAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 检查是否发过去了
				retryIndex = 0;
				// Five polls of 100 ms each give the dongle about 0.5 seconds to acknowledge.
				while (retryIndex < 5 && !receivedBtConnectCMD) { // 等待最多约0.5秒
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					retryIndex++;
				}

				if (receivedBtConnectCMD) {
					break;
				}
			}

			// 等待端子连wifi的结果
			retryIndex = 0;
			// 150 polls of 200 ms each give the dongle up to 30 seconds to report that it joined
			// Wi-Fi.
			while (!wifiConnected && retryIndex < 150) {
				try {
					sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				retryIndex++;
			}
			
			try {
				if (wifiConnected) {
					showToast("端子联网成功");
				} else {
					showToast("端子联网超时，请重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			startDoConnect = false;
			if (callback != null) {
				// The message is empty. The two flags carry the result: whether the command was
				// acknowledged, and whether the dongle got online.
				callback.onPairResult("", receivedBtConnectCMD, wifiConnected);
			} 
		}
	}
}
