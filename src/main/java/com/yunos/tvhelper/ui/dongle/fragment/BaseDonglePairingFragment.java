/*
 * Drives the pairing result screen through four pages (connecting, timeout, fail and succeed) by
 * swapping banner, title, summary and option rows inside one layout. Subclasses supply fail and
 * success option views through the two hooks, and the buttons in them are wired here when present.
 * currentPage, set by each show method, decides both which tracking event a compatible-mode click
 * records and whether back press asks for confirmation. Button clicks move the shared pair state
 * machine to wifi_setting, close the activity or open system Wi-Fi settings.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPageNavigator;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class BaseDonglePairingFragment extends DonglePairBaseStateFragment implements View.OnClickListener, IPageNavigator {

    private ImageView bannerIV;
    private TextView titleTV;
    private TextView summaryTV;
    private ViewGroup failOptionLL;
    private ViewGroup succeedOptionLL;
    /**
     * Page ids kept in currentPage; back press is only intercepted on PAGE_CONNECTING and
     * PAGE_TIMEOUT.
     */
    static final int PAGE_CONNECTING = 0;
    static final int PAGE_TIMEOUT = 1;
    static final int PAGE_FAIL = 2;
    static final int PAGE_SUCCEED = 3;
    protected int currentPage;
    private DongleAppDlg backPressDlg;
    /**
     * Set once the user confirms leaving, so later back presses are no longer intercepted.
     */
    private boolean backFinish;
    static final int RESULT_FAIL = 2;
    static final int RESULT_SUCCEED = 3;

    public BaseDonglePairingFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclass views go into the fail and succeed containers of the shared layout; a hook
        // returning null leaves that container empty.
        View resultView = inflater.inflate(R.layout.fragment_dongle_pair_result_container, container, false);
        ViewGroup layout;
        View failV = getFailOptionsView(inflater);
        if (failV != null) {
            layout = (ViewGroup) resultView.findViewById(R.id.ble_pair_fail_option_layout);
            layout.addView(failV);
        }

        View succeedV = getSucceedOptionsView(inflater);
        if (succeedV != null) {
            layout = (ViewGroup) resultView.findViewById(R.id.ble_pair_succeed_option_layout);
            layout.addView(succeedV);
        }
        return resultView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTV = (TextView) view().findViewById(R.id.ble_pair_title);
        summaryTV = (TextView) view().findViewById(R.id.ble_pair_summary);
        failOptionLL = (ViewGroup) view().findViewById(R.id.ble_pair_fail_option_layout);
        succeedOptionLL = (ViewGroup) view().findViewById(R.id.ble_pair_succeed_option_layout);
        bannerIV = (ImageView) view().findViewById(R.id.banner_icon);

        // Any of these buttons may be absent from the inflated layout, so listeners are attached
        // only where the id is found.
        if (view().findViewById(R.id.compatible_mode) != null) {
            view().findViewById(R.id.compatible_mode).setOnClickListener(this);
        }

        if (view().findViewById(R.id.restart) != null) {
            view().findViewById(R.id.restart).setOnClickListener(this);
        }

        if (view().findViewById(R.id.btn_succeed) != null) {
            view().findViewById(R.id.btn_succeed).setOnClickListener(this);
        }

        if (view().findViewById(R.id.btn_goto_wifi) != null) {
            view().findViewById(R.id.btn_goto_wifi).setOnClickListener(this);
        }
    }

    @Override
    protected boolean needShowWifiDisconnectView() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the connecting page; the views bound in onViewCreated already exist because
        // that callback runs before this one.
        showConnectingView();
    }

    /**
     * The show methods use the bound views without null checks, so they must run only after
     * onViewCreated.
     */
    protected void showTimeoutView() {
        currentPage = PAGE_TIMEOUT;

        // Timeout shows the fail option row, like the fail page, and differs from it in banner and
        // title.
        bannerIV.setImageResource(R.drawable.dongle_icon_pair_exception);
        titleTV.setText(R.string.dongle_pair_timeout_title);
        summaryTV.setVisibility(View.GONE);
        failOptionLL.setVisibility(View.VISIBLE);
        succeedOptionLL.setVisibility(View.GONE);

        startAnim(false);
    }

    protected void showConnectingView() {
        currentPage = PAGE_CONNECTING;

        // This is the only page that starts the banner animation; every other show method calls
        // startAnim(false).
        bannerIV.setImageResource(R.drawable.dongle_pair_animation);
        titleTV.setText(R.string.dongle_ble_pair_title);
        summaryTV.setVisibility(View.VISIBLE);
        failOptionLL.setVisibility(View.GONE);
        succeedOptionLL.setVisibility(View.GONE);

        startAnim(true);
    }

    protected void showFailView() {
        // Closes any pending leave-confirmation dialog, since the back prompt only belongs to the
        // connecting and timeout pages.
        dismissBackPressDialog();
        currentPage = PAGE_FAIL;

        bannerIV.setImageResource(R.drawable.dongle_icon_pair_fail);
        titleTV.setText(R.string.dongle_add_device_fail);
        summaryTV.setVisibility(View.GONE);
        failOptionLL.setVisibility(View.VISIBLE);
        succeedOptionLL.setVisibility(View.GONE);

        startAnim(false);
    }

    protected void showSucceedView() {
        dismissBackPressDialog();
        currentPage = PAGE_SUCCEED;

        // Hotel mode picks a different success banner; title and option rows are the same either
        // way.
        bannerIV.setImageResource(isHotelMode() ? R.drawable.dongle_icon_pair_succeed_hotel : R.drawable.dongle_icon_pair_succeed);
        titleTV.setText(R.string.dongle_add_device_succeed);
        summaryTV.setVisibility(View.GONE);
        failOptionLL.setVisibility(View.GONE);
        succeedOptionLL.setVisibility(View.VISIBLE);

        startAnim(false);
    }


    private void startAnim(boolean start) {
        // Acts only when the banner drawable is an AnimationDrawable; for static icons it does
        // nothing.
        if (bannerIV != null && bannerIV.getDrawable() != null && bannerIV.getDrawable() instanceof AnimationDrawable) {
            if (start) {
                ((AnimationDrawable) bannerIV.getDrawable()).start();
            } else {
                ((AnimationDrawable) bannerIV.getDrawable()).stop();
            }
        }
    }

    /**
     * Restart returns to wifi_setting with this fragment's own arguments, so the original pairing
     * inputs are reused, while compatible mode builds a fresh bundle instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.compatible_mode) {
            //show wifi setting
            Bundle bundle = new Bundle();
            // Compatible mode moves to wifi_setting with gotoCompactMode=true; the tracking event
            // depends on the page: timeout records dongle_pair_bt_timeout_gowifi, fail records
            // dongle_pair_bt_fail_gowifi, and any other page records nothing.
            bundle.putBoolean("gotoCompactMode", true);
            moveToState(IPairStateManager.State.wifi_setting, bundle, IPairStateManager.Action.replaceLayout());

            String ut = null;
            if (currentPage == PAGE_TIMEOUT) {
                // 蓝牙配对超时页-已有wifi，直接兼容模式配网
                ut = "dongle_pair_bt_timeout_gowifi";
            } else if (currentPage == PAGE_FAIL) {
				// 入网流程-已有wifi，直接兼容模式配网
                ut = "dongle_pair_bt_fail_gowifi";
            }
            if (ut != null) {
                DongleUT.commitPairEV(ut, isHotelMode());
            }
        } else if (v.getId() == R.id.restart) {
            //pair again
            moveToState(IPairStateManager.State.wifi_setting, getArguments(), IPairStateManager.Action.replaceLayout());
        } else if (v.getId() == R.id.btn_succeed) {
            // The success button ends the flow by closing the hosting activity.
            getActivity().finish();
        } else if (v.getId() == R.id.btn_goto_wifi) {
            try {
                // The catch keeps a device without a Wi-Fi settings screen
                // (ActivityNotFoundException) from crashing the page.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the dialog is shown; on the fail and
        // succeed pages, or after confirmation, false lets the caller handle back normally.
        if (!backFinish && (currentPage == PAGE_CONNECTING || currentPage == PAGE_TIMEOUT)) {
            backPressDlg = new DongleAppDlg();
            backPressDlg.setCaller(activity());
            backPressDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));

            backPressDlg.dlgView().hideTitle()
                    .setMsg(getString(R.string.dongle_tip_interrupt_connect))
                    .btns()
                    .reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                                          @Override
                                          public void onDlgBtnClicked(DlgBtnsView btnsView, DlgDef.DlgBtnId btnId, Object extra) {
                                              // Confirming sets backFinish first, so any later
                                              // call to this method returns false rather than
                                              // showing the dialog again, then passes the back
                                              // press on to the DonglePairFragment page.
                                              if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                                  backFinish = true;
                                                  page(DonglePairFragment.class).onBackPressed();
                                              }
                                              // Either button closes the dialog.
                                              dismissBackPressDialog();
                                          }
                                      }
                    ).doInflate();
            backPressDlg.showAsPopup();
            return true;
        }
        return false;
    }

    private void dismissBackPressDialog() {
        // The null check makes repeated calls no-ops; clearing the field drops the reference to
        // the closed dialog.
        if (backPressDlg != null) {
            backPressDlg.dismissIf();
            backPressDlg = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running banner animation when the fragment is destroyed.
        startAnim(false);
    }

    /**
     * Defaults to false; subclasses may override it to change the answer.
     */
    @Override
    public boolean backToWifiInputPage(){
        return false;
    }

    /**
     * Default hooks return null, so the base page adds no option views; subclasses override them
     * to fill the fail and succeed rows.
     */
    public View getFailOptionsView(LayoutInflater inflater){
        return null;
    }
    public View getSucceedOptionsView(LayoutInflater inflater){
        return null;
    }
}
