/*
 * Shows a countdown screen while a remote-assist connection to the number passed to create() is
 * attempted. onViewCreated starts the IDC connection, registers the IDC comm and relay listeners,
 * and starts a one-second Timer. Each tick posts to a Handler, which decrements the number shown
 * in mLeftTimeView; that text is the countdown's only state. A relay failure result shows a toast
 * and closes the page. IDC establishment saves the peer number recorded by onStartRelayConnect and
 * opens the function activity. onDestroyView stops the timer and listeners, and it also drops the
 * IDC link and retries the LAN connection unless the last relay result was SUCC.
 */
package com.yunos.tvhelper.ui.remoteassistant.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaFunctionActivity;
import com.yunos.tvhelper.ui.remoteassistant.util.RaHistoryManager;

import java.lang.ref.WeakReference;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class RaConnectFragment extends PageFragment {

    private TimerTask mTimeTask;
    private Timer mTimer;
    private LeftTimeHandler mLeftHandler;
    private TextView mLeftTimeView;
    private String mPeerNumber;

    private static final int UPDATE_LEFT_TIME_MSG = 0;
    private static final int START_DEFAULT_LEFT_TIME = 60;

    private final String TAG = LogEx.tag(this);

    /**
     * Stores the number under the same key that onViewCreated reads back from getArguments().
     */
    public static RaConnectFragment create(String number) {
        RaConnectFragment fragment = new RaConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("remote_assist_number", number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.RA_CONNECT;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.ra_connect, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String mRemoteAssistNumber = this.getArguments().getString("remote_assist_number");
        LogEx.i(TAG, "onViewCreated remote assist number:" + mRemoteAssistNumber);
        titlebar()//
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)//
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        String title = getString(R.string.remote_assist_title);
        titlebar().center(TitleElem_title.class).setTitle(title);
        mLeftTimeView = (TextView) view.findViewById(R.id.ra_connect_time_left);
        TextView mCancelConnectView = (TextView) view.findViewById(R.id.ra_cancel_connect_op_view);

        mCancelConnectView.setOnClickListener(mCancelClickListener);

        // The Handler is built here on the UI thread, so its messages are handled on that thread
        // and the Timer thread never touches the view directly.
        mLeftHandler = new LeftTimeHandler(this);

        // createTimer writes the start value into mLeftTimeView, so it must run after that view is
        // found.
        createTimer();

        IdcApiBu.api().idcComm().connect(mRemoteAssistNumber, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        SupportApiBu.api().relay().registerEvtListener(mRelayListener);
    }

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Properties prop = new Properties();
            prop.put("name", "取消远程连接");
            SupportApiBu.api().ut().ctrlClicked("Click_Remote_Conn_Wait", prop);
            // Drops the IDC link before closing, so leaving by this button does not leave the
            // connection attempt running.
            IdcApiBu.api().idcComm().disconnectIf();
            getActivity().finish();
        }
    };

    /**
     * Holds the fragment weakly so queued tick messages do not keep it reachable after it is gone.
     */
    private static class LeftTimeHandler extends Handler {
        private WeakReference<RaConnectFragment> mThis;

        public LeftTimeHandler(RaConnectFragment fragment) {
            mThis = new WeakReference<RaConnectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mThis.get().updateLeftTime();
        }
    }

    /**
     * Reads the counter back from the view text. If the text is 60 it becomes 59 on the first tick
     * at one second. After sixty ticks the text is 0, and the next tick at about 61 seconds shows
     * the timeout toast, stops the timer, reports the event and closes the activity.
     */
    private void updateLeftTime() {
        LogEx.d(TAG, "updateLeftTime:" + mLeftTimeView.getText().toString() + "");
        int leftTime = Integer.parseInt(mLeftTimeView.getText().toString());
        if (leftTime > 0) {
            leftTime--;
            mLeftTimeView.setText(String.valueOf(leftTime));
        } else {
            Toast.makeText(getContext(), getString(R.string.remote_assist_connect_time_out),
                    Toast.LENGTH_SHORT).show();
            mTimer.cancel();
            SupportApiBu.api().ut().commitEvt("Remote_Request_Disconnect", null);
            getActivity().finish();
        }
    }

    /**
     * Cancels any earlier timer and task first, so repeated calls never leave two tickers
     * decrementing the same counter.
     */
    private void createTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
        mTimer = new Timer();

        mTimeTask = new TimerTask() {

            @Override
            public void run() {
                mLeftHandler.sendEmptyMessage(UPDATE_LEFT_TIME_MSG);
            }
        };
        LogEx.i(TAG, "time value" + String.valueOf(START_DEFAULT_LEFT_TIME));
        // Sets the text before scheduling, so the first parse in updateLeftTime sees the start
        // value rather than the layout text.
        mLeftTimeView.setText(String.valueOf(START_DEFAULT_LEFT_TIME));
        // First tick after one second, then one every second, each run on the Timer's own thread.
        mTimer.schedule(mTimeTask, 1000, 1000);
    }

    /**
     * Fields are nulled after cancelling, so a second call does nothing.
     */
    private void cleanTimer() {
        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanTimer();

        SupportApiBu.api().relay().unregisterEvtListenerIf(mRelayListener);
        // Removes a tick that was already posted before the timer stopped, so updateLeftTime does
        // not run against a destroyed view.
        mLeftHandler.removeMessages(UPDATE_LEFT_TIME_MSG);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        // This also holds when no relay result ever arrived and the field is still null.
        if (mRelayConnectCode != RelayPublic.RelayConnectErrCode.SUCC) {
            IdcApiBu.api().idcComm().disconnectIf();
            // retry connect to tv
            DevmgrApiBu.api().retryConnectLan();
        }
    }

    /**
     * Last relay result, written by onRelayConnectResult and read in onDestroyView to decide
     * whether to drop the IDC link.
     */
    private RelayPublic.RelayConnectErrCode mRelayConnectCode;

    private RelayPublic.IRelayEvtListener mRelayListener = new RelayPublic.IRelayEvtListener() {
        @Override
        public void onRelayNumberReady(@NonNull String number) {
            LogEx.d(TAG, "onRelayNumberReady:" + number);
        }

        @Override
        public void onStartRelayConnect(String peerNumber) {
            // Kept so onEstablished can save this number to history; it stays null if this event
            // never fires.
            mPeerNumber = peerNumber;
            LogEx.d(TAG, "onStartRelayConnect:" + peerNumber);
        }

        @Override
        public void onRelayConnectResult(RelayPublic.RelayConnectErrCode emErrCode) {
            LogEx.d(TAG, "onRelayConnectResult error code:" + emErrCode);
            // -1 means no toast. SUCC keeps it, each listed failure gets its own message, and any
            // other code gets the generic call-fail text.
            int promptResId = -1;

            if (emErrCode == RelayPublic.RelayConnectErrCode.SUCC) {
                promptResId = -1;
            } else if (emErrCode == RelayPublic.RelayConnectErrCode.FAILED_BUSY) {
                promptResId = R.string.remote_tv_is_busy;
            } else if (emErrCode == RelayPublic.RelayConnectErrCode.FAILED_INVALID_NUMBER) {
                promptResId = R.string.remote_assist_invalid_number;
            } else if (emErrCode == RelayPublic.RelayConnectErrCode.FAILED_OFFLINE) {
                promptResId = R.string.remote_assist_offline;
            } else if (emErrCode == RelayPublic.RelayConnectErrCode.FAILED_NETWORK_ERR) {
                promptResId = R.string.remote_assist_network_err;
            } else if (emErrCode == RelayPublic.RelayConnectErrCode.FAILED_HANGUP) {
                promptResId = R.string.remote_assist_hangup;
            } else {
                promptResId = R.string.remote_assist_call_fail;
            }

            mRelayConnectCode = emErrCode;

            // Closes only on failure and only while the view exists; on success the page waits for
            // onEstablished.
            if (emErrCode != RelayPublic.RelayConnectErrCode.SUCC && stat().haveView()) {
                if (promptResId != -1) {
                    Toast.makeText(activity(), getString(promptResId), Toast.LENGTH_SHORT).show();
                }
                activity().finish();
            }
        }

        @Override
        public void onRelayDisconnectedIf() {
            LogEx.d(TAG, "onRelayDisconnectedIf");
            Toast.makeText(getContext(), getString(R.string.remote_assist_fail),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {

            // The connect page closes itself only if its view is still present; the function
            // activity is opened either way.
            if (stat().haveView()) {
                activity().finish();
            }
            //save the connected phone number
            RaHistoryManager.saveRaHistroyItem(mPeerNumber);
            SupportApiBu.api().ut().commitEvt("Succ_Remote_Conn", null);
            RaFunctionActivity.open(getContext());
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
        }

    };

}
