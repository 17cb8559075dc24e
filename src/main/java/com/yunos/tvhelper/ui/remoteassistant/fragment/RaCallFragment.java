/*
 * Lets the user type an eight-digit remote TV number on an on-screen keypad and start a remote
 * connection to it. Keypad taps come through onNumberClick and onIconClick, and a text watcher
 * enables the connect button only at exactly eight characters. Tapping connect first shows the
 * login UI. When login completes, the fragment checks that its view still exists, that the device
 * is on Wi-Fi or mobile data and that the user is logged in, then opens RaConnectActivity with the
 * typed number. A relay listener registered in onViewCreated and unregistered in onDestroyView
 * closes the activity once a relay connection succeeds.
 */
package com.yunos.tvhelper.ui.remoteassistant.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaConnectActivity;

import java.util.Properties;

/**
 * Remote Assistant -- number input and call fragment
 */

public class RaCallFragment extends PageFragment {
    /**
     * Exact length of a remote number. The connect button is enabled only at this length, and the
     * keypad stops appending once it is reached.
     */
    private static final int RA_NUMBER_LEN = 8;
    private TextView mNumberView;
    private TextView mStartConnectView;

    public static RaCallFragment create() {
        return new RaCallFragment();
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.REMOTE_CONN_INPUT;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.ra_call, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().
                setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).
                setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        String titleStr = getString(R.string.remote_assist_title);
        titlebar().center(TitleElem_title.class).setTitle(titleStr);
        initUI(view);
        // Registered only after the view exists and removed in onDestroyView, so the relay
        // callbacks are paired with the view's lifetime.
        SupportApiBu.api().relay().registerEvtListener(mRelayListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SupportApiBu.api().relay().unregisterEvtListenerIf(mRelayListener);
    }

    RelayPublic.IRelayEvtListener mRelayListener = new RelayPublic.IRelayEvtListener() {
        @Override
        public void onRelayNumberReady(@NonNull String s) {

        }

        @Override
        public void onStartRelayConnect(String number) {
        }

        @Override
        public void onRelayConnectResult(RelayPublic.RelayConnectErrCode emErrCode) {
            // Only a successful result closes the hosting activity; other error codes leave the
            // input page open.
            if (emErrCode == RelayPublic.RelayConnectErrCode.SUCC)
                getActivity().finish();
        }

        @Override
        public void onRelayDisconnectedIf() {

        }
    };

    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {
        @Override
        public boolean needTbRacctLogin() {
            return false;
        }

        @Override
        public void onTbManualLoginComplete(boolean succeed, Object... exts) {
            super.onTbManualLoginComplete(succeed, exts);
            // The login UI can finish after the fragment's view is gone, so this check stops the
            // toast and the activity launch from touching a destroyed view.
            if (!stat().haveView()) {
                return;
            }
            if ((ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI)
                    && (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.MOBILE)) {
                Toast.makeText(getContext(), getString(R.string.network_is_not_connected), Toast.LENGTH_SHORT).show();
                return ;
            }
            if (!stat().haveView() || !AcctApiBu.api().tbLogin().isLogined()) {
                return;
            }
            // The number is read from the input view at this moment, so the text shown now is what
            // gets sent, including any edits made while the login UI was open.
            RaConnectActivity.open(RaCallFragment.this.activity(), mNumberView.getText().toString());
        }
    };

    private void initUI(View view) {
        mNumberView = (TextView)view.findViewById(R.id.tv_number_input);
        mNumberView.addTextChangedListener(mTextWatcher);
        mStartConnectView = (TextView)view.findViewById(R.id.ra_connect_op_view);
        mStartConnectView.setOnClickListener(mConnectOpListener);
        view.findViewById(R.id.ra_assist_helper).setOnClickListener(mConnectOpListener);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, typing the eighth digit enables the button, and deleting one digit
            // disables it again.
            if (s.length() == RA_NUMBER_LEN) {
                mStartConnectView.setEnabled(true);
            } else {
                mStartConnectView.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mConnectOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Properties prop = new Properties();
            // Stays empty for any other view id, in which case no click event is reported.
            String logContent = "";
            if (v.getId() == R.id.ra_connect_op_view) {
                // The login helper's completion callback, not this click, opens the connection
                // page.
                AcctApiBu.api().tbLogin().showLoginUi(mTbManualLoginHelper);
                logContent = "发起远程连接";
            } else if (v.getId() == R.id.ra_assist_helper) {
                logContent = "如何实现远程协助";
                UiApiBu.h5().openBrowser(getActivity(),
                        new UiH5Public.UiH5Opt("https://h5.m.taobao.com/yuntv/tvhelper/remotehelp-index.html"));
            }
            if (StrUtil.isValidStr(logContent)) {
                prop.put("name", logContent);
                SupportApiBu.api().ut().ctrlClicked("Click_Remote_Conn_Input", prop);
            }
        }
    };

    public void onNumberClick(View view) {
        TextView tv = (TextView)view;
        if (tv != null) {
            // With 7 digits already entered, one more digit is appended and brings the length to
            // 8; at 8 the tap is ignored.
            if (StrUtil.isValidStr(tv.getText().toString()) && isNumberCanAdd()) {
                mNumberView.append(tv.getText().toString());
            }
        }
    }

    public void onIconClick(View view) {
        int viewId = view.getId();
        String nowText = mNumberView.getText().toString();
        String newText = "";
        // Removes the last character when more than one is present. With exactly one character, or
        // for any view id other than the delete key, the text is cleared.
        if (viewId == R.id.ra_number_del) {
            if (nowText.length() > 1) {
                newText = nowText.substring(0, nowText.length() - 1);
            }
        }
        mNumberView.setText(newText);
    }

    private boolean isNumberCanAdd() {
        boolean ret = false;
        if (mNumberView != null && mNumberView.getText().length() < RA_NUMBER_LEN) {
            ret = true;
        }

        return ret;
    }
}
