/*
 * Now-bar view that shows the network state and whether an idcComm link is up, and opens the
 * matching screen when tapped. While the host fragment's view exists, it listens for connectivity
 * changes and link events. All of these feed into mConnectivityListener, which recomputes the icon
 * state and both text lines. A tap opens Wi-Fi settings when there is neither Wi-Fi nor Ethernet,
 * and the device picker otherwise. updatePercent slides the bar left by up to its own width.
 */
package com.yunos.tvhelper.ui.app.nowbar;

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
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.utils.network.WifiUtils;

public class NowbarBiz_dev extends NowbarBizBase {
    private String tag() {
        return LogEx.tag(this);
    }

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

    // ===========================
    // implements IFragmentEvtListener

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // Renders the no-network texts before the listeners are registered; this needs the widgets
        // found in onFinishInflate to exist already.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        // Removes both listeners added when the view was created, so their callbacks stop reaching
        // the widgets once the fragment's view is gone.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentSaveStateToActivity(BaseFragment f, @NonNull Bundle outState) {
    }

    // ===========================
    // overrides

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // mConnectivityListener writes to these three widgets, so inflation must finish before any
        // fragment event arrives.
        mImgView = (ImageView) findViewById(R.id.nowbar_dev_img);
        mTextView1 = (TextView) findViewById(R.id.nowbar_dev_text_1);
        mTextView2 = (TextView) findViewById(R.id.nowbar_dev_text_2);

        setOnClickListener(mClickListener);

        return;
    }

    @Override
    public void updatePercent(float percent) {
        // For example, width 400 and percent 0.25 give translationX -100; percent 1 moves the bar
        // left by its full width, and 0 leaves it in place.
        setTranslationX(-Math.round(getWidth() * percent));
    }

    // ===========================
    // private methods

    private void constructor() {
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is set only on this view, so any other source trips the assertion.
            if (NowbarBiz_dev.this == v) {
                final ConnectivityMgr.ConnectivityType emType = ConnectivityMgr.getInst().getCurrentConnectivity();
                // Neither Wi-Fi nor Ethernet, including NONE, means the network must be set up
                // first; both branches need the host context to be a BaseActivity.
                if (ConnectivityMgr.ConnectivityType.WIFI != emType && ConnectivityMgr.ConnectivityType.ETHERNET != emType) {
                    WifiUtils.openWifiSettingsActivity((BaseActivity) getContext());
                } else {
                    UiApiBu.trunk().openDevpicker((BaseActivity) getContext());
                }
            } else {
                AssertEx.logic(false);
            }

            return;
        }
    };

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            // A link change alters text1 and the icon, so the current connectivity is replayed
            // through the same renderer.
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
            // Only a name change affects the shown text; other updates are ignored.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == emUpdatedItem) {
                mConnectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
            }
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            final String text1;
            final String text2;

            if (ConnectivityMgr.ConnectivityType.WIFI != emType && ConnectivityMgr.ConnectivityType.ETHERNET != emType) {
                text1 = getResources().getString(R.string.nowbar_set_network);
                text2 = getResources().getString(R.string.nowbar_nowifi);

            } else {
                // With a link up, the first line shows the linked device's name; otherwise it
                // shows a connect prompt.
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    text1 = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName;
                } else {
                    text1 = getResources().getString(R.string.nowbar_connect_dev);
                }

                if (ConnectivityMgr.ConnectivityType.WIFI == emType) {
                    // The Wi-Fi line is formatted with the current SSID.
                    text2 = getResources().getString(R.string.nowbar_wifi_info, WifiUtils.getSSID());
                } else if (ConnectivityMgr.ConnectivityType.ETHERNET == emType) {
                    text2 = getResources().getString(R.string.nowbar_use_ethernet);
                } else {
                    // Cannot be reached after the outer check; the empty string keeps text2
                    // assigned.
                    AssertEx.logic(false);
                    text2 = "";
                }
            }

            // The selected state follows the link alone, whatever the network type.
            mImgView.setSelected(IdcApiBu.api().idcComm().isEstablished());
            mTextView1.setText(text1);
            mTextView2.setText(text2);
        }
    };

    // ===========================
    // widget

    private ImageView mImgView;
    private TextView mTextView1;
    private TextView mTextView2;
}
