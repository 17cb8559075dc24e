/*
 * Shows the Wi-Fi step of pairing: it displays the SSID of the network the controller reports,
 * takes the password and a hotel-mode flag, and hands them to the pair page in a Bundle. Wi-Fi
 * state is pulled in onResume and pushed through onWifiStateChange, and each update is applied on
 * the view's message queue. A disconnected state opens a modal dialog that offers the system Wi-Fi
 * settings and disables connect. A connected state closes the dialogs and enables connect. Values
 * passed back in the arguments prefill the hotel switch and, when the SSID matches, the password.
 * The soft keyboard is requested 200 ms after activity creation, and that request is cancelled on
 * connect or view destruction.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;

public class DonglePairWiFiSettingFragment extends DonglePairBaseStateFragment implements
        View.OnClickListener {

    private TextView wifiSSIDTxt;
    private EditText wifiKeyEdt;
    private TextView connectTxt;
    private ImageView pwShowMode;
    private MySwitch hotelSwitch;
    /**
     * Read from the arguments in onViewCreated; savedSecret is applied only when the connected
     * SSID equals savedSSID.
     */
    private String savedSSID;
    private String savedSecret;
    /**
     * Holds the last CONNECTED state and is null otherwise; a connect click does nothing while it
     * is null.
     */
    private IPairController.State currentState;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dongle_pair_wifi_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wifiKeyEdt = (EditText) getView().findViewById(R.id.wifiSecretEdt);

        wifiSSIDTxt = (TextView) getView().findViewById(R.id.current_connected_wifi_ssid);

        connectTxt = (TextView) getView().findViewById(R.id.start_connect);
        connectTxt.setOnClickListener(this);

        View switchTxt = getView().findViewById(R.id.switch_wifi);
        switchTxt.setOnClickListener(this);

        pwShowMode = (ImageView) getView().findViewById(R.id.password_show_mode);
        pwShowMode.setOnClickListener(this);

        hotelSwitch = (MySwitch)view().findViewById(R.id.switch_hotel_mode);

        // These arguments arrive when the host navigates back to this step with its own stored
        // arguments. Missing keys default to "" and false; an empty savedSSID turns off password
        // prefill.
        if (null != getArguments()) {
            Bundle args = getArguments();
            savedSSID = args.getString("ssid", "");
            savedSecret = args.getString("secret", "");
            boolean hotelMode = args.getBoolean("hotelMode", false);
            hotelSwitch.setChecked(hotelMode);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delay gives the view time to settle before the keyboard is shown. onDestroyView and
        // the connect click remove this pending call.
        uiHandler.postDelayed(showIME, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are closed with the view so they do not outlive the page that owns their
        // listeners.
        if (null != mWifiDlg) {
            mWifiDlg.dismissIf();
        }
        if (null != mApDlg) {
            mApDlg.dismissIf();
        }
        uiHandler.removeCallbacks(showIME);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Starts the controller each time this page is entered.
        this.controller().start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.start_connect) {
            // Cancels the pending keyboard request and drops focus so the keyboard does not appear
            // while the next step opens.
            uiHandler.removeCallbacks(showIME);
            wifiKeyEdt.clearFocus();

            if (null == currentState) {
                return;
            }

            // SSID and security come from the controller's connected state, not from the displayed
            // text.
            String ssid = currentState.ssid;
            String secret = wifiKeyEdt.getText().toString();
            int sec = currentState.security;
            boolean hotelMode = hotelSwitch.isChecked();

            final Bundle args = new Bundle();
            args.putString("ssid", ssid);
            args.putInt("security", sec);
            args.putString("secret", secret);
            args.putBoolean("hotelMode", hotelMode);

            // A copy goes to the host page so that back navigation can restore these values.
            // Because it is a separate Bundle, the gotoCompactMode key added to args below does
            // not reach the host.
            Fragment fragment = page(DonglePairFragment.class);
            if (null != fragment) {
                Bundle copy = new Bundle();
                copy.putAll(args);
                fragment.setArguments(copy);
            }

            // gotoCompactMode is forwarded only from this page's own arguments and defaults to
            // false.
            if (null != getArguments()) {
                boolean gotoCompactMode = getArguments().getBoolean("gotoCompactMode", false);
                args.putBoolean("gotoCompactMode", gotoCompactMode);
            }

            // An empty password, as on an open network, first asks for confirmation. Confirm goes
            // on to pairing, cancel stays here, and both close the dialog.
            if (TextUtils.isEmpty(secret)) {
                final DongleAppDlg resetDlg = new DongleAppDlg();
                resetDlg.setCaller(activity());
                resetDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                resetDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_tip_empty_secret))
                        .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                        .setClickListener(new DlgDef.IDlgBtnsClickListener() {

                            @Override
                            public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
                                if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                    gotoPairPage(args, IPairStateManager.Action.replaceLayout());
                                }
                                resetDlg.dismissIf();
                            }
                        }).doInflate();

                resetDlg.showAsPopup();
            } else {
                gotoPairPage(args, IPairStateManager.Action.replaceLayout());
            }
        } else if (id == R.id.switch_wifi) {
            gotoWifiSetting();
        } else if (id == R.id.password_show_mode) {
            // The selection is saved and restored after the input type changes, so the cursor
            // stays where the user left it.
            int selectionStart = wifiKeyEdt.getSelectionStart();
            int selectionEnd = wifiKeyEdt.getSelectionEnd();

            int inputType = wifiKeyEdt.getInputType();
            // Only the exact TEXT plus PASSWORD combination switches to visible; any other input
            // type becomes a hidden password with the hide icon.
            if(inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_show);
            }else{
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_hide);
            }

            wifiKeyEdt.setSelection(selectionStart, selectionEnd);
            wifiKeyEdt.requestFocus();
        }
    }

    private DongleAppDlg mWifiDlg;
    private DongleAppDlg mApDlg;

    /**
     * Positive opens Wi-Fi settings and leaves the dialog up; a later CONNECTED update closes it.
     * Negative closes the dialog and finishes the whole activity.
     */
    private DlgDef.IDlgBtnsClickListener mWifiDlgListener = new DlgDef.IDlgBtnsClickListener() {

        @Override
        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                gotoWifiSetting();
            } else if (btnId == DlgDef.DlgBtnId.NEGATIVE) {
                if (null != mWifiDlg) {
                    mWifiDlg.dismissIf();
                }

                activity().finish();
            }
        }

    };

    /**
     * Positive switches the flow to the AP setting step; negative only closes this dialog.
     */
    private DlgDef.IDlgBtnsClickListener mAPDlgListener = new DlgDef.IDlgBtnsClickListener() {

        @Override
        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                gotoApPair();
            } else if (btnId == DlgDef.DlgBtnId.NEGATIVE) {
                if (null != mApDlg) {
                    mApDlg.dismissIf();
                }
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();

        // Pulls the current state on resume, since Wi-Fi may have changed while the user was in
        // system settings; a null state is ignored.
        IPairController.State state = controller().getWiFiState();
        if (null != state) {
            updateWifiState(state);
        }
    }

    @Override
    public void onWifiStateChange(IPairController.State state) {
        super.onWifiStateChange(state);

        // Pushes that arrive while the page is inactive are dropped; onResume catches up by
        // pulling the state.
        if (isActive()) {
            updateWifiState(state);
        }
    }

    @Override
    protected boolean needShowWifiDisconnectView() {
        // Disconnection on this page is handled by the dialog in wifiUnavailable instead of the
        // host's shared disconnect view.
        return false;
    }

    private void updateWifiState(final IPairController.State state) {

        // Posting to the view's queue runs the update on the UI thread even when the controller
        // reports from elsewhere.
        getView().post(new Runnable() {
                @Override
                public void run() {
                    // 2: wifi unavailable, 1: wifi connected
                    if (state.state == IPairController.State.DISCONNECTED) {
                        wifiSSIDTxt.setText(getString(R.string.dongle_add_device_turn_on_wifi));
                        wifiUnavailable();
                        currentState = null;
                    } else if (state.state == IPairController.State.CONNECTED) {
                        if (null != mWifiDlg) {
                            mWifiDlg.dismissIf();
                        }

                        if (null != mApDlg) {
                            mApDlg.dismissIf();
                        }

                        wifiSSIDTxt.setText(state.ssid);

                        connectTxt.setEnabled(true);

                        currentState = state;
                        // For example, with savedSSID "HomeNet", connecting to "HomeNet" refills
                        // the saved password, while any other SSID leaves the field untouched.
                        if (!TextUtils.isEmpty(savedSSID) && savedSSID.equals(state.ssid)) {
                            wifiKeyEdt.setText(savedSecret);
                        }
                    } else {
                        // Any other state only clears currentState and leaves the text, dialogs
                        // and connect button as they were.
                        currentState = null;
                    }
                }
            });
    }

    private void wifiUnavailable() {
        // The AP dialog is closed first so that only the Wi-Fi dialog shows. That dialog is built
        // once, reused on later disconnects, and cannot be closed by touching outside it.
        if (null != mApDlg) {
            mApDlg.dismissIf();
        }

        if (null == mWifiDlg) {
            mWifiDlg = new DongleAppDlg();
            mWifiDlg.setCaller(activity());
            mWifiDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            mWifiDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_add_device_turn_on_wifi_msg))
                    .btns()
                    .reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_ok, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(mWifiDlgListener).doInflate();
        }

        mWifiDlg.showAsPopup();
        // Stays disabled until a CONNECTED update enables it again.
        connectTxt.setEnabled(false);
    }

    /**
     * Tries the plain Wi-Fi settings action first. If starting it throws, it retries with an
     * explicit settings component, and a second failure is silently ignored.
     */
    void gotoWifiSetting() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            this.startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                this.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    void gotoApPair() {
        this.moveToState(IPairStateManager.State.ap_setting, null, IPairStateManager.Action.replaceLayout());
    }

    /**
     * Checks isActive because it runs after a delay and the page may have left by then.
     */
    private Runnable showIME = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                InputMethodManager inputMananger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputMananger) {
                    inputMananger.showSoftInput(wifiKeyEdt, 0);
                }
            }
        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs this fragment, and showIME is
     * posted there.
     */
    Handler uiHandler = new Handler();

}
