/*
 * Base for pairing-state fragments. They reach the pair controller and the Wi-Fi-disconnect view
 * through the IPairStateManager of the DonglePairFragment page. onEnter runs after
 * onActivityCreated and onExit after onDestroy, and subclasses override these and the
 * IPairController.Callback methods, which are empty here except for Wi-Fi changes. Whether the
 * disconnect view shows depends on needShowWifiDisconnectView and the controller's current Wi-Fi
 * state.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;

import java.util.List;

public abstract class DonglePairBaseStateFragment extends DongleBaseFragment
        implements IPairController.Callback {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onEnter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onExit();
    }

    protected void onEnter() {
        // The view is shown only when the subclass wants it, the state is known and it is not
        // CONNECTED; a null state hides it.
        if (needShowWifiDisconnectView()
                && controller().getWiFiState() != null
                && controller().getWiFiState().state != IPairController.State.CONNECTED) {
            showWifiDisconnectView(true);
        } else {
            showWifiDisconnectView(false);
        }
    }

    /**
     * 是否需要显示wifi未连接的页面, 默认需要, 子类如果不需要则需要主动设置
     */
    protected boolean needShowWifiDisconnectView() {
        return true;
    }

    protected void onExit() {
    }

    @Override
    public void onDeviceFound(List<IPairController.Device> devices) {
    }

    @Override
    public void onWifiStateChange(IPairController.State wiFiState) {
        if (needShowWifiDisconnectView()) {
            // 拿到wifi状态之后, 如果wifi状态断开了则展示
            boolean show = wiFiState != null && wiFiState.state != IPairController.State.CONNECTED;
            showWifiDisconnectView(show);

        } else {
            showWifiDisconnectView(false);
        }
    }

    @Override
    public void onPairResult(String deviceName, boolean result, boolean hotelMode) {
    }

    protected IPairController controller() {

        IPairStateManager pairStateManager = (IPairStateManager) page(DonglePairFragment.class);
        return pairStateManager.getController();
    }

    public boolean isHotelMode() {

        if (getArguments() != null) {
            return getArguments().getBoolean("hotelMode", false);
        }

        return false;
    }

    protected void showWifiDisconnectView(boolean show) {
        // Without a parent fragment the call does nothing, so the state manager is never looked up
        // in that case.
        if (getParentFragment() != null) {
            IPairStateManager pairStateManager = (IPairStateManager) page(DonglePairFragment.class);
            pairStateManager.showWifiDisconnectView(show);
        }
    }

    /**
     * Lets subclasses skip view or state work when an asynchronous callback arrives after the
     * fragment was detached or during removal.
     */
    protected final boolean isActive() {
        return isAdded() && !isRemoving();
    }
}
