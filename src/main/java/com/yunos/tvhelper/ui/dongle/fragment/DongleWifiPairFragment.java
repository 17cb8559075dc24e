/*
 * Shows the progress and outcome of a Wi-Fi dongle pairing and logs an event for each outcome.
 * result starts at -1; onPairResult sets it to RESULT_SUCCEED or RESULT_FAIL, and gotoResultPage
 * shows the matching view only while the fragment is active. onResume calls gotoResultPage again,
 * so a result that arrived while inactive is shown on return. A timer started in onActivityCreated
 * shows the timeout view only if no result has arrived by then, and onDestroy removes it.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;

public class DongleWifiPairFragment extends BaseDonglePairingFragment {

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Does nothing once any result has been recorded, so a late timer never covers a success or
     * failure view.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (result == -1) {
                showTimeoutView();
                DongleUT.commitPairEV("dongle_pair_wifi_timeout", isHotelMode());
            }
        }
    };
    /**
     * -1 means no pairing result has been received yet.
     */
    private int result = -1;

    @Override
    public View getFailOptionsView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.pair_fail_wifi_layout, null);
    }

    @Override
    public View getSucceedOptionsView(LayoutInflater layoutInflater) {
        if (isHotelMode()) {
            return layoutInflater.inflate(R.layout.pair_succeed_wifi_hotel_layout, null);
        }
        return layoutInflater.inflate(R.layout.pair_succeed_wifi_layout, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.restart) {
            String event = null;
            // Only a restart tapped from the timeout page logs the reinput event; restarts from
            // other pages log nothing here.
            if (currentPage == PAGE_TIMEOUT) {
                event = "dongle_pair_wifi_reinput";
            }

            if (event != null) {
                DongleUT.commitPairEV(event, isHotelMode());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 20 * 1000 ms gives the pairing 20 seconds before the timeout view can appear.
        uiHandler.postDelayed(timeoutRunnable, 20 * 1000);
    }

    @Override
    public void onPairResult(String dongle, boolean succeed, boolean needUpdate) {
        super.onPairResult(dongle, succeed, needUpdate);
        // 3: succeed, 2: fail
        result = succeed ? RESULT_SUCCEED : RESULT_FAIL;
        gotoResultPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        gotoResultPage();
    }

    protected void gotoResultPage() {
        // When inactive nothing is shown, but result is kept so onResume can show it later.
        if (isActive()) {
            if (result == RESULT_SUCCEED) {
                showSucceedView();
                DongleUT.commitPairEV("dongle_pair_wifi_succeed", isHotelMode());
            } else if (result == RESULT_FAIL) {
                showFailView();
                DongleUT.commitPairEV("dongle_pair_wifi_fail", isHotelMode());
            }
        }
    }

    @Override
    protected void showSucceedView() {
        super.showSucceedView();

        // In hotel mode the button text is built from the "dongle" argument, the device id added
        // by the device list's startPair; an empty id leaves the layout's own text.
        if (isHotelMode() && (getArguments() != null) && isActive()) {
            String dongle = getArguments().getString("dongle", "");
            String dongleWifiName = StringUtil.getHotelModeWifiName(dongle);
            TextView gotoWifi = (TextView) view().findViewById(R.id.btn_goto_wifi);
            if ((gotoWifi != null) && !TextUtils.isEmpty(dongle)) {
                gotoWifi.setText(String.format(getResources().getString(R.string.dongle_add_device_succeed_wifi_btn_text_args),
                                               dongleWifiName));
            }
        }
    }

    @Override
    public boolean backToWifiInputPage() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending timer stops it from touching views after the fragment is destroyed.
        uiHandler.removeCallbacks(timeoutRunnable);
    }
}
