/*
 * Status bar that shows network and device-connection state as text and opens the device picker
 * when tapped. It registers for connectivity and connection events when its view is created and
 * unregisters when the view is destroyed. Each relevant event funnels into update(), which
 * rewrites the text and selected state. If auto-hide is on, update() also hides the bar while a
 * device connection is established.
 */
package com.yunos.tvhelper.ui.app.uielem.devbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class DevbarFragment extends BaseFragment {

    // /////////////////////////////////////////

    // properties

    private boolean mAutoHide;

    // /////////////////////////////////////////

    // life cycle

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Defaults to true when the attribute or attrs is missing; a fragment created in code
        // never runs onInflate and keeps false.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DevbarFragment);
            mAutoHide = arr.getBoolean(R.styleable.DevbarFragment_devbarAutoHide, true);
            arr.recycle();
        } else {
            mAutoHide = true;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.devbar_view, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view().setOnClickListener(mClickListener);
        // Registration happens only once the view exists, because update() writes into the view.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);

        // This first update() fills in the text without waiting for an event.
        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registrations in onViewCreated, so update() stops being driven once the view
        // is gone.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
    }

    // /////////////////////////////////////////

    // inner methods

    private String tag() {
        return LogEx.tag(this);
    }

    private void update() {
        LogEx.i(tag(), "hit");

        do {
            // No network takes priority: the connection check is skipped and the text is shown
            // unselected.
            if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
                this.view(TextView.class).setSelected(false);
                this.view(TextView.class).setText(R.string.devbar_no_network);
                break;
            }

            if (IdcApiBu.api().idcComm().isEstablished()) {
                this.view(TextView.class).setSelected(true);
                // Selected marks the connected look, and the text embeds the name of the
                // established device.
                this.view(TextView.class).setText(getString(R.string.devbar_connected, IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName));
            } else {
                this.view(TextView.class).setSelected(false);
                this.view(TextView.class).setText(R.string.devbar_disconnected);
            }
        } while (false);

        // Auto-hide depends only on the connection, so with no network but an established
        // connection the bar is still hidden.
        if (mAutoHide) {
            if (IdcApiBu.api().idcComm().isEstablished()) {
                this.view().setVisibility(View.GONE);
            } else {
                this.view().setVisibility(View.VISIBLE);
            }
        }
    }

    // /////////////////////////////////////////

    // listeners

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while stat() reports a view, so a click arriving after the view is gone
            // opens nothing.
            if (stat().haveView()) {
                SupportApiBu.api().ut().ctrlClicked("devbar");
                UiApiBu.trunk().openDevpicker(activity());
            }
        }
    };

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            LogEx.i(tag(), "hit");
            update();
        }

        @Override
        public void onDisconnected() {
            LogEx.w(tag(), "hit");
            update();
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
            // NOP
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr err) {
            // NOP
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem updatedItem) {
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == updatedItem) {
                // A device rename reuses the connectivity path, which calls update() so the new
                // name is shown.
                mConnectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
            }
        }

        @Override
        public void onToConnectDevInfo(String devId, IdcPublic.IdcDevType devType) {
            // NOP
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {
            LogEx.i(tag(), "conn type: " + newType);
            update();
        }
    };

    // /////////////////////////////////////////

}
