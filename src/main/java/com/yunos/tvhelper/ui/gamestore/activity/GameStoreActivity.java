/*
 * Opens the game center screen by installing a GameStoreFragment. When no IDC connection is
 * established, or the established device info is null or of LAN type, the fragment also gets
 * requestNowbar(null); otherwise it is installed exactly as create() returns it.
 */
package com.yunos.tvhelper.ui.gamestore.activity;

import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.gamestore.fragment.GameStoreFragment;

/**
 * 游戏中心界面
 */
public class GameStoreActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no established connection there is no device info to check, so this branch returns
        // early with the same now-bar setup as the LAN case.
        if (!IdcApiBu.api().idcComm().isEstablished()){
            installFragment(GameStoreFragment.create().requestNowbar(null));
            return;
        }

        final IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        // A null device info is handled the same way as a LAN device, so only a known non-LAN
        // device gets the fragment without requestNowbar.
        if (null == devInfo || devInfo.mDevType == IdcPublic.IdcDevType.LAN){
            installFragment(GameStoreFragment.create().requestNowbar(null));
        } else{
            installFragment(GameStoreFragment.create());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
