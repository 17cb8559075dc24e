/*
 * Collects the ssid and password of the phone's own hotspot and passes them on to pairing. When
 * start_connect is pressed, it checks that the Wi-Fi access point is enabled and that the ssid is
 * not empty, showing a toast and stopping if either check fails. It then builds a bundle with
 * ssid, secret and ap set to true and calls gotoPairPage, which replaces the layout with the BLE,
 * Bluetooth-setting or compatible-mode state. The eye icon switches the password field between
 * hidden and visible text.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ali.ott.dongle.wifi.wifiOperation;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;

public class DonglePairAPSettingFragment extends DongleBaseFragment implements View.OnClickListener {
    private EditText apKeyEdt;
    private EditText apSsidEdt;
    /**
     * Created on the first start_connect click and reused on later clicks.
     */
    private wifiOperation wifiOperation;
    private ImageView pwShowMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_ap_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apKeyEdt = (EditText) getView().findViewById(R.id.apSecretEdt);
        apSsidEdt = (EditText) getView().findViewById(R.id.apSsidEdt);
        // Puts the cursor in the ssid field first, since an empty ssid blocks the next step.
        apSsidEdt.requestFocus();
        getView().findViewById(R.id.start_connect).setOnClickListener(this);
        pwShowMode = (ImageView) getView().findViewById(R.id.password_show_mode);
        pwShowMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.start_connect) {
            if (wifiOperation == null) {
                Context context = getActivity();
                // Takes the Wi-Fi service from the application context rather than the activity.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context
                        .WIFI_SERVICE);
                this.wifiOperation = new wifiOperation(context, wifiManager);
            }
            if (null == wifiOperation || !wifiOperation.isWifiApEnabled()) {
                apUnavailable();
                return;
            }
            // Only the ssid is required; an empty password is passed on as an empty string.
            String ssid = apSsidEdt.getText().toString();
            if (TextUtils.isEmpty(ssid)) {
                apSsidUnavailable();
                return;
            }
            String secretKey = apKeyEdt.getText().toString();

            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            bundle.putString("secret", secretKey);
            // Marks that the network is the phone's hotspot, for the pairing states that read this
            // bundle.
            bundle.putBoolean("ap", true);
            // No gotoCompactMode flag is set, so gotoPairPage picks compatible mode only when BLE
            // is unsupported.
            gotoPairPage(bundle, IPairStateManager.Action.replaceLayout());
        } else if (viewId == R.id.password_show_mode) {
            // The selection is saved before the input type changes and restored afterwards, so the
            // caret and any selection stay where the user left them.
            int index1 = apKeyEdt.getSelectionStart();
            int index2 = apKeyEdt.getSelectionEnd();
            // Only the exact text-plus-password combination counts as hidden; any other input type
            // falls through and is set back to hidden.
            if (apKeyEdt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                apKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_show);
            } else {
                apKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_hide);
            }
            apKeyEdt.setSelection(index1, index2);
            apKeyEdt.requestFocus();
        }
    }

    private void apUnavailable() {
        Toast.makeText(getActivity(), R.string.dongle_add_device_connect_ap_closed_tips, Toast
                .LENGTH_SHORT).show();
    }

    private void apSsidUnavailable() {
        Toast.makeText(getActivity(), R.string.dongle_add_device_connect_ap_ssid_null_tips, Toast
                .LENGTH_SHORT).show();
    }
}
