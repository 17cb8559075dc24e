/*
 * Runs the Bluetooth LE network-setup step for a dongle. On activity creation it reads the target
 * Wi-Fi ssid, password, security type and hotel flag from the arguments and hands them to a
 * controller built by PairControllerFactory. It then posts a 20-second timeout and asks the
 * controller to start. The controller reports back through onConfigSucceed or onConfigFail, which
 * record the outcome in result and call gotoResultPage. onResume also calls gotoResultPage, so an
 * outcome that arrived while the fragment was inactive is shown once it resumes. onDestroy
 * releases the controller and removes the pending timeout.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.PairControllerFactory;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;

/**
 * 用来设置盒子联网的fragment
 * 包括联网成功, 失败的页面展示
 */
public class DongleBLEPairFragment extends BaseDonglePairingFragment implements
        IBLEPairController.CallBack {
    static final String TAG = "DongleBLEPairFragment";

    /**
     * Created in onActivityCreated and null before then, which is why onDestroy checks it before
     * calling destroy.
     */
    private IBLEPairController blePairController;

    // 配网结果默认为 -1, -1: 未出结果, 2: 配网失败, 3:配网成功
    private int result = -1;
    /**
     * Set once the succeed or fail view is shown, so gotoResultPage does not show it twice;
     * onResume resets it so the recorded outcome is shown again.
     */
    private boolean showResult = false;
    /**
     * Bound to the main looper so the timeout runnable runs on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable = new Runnable
            () {
        @Override
        public void run() {
            // Any recorded outcome, success or failure, moves result away from -1 and suppresses
            // the timeout page and its event.
            if (result == -1) {
                // 如果超时结果还未出来, 则进入超时页面
                showTimeoutView();
                DongleUT.commitPairEV("dongle_pair_bt_timeout", isHotelMode());
            }
        }
    };

    @Override
    public View getFailOptionsView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pair_fail_ble_layout, null);
    }

    @Override
    public View getSucceedOptionsView(LayoutInflater inflater) {
        // Hotel mode uses its own succeed layout; the button text set in onConfigSucceed relies on
        // btn_goto_wifi being present.
        if (isHotelMode()) {
            return inflater.inflate(R.layout.pair_succeed_ble_hotel_layout, null);
        } else {
            return inflater.inflate(R.layout.pair_succeed_ble_layout, null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        blePairController = PairControllerFactory.createBLEPairController(getActivity());
        blePairController.setCallBack(this);

        String targetSsid = null;
        String targetPassword = null;
        // Defaults used when no arguments are given: security -1 and hotel mode off.
        int encryption = -1;
        boolean isHotelMode = false;
        if (getArguments() != null) {
            targetSsid = getArguments().getString("ssid");
            targetPassword = getArguments().getString("secret");
            encryption = getArguments().getInt("security", -1);
            isHotelMode = getArguments().getBoolean("hotelMode", false);
        }
        // A missing or empty ssid finishes the activity before the timeout is posted or the
        // controller is started, so neither runs.
        if (TextUtils.isEmpty(targetSsid)) {
            Log.e(TAG, "targetSsid is null");
            getActivity().finish();
            return;
        }
        blePairController.saveTargetNetworkConfiguration(targetSsid, targetPassword, encryption, isHotelMode);
        // Posted before the start call so the 20 * 1000 = 20000 ms window covers the whole
        // attempt.
        uiHandler.postDelayed(timeoutRunnable, 20 * 1000);
        blePairController.startConfigNetWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        showResult = false;
        gotoResultPage();
    }

    @Override
    public void onConfigSucceed(String wifiSsid) {
        result = RESULT_SUCCEED;

        // 修改跳转Wifi设置的按钮文案，需要动态添加后缀为盒子连接的WiFi名
        if (isHotelMode() && getArguments() != null && isActive() && !TextUtils.isEmpty(wifiSsid)) {
            String hotelWifiName = StringUtil.getHotelModeWifiName(wifiSsid);
            TextView wifiBtn = (TextView) view().findViewById(R.id.btn_goto_wifi);
            if (wifiBtn != null) {
                wifiBtn.setText(String.format(getResources().getString(R.string
                        .dongle_add_device_succeed_wifi_btn_text_args), hotelWifiName));
            }
        }

        // If the fragment is not active now, nothing is shown and onResume shows the result later.
        gotoResultPage();
    }

    @Override
    public void onConfigFail(Exception e) {
        result = RESULT_FAIL;
        gotoResultPage();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the restart button is logged here; the event depends on the current page, and any
        // other page logs nothing.
        if (view.getId() == R.id.restart) {
            String eventId = null;
            if (currentPage == PAGE_TIMEOUT) {
                // 超时重试页面点击了重新配网按钮
                eventId = "dongle_pair_bt_timeout_reinput";
            } else if (currentPage == PAGE_FAIL) {
                // 配网失败页面点击了重新配网按钮
                eventId = "dongle_pair_bt_fail_reinput";
            }

            if (eventId != null) {
                DongleUT.commitPairEV(eventId, isHotelMode());
            }
        }
    }

    @Override
    public boolean backToWifiInputPage() {
        // After success, back does not return to the Wi-Fi input page; while pending, failed or
        // timed out, it does.
        return result != RESULT_SUCCEED;
    }

    /**
     * Does nothing while result is still -1, so showResult stays false and a later callback or
     * resume can still show the outcome.
     */
    protected void gotoResultPage() {
        if (isActive() && !showResult) {
            if (result == RESULT_SUCCEED) {
                showSucceedView();
                showResult = true;
            } else if (result == RESULT_FAIL) {
                showFailView();
                showResult = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blePairController != null) {
            blePairController.destroy();
        }
        // remove 掉 runnable 防止引用 fragment 导致的内存泄漏
        uiHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected boolean needShowWifiDisconnectView() {
        return false;
    }
}
