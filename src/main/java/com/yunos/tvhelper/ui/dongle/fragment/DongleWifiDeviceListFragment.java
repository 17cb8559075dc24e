/*
 * Lists the dongles found by a Wi-Fi scan and starts pairing with one, either when the user taps
 * its row or on resume when a dongle's deviceId equals the SSID the phone is connected to. onEnter
 * starts the scan and shows the progress bar, each onDeviceFound rebuilds the rows, and onExit
 * stops the scan. onActivityCreated reads the current SSID and hands the target network arguments
 * to the controller, and onWifiStateChange keeps that SSID current. startPair selects the dongle,
 * stops scanning, starts pairing and moves to the wifi_pair state.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;
import com.yunos.tvhelper.ui.dongle.utils.WifiStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DongleWifiDeviceListFragment extends DonglePairBaseStateFragment implements
        AdapterView.OnItemClickListener {

    private static final String KEY_SSID = "SSID";
    private static final String TAG = "DongleWifiListFragment";

    /**
     * Kept parallel to adapterData: entry i of each list describes the same device, so a list row
     * position can index this list directly.
     */
    List<IPairController.Device> dongleList = new ArrayList<>();
    private ListView deviceListView;
    /**
     * Backing data of the SimpleAdapter; each row is a one-entry map from KEY_SSID to the device
     * id, shown in dongle_device_name.
     */
    private ArrayList<Map<String, ?>> adapterData = new ArrayList<>();
    private ProgressBar progressBar;
    private String currentSSID;
    /**
     * Set on the first device ever reported, so the discover event is logged at most once per
     * fragment instance.
     */
    private boolean discoverDevice;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) getView().findViewById(R.id.dongle_scan_progress);
        progressBar.setIndeterminate(true);
        deviceListView = (ListView) getView().findViewById(R.id.dongle_wifi_device_list);
        deviceListView.setOnItemClickListener(this);
        // The adapter holds a reference to adapterData, so later changes to that list show up
        // after notifyDataSetChanged.
        deviceListView.setAdapter(new SimpleAdapter(this.getContext(), adapterData, R.layout.dongle_device_list_item, new String[]{KEY_SSID}, new int[]{R.id.dongle_device_name}));
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        startScanDeviceAround();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // currentSSID is only set when Wi-Fi is on and connection info exists; otherwise it stays
        // null and the auto-pair check in onResume does nothing.
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if ((wm != null) && wm.isWifiEnabled()) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                currentSSID = WifiStateManager.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(info));
            }
        }

        if (getArguments() != null) {
            // Absent arguments fall back to empty ssid and secret, security -1 and hotelMode false
            // before being saved on the controller.
            String ssid = getArguments().getString("ssid", "");
            String pw = getArguments().getString("secret", "");
            int security = getArguments().getInt("security", -1);
            boolean hotelMode = getArguments().getBoolean("hotelMode");
            controller().saveTargetNetworkConfiguration(ssid, pw, security, hotelMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the main looper so the check runs after the current resume callbacks finish;
        // for example, if the phone is connected to a network whose formalized SSID equals a
        // listed deviceId, that first matching dongle is paired.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "currentSSID:" + currentSSID);
                if (!TextUtils.isEmpty(currentSSID) && !dongleList.isEmpty()) {
                    for (IPairController.Device dongle : dongleList) {
                        if (dongle.deviceId.equals(currentSSID)) {
                            startPair(dongle);
                            break;
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onExit() {
        super.onExit();
        // The controller may be absent at exit, so the stop call is guarded.
        if (controller() != null) {
            controller().stopScanDevice();
        }
    }

    @Override
    public void onDeviceFound(List<IPairController.Device> deviceList) {
        super.onDeviceFound(deviceList);

        // Results that arrive while the fragment is not active are dropped, leaving the progress
        // bar and rows untouched.
        if (!this.isActive()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // Each call replaces the whole list rather than appending; an empty result hides the
        // progress bar and empties the list.
        adapterData.clear();
        dongleList.clear();
        for (IPairController.Device device : deviceList) {
            adapterData.add(Collections.<String, String>singletonMap(KEY_SSID, device.deviceId));
            dongleList.add(device);
            if (!discoverDevice) {
                discoverDevice = true;
                DongleUT.commitPairEV("dongle_pair_wifi_discover", isHotelMode());
            }
        }
        ((BaseAdapter) deviceListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onWifiStateChange(IPairController.State wifiState) {
        super.onWifiStateChange(wifiState);

        // Any state other than CONNECTED clears the SSID, which disables auto-pairing until a
        // connection is reported again.
        if (wifiState.state == IPairController.State.CONNECTED) {
            currentSSID = wifiState.ssid;
        } else {
            currentSSID = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position with no matching dongle entry.
        if (position < dongleList.size()) {
            IPairController.Device dongle = dongleList.get(position);
            if (dongle != null) {
                startPair(dongle);
            }
        }
    }

    /**
     * Selects the device before starting pairing and stops the scan first so no further results
     * rebuild the list during the move.
     */
    private void startPair(IPairController.Device dongle) {
        controller().selectTargetDevice(dongle);
        controller().stopScanDevice();
        controller().startPair();

        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            // The next state receives every original argument (ssid, secret, security, hotelMode)
            // plus the chosen dongle id under "dongle".
            bundle.putAll(getArguments());
        }
        bundle.putString("dongle", dongle.deviceId);
        moveToState(IPairStateManager.State.wifi_pair, bundle, IPairStateManager.Action.add());
        DongleUT.commitPairEV("dongle_pair_wifi_start", isHotelMode());
    }

    void startScanDeviceAround() {
        progressBar.setVisibility(View.VISIBLE);
        controller().startScanDevice();
    }
}
