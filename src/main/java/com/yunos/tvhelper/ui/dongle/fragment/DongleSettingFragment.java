/*
 * Dongle settings page: Wi-Fi reconnect, screen scale up and down, resolution, about, reboot and
 * factory reset. onActivityCreated gets the setting service, registers for system-info callbacks
 * and starts a WifiStateManager whose callback keeps the connected SSID label current. onResume
 * asks for system info, and the reply is cached for the about page, which needs it before it will
 * open. Reconnect, reboot and reset each first show a confirmation popup that only its buttons can
 * close, and only the positive button calls the service. onDestroy stops the Wi-Fi watcher and
 * unregisters the callback.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleAboutActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleResolutionSelectActivity;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsApiBu;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;
import com.yunos.tvhelper.ui.dongle.utils.WifiStateManager;

import org.json.JSONObject;

public class DongleSettingFragment extends PageFragment implements View.OnClickListener
        , WifiStateManager.WifiStateListener, RcsPublic.SystemInfoCallback {

    static final String TAG = "DongleSettingFragment";

    private String tag() {
        return LogEx.tag(this);
    }

    public static DongleSettingFragment create() {
        return new DongleSettingFragment();
    }

    /**
     * Made in onActivityCreated and stopped in onDestroy; its callback drives the SSID label.
     */
    private WifiStateManager wifiStateManager;
    private TextView currentSsidTV;
    /**
     * From RcsApiBu in onActivityCreated. The click handlers and dialog callbacks call it without
     * a null check, so they depend on that having run.
     */
    private RcsPublic.ISetting settingBiz;
    /**
     * Cached from the latest non-null reply; null until the first one arrives, so the about entry
     * does nothing before that.
     */
    private RcsPublic.ISystemInfo systemInfo;

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_dongle_setting, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_setting_title));

        view().findViewById(R.id.switch_wifi).setOnClickListener(this);
        view().findViewById(R.id.tv_scale_up).setOnClickListener(this);
        view().findViewById(R.id.tv_scale_down).setOnClickListener(this);
        view().findViewById(R.id.tv_resolution).setOnClickListener(this);
        view().findViewById(R.id.about_dongle).setOnClickListener(this);
        view().findViewById(R.id.reboot_dongle).setOnClickListener(this);
        view().findViewById(R.id.reset_dongle).setOnClickListener(this);
        currentSsidTV = (TextView) view().findViewById(R.id.current_connected_wifi_ssid);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingBiz = RcsApiBu.api().setting();
        settingBiz.registerSystemInfoCallback(this);

        wifiStateManager = new WifiStateManager(getActivity());
        wifiStateManager.setWifiStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A false return means the info request could not be made, so the user gets the disconnect
        // toast.
        if(settingBiz == null || !settingBiz.getSysInfo()){
            Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetSystemInfo(RcsPublic.ISystemInfo systemInfo) {
        if (systemInfo != null) {
            this.systemInfo = systemInfo;
        }
    }

    @Override
    public void onWifiStateChange(boolean isConnected, WifiInfo wifiInfo) {
        Log.i(TAG, "onWifiStateChange - connected:" + isConnected + " - " + wifiInfo);
        // A disconnect event leaves the label showing the last SSID. A connect event with no
        // WifiInfo sets it to empty text.
        if (isConnected) {
            currentSsidTV.setText("" + (wifiInfo == null ? "" : WifiStateManager.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo))));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_wifi) {
            // Built and shown again on every tap. setCloseOnTouchOutside(false) makes the buttons
            // the only way to close it.
            final DongleAppDlg resetDlg = new DongleAppDlg();
            resetDlg.setCaller(this.activity());
            resetDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            resetDlg.dlgView()
                    .hideTitle()
                    .setMsg(getString(R.string.dongle_reconnect_tips))
                    .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {

                        @Override
                        public void onDlgBtnClicked(DlgBtnsView self, DlgDef.DlgBtnId id, Object tag) {
                            if (id == DlgDef.DlgBtnId.POSITIVE) {
                                // Only a successful reconnect request leads back to the dongle
                                // entry screen; a failed one shows the disconnect toast and stays
                                // here.
                                if(settingBiz.reconnect()){
                                    UiApiBu.dongle().openDongleEntry(getActivity());
                                }else{
                                    Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Runs for any button, so cancel just closes the dialog.
                            resetDlg.dismissIf();
                        }
                    })
                    .doInflate();
            resetDlg.showAsPopup();
        } else if (id == R.id.tv_scale_up) {
            // Scales the TV picture one step: +1 for up, -1 for down.
            settingBiz.adjustSize(1);
        } else if (id == R.id.tv_scale_down) {
            settingBiz.adjustSize(-1);
        } else if (id == R.id.tv_resolution) {
            DongleResolutionSelectActivity.open(getActivity());
        } else if (id == R.id.about_dongle) {
            if (systemInfo != null) {
                Intent intent = new Intent(getActivity(), DongleAboutActivity.class);
                // Bundles identifiers from the cached info into one JSON string for the about
                // screen.
                JSONObject sysInfo = new JSONObject();
                try {
                    sysInfo.put("sn", systemInfo.getSN());
                    sysInfo.put("uuid", systemInfo.getUUID());
                    sysInfo.put("ip", systemInfo.getIP());
                    sysInfo.put("mac", systemInfo.getMac());
                    sysInfo.put("firmware", systemInfo.getFirmwareVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Passed as a string extra under the key systemInfo, so the receiving screen must
                // read it with that key and parse it as JSON.
                intent.putExtra("systemInfo", sysInfo.toString());
                startActivity(intent);
            }
        } else if (id == R.id.reboot_dongle) {
            final DongleAppDlg rebootDlg = new DongleAppDlg();
            rebootDlg.setCaller(this.activity());
            rebootDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            rebootDlg.dlgView()
                    .hideTitle()
                    .setMsg(getString(R.string.dongle_tip_reboot))
                    .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {

                        @Override
                        public void onDlgBtnClicked(DlgBtnsView self, DlgDef.DlgBtnId id, Object tag) {
                            // Reboot is sent only on the positive button, and there is no success
                            // check or follow-up.
                            if (id == DlgDef.DlgBtnId.POSITIVE) {
                                settingBiz.reboot();
                            }
                            rebootDlg.dismissIf();
                        }
                    })
                    .doInflate();
            rebootDlg.showAsPopup();
        } else if (id == R.id.reset_dongle) {
            final DongleAppDlg resetDlg = new DongleAppDlg();
            resetDlg.setCaller(this.activity());
            resetDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            resetDlg.dlgView()
                    .hideTitle()
                    .setMsg(getString(R.string.dongle_tip_factory_reset))
                    .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {

                        @Override
                        public void onDlgBtnClicked(DlgBtnsView self, DlgDef.DlgBtnId id, Object tag) {
                            if (id == DlgDef.DlgBtnId.POSITIVE) {
                                // Factory reset, like reboot, is sent only on confirm, and its
                                // result is not checked.
                                settingBiz.factoryReset();
                            }

                            resetDlg.dismissIf();
                        }
                    })
                    .doInflate();
            resetDlg.showAsPopup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both checks cover onActivityCreated never having run, which leaves these fields null.
        if (wifiStateManager != null) {
            wifiStateManager.destroy();
        }
        if(settingBiz != null){
            settingBiz.unregisterSystemInfoCallback(this);
        }
    }

}
