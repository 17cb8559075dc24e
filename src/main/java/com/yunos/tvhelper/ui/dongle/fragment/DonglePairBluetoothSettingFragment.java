/*
 * Shown while Bluetooth is off during pairing. The open_bluetooth button launches the system
 * enable request. The page then watches for the adapter turning on through a broadcast receiver,
 * registered in onActivityCreated and removed in onDestroy, and also checks in onResume and after
 * the request returns. Once the adapter is enabled, checkForNext moves to ble_pair with a copy of
 * the arguments if an ssid was given, or back to wifi_setting otherwise. The compatible_mode
 * button bypasses Bluetooth.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPageNavigator;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;

/**
 * 未打开蓝牙
 */
public class DonglePairBluetoothSettingFragment extends DongleBaseFragment implements View
        .OnClickListener, IPageNavigator {
    /**
     * Request code sent with the enable-Bluetooth intent and matched in onActivityResult.
     */
    static final int REQUEST_ENABLE_BT = 8;
    /**
     * Looked up in checkForNext on first use and cached after that.
     */
    private BluetoothAdapter bluetoothAdapter;
    private String ssid;
    private String secret;
    private BroadcastReceiver mBTStatusReceive;
    private View subTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_bluetooth_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.open_bluetooth).setOnClickListener(this);
        getView().findViewById(R.id.compatible_mode).setOnClickListener(this);
        subTitle = getView().findViewById(R.id.sub_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, ssid stays null, so checkForNext returns to wifi_setting instead
            // of starting BLE pairing.
            ssid = arguments.getString("ssid");
            secret = arguments.getString("secret");
        }

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra reads as 0; only STATE_ON moves the flow on, and other
                    // transitions such as turning on or off are ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON) {
                        checkForNext();
                    }
                }
            }
        };
        getActivity().registerReceiver(mBTStatusReceive, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers Bluetooth being switched on elsewhere while this page was paused.
        checkForNext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBTStatusReceive != null) {
            getActivity().unregisterReceiver(mBTStatusReceive);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从开启蓝牙的请求返回后, 重新显示提示
        if (requestCode == REQUEST_ENABLE_BT) {
            checkForNext();
            // Brings back the subtitle hidden when the enable request was launched.
            if (subTitle != null) {
                subTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkForNext() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = DongleBlePairManager.getDefaultAdapter(getActivity());
        }

        // With no adapter, or with Bluetooth still off, nothing happens and the page stays put.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (!TextUtils.isEmpty(ssid)) {
                Bundle bundle = new Bundle();
                // Copies all arguments so the BLE step gets the ssid, secret and any other extras
                // such as hotelMode.
                bundle.putAll(getArguments());
                moveToState(IPairStateManager.State.ble_pair, bundle, IPairStateManager.Action.replaceLayout());
            } else {
                // 回退到配网页面
                moveToState(IPairStateManager.State.wifi_setting, null, IPairStateManager.Action.replaceLayout());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.open_bluetooth) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            if (subTitle != null) {
                subTitle.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.compatible_mode) {
            // Without an ssid, the user must enter a network first, so the flow goes to
            // wifi_setting instead of straight to compatible mode.
            if (TextUtils.isEmpty(ssid)) {
                // 跳转配网页面, 并标记进入兼容模式
                Bundle arguments = new Bundle();
                // The same flag gotoPairPage reads to force compatible mode.
                arguments.putBoolean("gotoCompactMode", true);
                moveToState(IPairStateManager.State.wifi_setting, arguments, IPairStateManager.Action.replaceLayout());
            } else {
                moveToState(IPairStateManager.State.compatible_mode, getArguments(), IPairStateManager.Action.replaceLayout());
            }
        }
    }

    @Override
    public boolean backToWifiInputPage() {
        // Back from this page does not return to the Wi-Fi input page.
        return false;
    }
}
