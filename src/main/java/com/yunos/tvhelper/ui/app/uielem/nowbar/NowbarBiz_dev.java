/*
 * Shows the nowbar's device strip: an icon and two text lines that describe the network type and
 * the established IDC device, plus a click that opens either the device picker or Wi-Fi settings.
 * While the fragment view exists, both a connectivity listener and an IDC comm listener are
 * registered. Every event from either one goes through
 * mConnectivityListener.onConnectivityChanged, which rebuilds the icon and both texts from current
 * state. updatePercent slides the strip sideways.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarBiz_dev extends NowbarBizBase {

    // for log
    private String tag() {
        return LogEx.tag(NowbarBiz_dev.this);
    }

    // ui
    private ImageView mImgView;
    /**
     * The first line shows the device name or a prompt, and the second shows the network detail;
     * only the connectivity listener writes them.
     */
    private TextView mTextView1;
    private TextView mTextView2;

    // create
    public NowbarBiz_dev(Context context) {
        super(context);
        constructor();
    }

    public NowbarBiz_dev(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBiz_dev(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    // override, ui
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These views must exist in the inflated layout, because the connectivity listener
        // dereferences them without null checks.
        mImgView = (ImageView) findViewById(R.id.nowbar_dev_img);
        mTextView1 = (TextView) findViewById(R.id.nowbar_dev_text_1);
        mTextView2 = (TextView) findViewById(R.id.nowbar_dev_text_2);
        // The whole strip is the click target, which is why the listener compares the clicked view
        // with this.
        setOnClickListener(mClickListener);
    }

    // override, fragment
    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // Renders the no-network texts at once, so the views hold text before any real
        // connectivity callback.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);

        // IDC connect, disconnect and name-change events also re-render through the connectivity
        // listener.
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    // override, fragment
    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // Mirrors the two registrations above, so no callback touches the views after the fragment
        // view is gone.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    // override, fragment
    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    // override, fragment
    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    // override, fragment
    @Override
    public void onFragmentSaveStateToActivity(BaseFragment fragment,
                                              @NonNull Bundle outState) {
    }

    // override NowbarBizBase
    @Override
    public void updatePercent(float percent) {
        // Shifts left by width times percent; for example, width 720 and percent 0.5 give
        // translationX -360, and percent 1 moves the strip a full width left.
        setTranslationX(-Math.round(getWidth() * percent));
    }

    // interact
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this view carries the listener, so any other view reaching here is a wiring
            // error.
            if (NowbarBiz_dev.this == v) {
                ConnectivityMgr.ConnectivityType emType = ConnectivityMgr.getInst().getCurrentConnectivity();

                // With Wi-Fi or Ethernet the user can pick a device; otherwise the user is sent to
                // Wi-Fi settings to get online first.
                if (ConnectivityMgr.ConnectivityType.WIFI == emType || ConnectivityMgr.ConnectivityType.ETHERNET == emType) {
                    // The cast requires the view's Context to be a BaseActivity, otherwise it
                    // throws ClassCastException.
                    UiApiBu.trunk().openDevpicker((BaseActivity) getContext());
                    NowbarUtils.reportClickBtn("dev_picker");
                } else {
                    WifiUtil.openWifiSettingsActivity((BaseActivity) getContext());
                    NowbarUtils.reportClickBtn("wifi_setting");
                }
            } else {
                AssertEx.logic(false);
            }
        }
    };

    // tv
    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            // The network is unchanged, but the icon and first text depend on the established
            // state, so the current connectivity is rendered again.
            mConnectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            mConnectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem emUpdatedItem) {
            // Of the device updates, only a name change alters what is shown.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == emUpdatedItem) {
                mConnectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
            }
        }

        @Override
        public void onToConnectDevInfo(String addr, IdcPublic.IdcDevType emType) {

        }
    };

    // nw
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            String textValue1 = null;
            String textValue2 = null;

            // Wi-Fi or Ethernet with a connection shows the device name; Wi-Fi or Ethernet without
            // one shows the connect prompt; any other type shows the set-network and no-Wi-Fi
            // strings.
            if (ConnectivityMgr.ConnectivityType.WIFI == emType || ConnectivityMgr.ConnectivityType.ETHERNET == emType) {
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    textValue1 = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName;
                } else {
                    textValue1 = getResources().getString(R.string.nowbar_connect_dev);
                }

                if (ConnectivityMgr.ConnectivityType.WIFI == emType) {
                    // The SSID is formatted into the Wi-Fi string resource.
                    textValue2 = getResources().getString(R.string.nowbar_wifi_info, WifiUtil.getSSID());
                } else if (ConnectivityMgr.ConnectivityType.ETHERNET == emType) {
                    textValue2 = getResources().getString(R.string.nowbar_use_ethernet);
                } else {
                    // The outer check already narrows the type to Wi-Fi or Ethernet, so this
                    // branch cannot run; the empty string still gives setText a value.
                    AssertEx.logic(false);
                    textValue2 = "";
                }
            } else {
                textValue1 = getResources().getString(R.string.nowbar_set_network);
                textValue2 = getResources().getString(R.string.nowbar_nowifi);
            }

            // The icon's selected state follows only the IDC connection, whatever the network
            // type.
            mImgView.setSelected(IdcApiBu.api().idcComm().isEstablished());
            mTextView1.setText(textValue1);
            mTextView2.setText(textValue2);
        }
    };

}
