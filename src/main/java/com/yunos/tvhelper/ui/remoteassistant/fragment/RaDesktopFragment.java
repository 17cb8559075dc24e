/*
 * Hosts the projection of the TV's screen for remote assistance. The relay listener is registered
 * in onResume and removed in onPause, which also stops any projection, so relay events are handled
 * only while the page is resumed. A SUCC result starts projection into the container found in
 * onViewCreated. Any other result, a relay disconnect or a stop request from the projection closes
 * the activity.
 */
package com.yunos.tvhelper.ui.remoteassistant.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.remoteassistant.R;

import java.util.Properties;

public class RaDesktopFragment extends PageFragment {

    private final String TAG = LogEx.tag(this);

    private FrameLayout mDesktopContainer;

    public static RaDesktopFragment create() {
        return new RaDesktopFragment();
    }

    /**
     * The desktop page shows the TV's screen with no bar over it: no nowbar is requested.
     */
    public RaDesktopFragment requestNoRabar() {
        // Changes no state and returns the same instance, so it can be chained after create().
        return this;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.RA_DESKTOP;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.ra_desktop, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDesktopContainer = (FrameLayout) view.findViewById(R.id.ra_desktop_container);
        LogEx.i(TAG, "onViewCreated hit");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.i(TAG, "onDestroyView hit");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogEx.i(TAG, "onResume");
        SupportApiBu.api().relay().registerEvtListener(mRelayListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        LogEx.i(TAG, "onPause");
        // Projection is stopped before the listener is removed, so it never runs while this page
        // is paused.
        SupportApiBu.api().relay().stopRaProjectionIf();
        SupportApiBu.api().relay().unregisterEvtListenerIf(mRelayListener);
    }

    /**
     * Passed to startRaProjection; a stop request closes the activity if the fragment is still
     * attached to one.
     */
    private RelayPublic.IRaProjEvtListener mRelayProjListener = new RelayPublic.IRaProjEvtListener() {
        @Override
        public void onStopRaProjReq() {
            if (stat().isActivityAttached()) {
                activity().finish();
            }
        }
    };

    private RelayPublic.IRelayEvtListener mRelayListener = new RelayPublic.IRelayEvtListener() {
        @Override
        public void onRelayNumberReady(@NonNull String number) {
            LogEx.d(TAG, "onRelayNumberReady:" + number);
        }

        @Override
        public void onStartRelayConnect(String peerNumber) {
            LogEx.d(TAG, "onStartRelayConnect:" + peerNumber);
        }

        @Override
        public void onRelayConnectResult(RelayPublic.RelayConnectErrCode emErrCode) {
            LogEx.d(TAG, "onRelayConnectResult errcode:" + emErrCode);
            if (emErrCode == RelayPublic.RelayConnectErrCode.SUCC) {
                // Draws into the container found in onViewCreated, so a result is only acted on
                // after the view exists; onResume, where the listener is registered, comes after
                // it.
                SupportApiBu.api().relay()
                        .startRaProjection(mDesktopContainer, mRelayProjListener);
            } else {
                Properties prop = new Properties();
                // Every non-SUCC code is reported with this same property value before the
                // activity closes.
                prop.put("name", "其他异常");
                SupportApiBu.api().ut().ctrlClicked("Remote_Assist_Disconnect", prop);
                if (stat().isActivityAttached()) {
                    activity().finish();
                }
            }
        }

        @Override
        public void onRelayDisconnectedIf() {
            LogEx.d(TAG, "onRelayDisconnectedIf:errcode:");
            // Stops projection before closing, matching what onPause does.
            SupportApiBu.api().relay().stopRaProjectionIf();
            getActivity().finish();
        }
    };

}
