/*
 * Base for dongle fragments that navigate through the IPairStateManager of the DonglePairFragment
 * page and choose which pairing state opens next.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;

public class DongleBaseFragment extends BaseFragment {

    /**
     * 跳转配网界面的封装方法
     * @param action 放置位置: 替换, 添加
     */
    protected void moveToState(IPairStateManager.State state
            , Bundle extras, IPairStateManager.Action action) {
        // The page found for DonglePairFragment is cast to IPairStateManager, so it must implement
        // that interface.
        IPairStateManager pairStateManager = (IPairStateManager) page(DonglePairFragment.class);
        pairStateManager.moveToState(state, extras, action);
    }

    /**
     * 跳转至配网界面
     */
    protected void gotoPairPage(Bundle extras, IPairStateManager.Action action) {
        // Null extras count as false, so compatible mode is forced only by an explicit
        // gotoCompactMode true.
        boolean isCompatibleMode = extras != null && extras.getBoolean("gotoCompactMode", false);
        // For example, BLE supported, Bluetooth off and no flag goes to bluetooth_setting; with no
        // BLE support, compatible_mode is chosen whatever the Bluetooth state.
        if (BtUtils.isSupportBLE(getActivity())
                && !isCompatibleMode) {
            if (BtUtils.isBtOpen()) {
                moveToState(IPairStateManager.State.ble_pair, extras, action);
            } else {
                moveToState(IPairStateManager.State.bluetooth_setting, extras, action);
            }
        } else {
            moveToState(IPairStateManager.State.compatible_mode, extras, action);
        }
    }
}
