/*
 * Shows a one-line bar only while the IDC link is established to a WAN-type device. The layout is
 * inflated and the bar is hidden at once. A listener is then registered with the IDC comm API; it
 * shows or hides the bar on establish and disconnect events, and onDestroyView unregisters it.
 */
package com.yunos.tvhelper.ui.app.uielem.rabar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class RabarFragment extends BaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rabar_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Calls the disconnect handler directly, passing null as the error, so the bar starts
        // hidden before any callback arrives.
        mCommListener.onDisconnected(null);

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            // Only WAN devices show the bar; other device types leave its visibility unchanged.
            if (IdcPublic.IdcDevType.WAN == devInfo.mDevType) {
                RabarFragment.this.view().setVisibility(View.VISIBLE);

                // Fills the text with the rabar_info string, formatted with the device address.
                RabarFragment.this.view(TextView.class).setText(RabarFragment.this.getString(R.string.rabar_info, devInfo.mDevAddr));
            }
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            RabarFragment.this.view().setVisibility(View.GONE);
        }
    };
}
