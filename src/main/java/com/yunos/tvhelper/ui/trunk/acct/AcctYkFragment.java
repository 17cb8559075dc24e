/*
 * Shows the Yk account detail page: the login name, VIP state and buy button, a racct button that
 * pushes the current Yk login to a connected device, and a logout or change-account button.
 * onViewCreated finds the views, sets a starting state and registers the login and comm listeners.
 * Once a connection is established, the comm listener registers the racct availability listener,
 * and that listener registers the racct event listener and moves the racct button to READY. Dialog
 * confirmations either call setRacctStat(WORKING), which starts a sync, or log out. The mRacctStat
 * field and setRacctStat drive the racct button's text, enabled state, visibility and the start or
 * cancel of syncs.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.IYkLoginStatListener;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.YkLoginStatChangeReason;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctAvailListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctEvtListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctSyncListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtId;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtParam;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtParam_tvLoginUpdate;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctType;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic.UtPage;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.api.UiH5Public.UiH5Opt;
import com.yunos.tvhelper.ui.app.UiAppDef.AvatarAcctType;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.DlgBtnId;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef.TitlebarRoomId;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.AvatarView;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.acct.AcctDef.RacctStat;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;

public class AcctYkFragment extends PageFragment {
    private TextView mRacctBtn;
    private TextView mAcctName;
    private TextView mAcctVipInfo;
    private TextView mBuyVipBtn;
    private TextView mLogoutBtn;
    private TextView mVipIcon;

    /**
     * Both dialogs live as long as the fragment and are bound and prepared in onViewCreated.
     * mDlgListener compares dialog identity against these fields to tell which one a button
     * belongs to.
     */
    private AppDlg mRacctConfirmDlg = new AppDlg();
    private AppDlg mLogoutConfirmDlg = new AppDlg();

    /**
     * Null until the first setRacctStat call, so the OFFLINE call from onViewCreated always passes
     * the change check and hides the racct button.
     */
    private RacctStat mRacctStat;
    /**
     * Opened in the in-app browser when the buy VIP button is tapped.
     */
    final private String VIP_BUY_URL = "https://activity.youku.com/app/visp/cashier/index?hideNavigatorBar=true&h5params=%7B%22tags%22%3A%22tvhelper_android%2CchannelScene*onlyAlipay%22%7D";

    private String tag() {
        return LogEx.tag(this);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view is gone are ignored. The clicked view's resource
            // entry name is reported as the control name.
            if (stat().haveView()) {
                SupportApiBu.api().ut().ctrlClicked(getResources().getResourceEntryName(v.getId()));

                if (R.id.acct_racct == v.getId()) {
                    handleRacct();

                } else if (R.id.acct_logout == v.getId()) {
                    handleLogout();


                }else if(R.id.buy_vip_btn == v.getId()){

                    UiH5Opt h5 = new UiH5Public.UiH5Opt(VIP_BUY_URL);

                    UiApiBu.h5().openBrowser(getActivity(),h5);

                }

            }
        }

        private void handleRacct() {
            // The dialog is rebuilt on every click, so the message always carries the current
            // login name.
            if (RacctApiBu.api().isRacctAvailable()) {
                if (mRacctConfirmDlg.canShow()) {
                    // The login name and a resolved colour int fill the format arguments of an
                    // HTML string resource.
                    final Spanned msg = Html.fromHtml(getString(
                            R.string.racct_dlg_msg_login_youku
                            , AcctykApiBu.api().ykLogin().getLoginParams().name
                            , getResources().getColor(R.color.textcolor_6)));

                    mRacctConfirmDlg
                            .setDlgListener(mDlgListener)
                            .dlgView()
                            .setTitle(R.string.racct_logintv)
                            .setMsg(msg)
                            .btns()
                            .reset()
                            .setBtnsOrient(false)
                            .setBtn(DlgBtnId.POSITIVE, R.string.racct_dlg_btn_now, null)
                            .setBtn(DlgBtnId.NEGATIVE, R.string.racct_dlg_btn_later, null)
                            .setHighlightedBtn(DlgBtnId.POSITIVE);

                    mRacctConfirmDlg.showAsPopup();
                }
            }
        }

        private void handleLogout() {
            // Logout is only offered when a Yk login exists.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                if (mLogoutConfirmDlg.canShow()) {
                    int msgId;
                    // A device connected over WAN gets the change-account message; a LAN
                    // connection or no connection gets the plain logout message. The title reuses
                    // the logout button's text, which mCommListener switches between logout and
                    // change-account.
                    if (IdcApiBu.api().idcComm().isEstablished()
                            && IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.WAN)) {
                        msgId = R.string.acct_change_acct_dlg_msg;

                    } else {
                        msgId = R.string.acct_logout_dlg_msg;
                    }

                    mLogoutConfirmDlg
                            .setDlgListener(mDlgListener)
                            .dlgView()
                            .setTitle(mLogoutBtn.getText().toString())
                            .setMsg(msgId)
                            .btns()
                            .reset()
                            .setBtn(DlgBtnId.POSITIVE, R.string.ok, null)
                            .setBtn(DlgBtnId.NEGATIVE, R.string.cancel, null);

                    mLogoutConfirmDlg.showAsPopup();
                }
            }
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgBtnId id, Object extra) {
            if (stat().haveView()) {
                if (mRacctConfirmDlg == dlg) {
                    SupportApiBu.api().ut().ctrlClicked("racct_" + id);
                    if (DlgBtnId.POSITIVE == id) {
                        // WORKING makes setRacctStat call syncYkAcct; the result arrives in
                        // mRacctSyncListener, which returns the state to READY.
                        setRacctStat(RacctStat.WORKING);
                    }
                } else if (mLogoutConfirmDlg == dlg) {
                    SupportApiBu.api().ut().ctrlClicked("logout_" + id);
                    if (DlgBtnId.POSITIVE == id) {
                        AcctykApiBu.api().ykLogin().logout();
                    }
                } else {
                    // Only the two dialogs above use this listener.
                    AssertEx.logic(false);
                }
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {

        }
    };

    private IYkLoginStatListener mYkLoginStatListener = new IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(YkLoginStatChangeReason reason) {
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                mAcctName.setText(AcctykApiBu.api().ykLogin().getLoginParams().name);
                String isvipvalue = AcctykApiBu.api().ykLogin().getLoginParams().isVip;
                // A null isVip is treated like any value other than "1", so the user is shown as
                // not VIP.
                if ((isvipvalue != null) && isvipvalue.equals("1")) {
                    mAcctVipInfo.setText(getVipMsgInfo());
                    mBuyVipBtn.setText(R.string.acct_buy_long_yk_vip);
                    mVipIcon.setText(AcctykApiBu.api().ykLogin().getLoginParams().memberName);
                    mVipIcon.setVisibility(View.VISIBLE);
                } else {
                    mAcctVipInfo.setText(R.string.acct_not_youku_vip_msg);
                    mBuyVipBtn.setText(R.string.acct_buy_yk_vip);
                    mVipIcon.setVisibility(View.INVISIBLE);
                }

            } else {
                // On logout the racct button is hidden. The login UI is reopened only when the
                // reason is LOGOUT, not for other causes of a logged-out state.
                setRacctStat(RacctStat.OFFLINE);

                if (YkLoginStatChangeReason.LOGOUT == reason) {
                    AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkManualLoginHelper);
                }
            }
        }
    };

    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public void onYkManualLoginComplete(boolean succ, Object... args) {
            super.onYkManualLoginComplete(succ, args);

            // The current activity is finished, and a fresh account activity is opened only if the
            // manual login left a Yk login in place.
            if (stat().haveView()) {
                activity().finish();
                if (AcctykApiBu.api().ykLogin().isLogined()) {
                    AcctYkActivity.open(activity());
                }
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }
    };

    private IIdcCommListener mCommListener = new IIdcCommListener() {
        @Override
        public void onEstablished() {
            // The logout button text follows the connection type: logout for LAN, change account
            // for WAN. The availability listener is registered only once a connection exists.
            if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.LAN)) {
                mLogoutBtn.setText(R.string.acct_logout);
            } else if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.WAN)) {
                mLogoutBtn.setText(R.string.acct_change_acct);
            } else {
                AssertEx.logic(false);
            }

            RacctApiBu.api().observer().registerAvailListener(mRacctAvailListener);
        }

        @Override
        public void onDisconnected() {
            // Also called directly from onViewCreated, before the comm listener is registered, to
            // set the default logout text. The observer is checked before unregistering.
            if (RacctApiBu.api().isObserverAvailable()) {
                RacctApiBu.api().observer().unregisterAvailListenerIf(mRacctAvailListener);
            }

            mLogoutBtn.setText(R.string.acct_logout);
        }
    };

    private IRacctAvailListener mRacctAvailListener = new IRacctAvailListener() {
        @Override
        public void onRacctAvailable() {
            // 确保 racct 模块升级
            if (RacctApiBu.api().racct().getModuleVer() >= RacctPublic.MIN_VER_SUPPORT_YOUKU) {
                RacctApiBu.api().racct().registerEvtListener(mRacctEvtListener);
                setRacctStat(RacctStat.READY);

            } else {
                onRacctUnavailable();
            }
        }

        @Override
        public void onRacctUnavailable() {
            // The state goes to OFFLINE first, which cancels any sync. The event listener is then
            // removed only if the racct module can still be reached.
            setRacctStat(RacctStat.OFFLINE);

            if (RacctApiBu.api().isRacctAvailable()) {
                RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);
            }
        }
    };

    private IRacctSyncListener mRacctSyncListener = new IRacctSyncListener() {
        @Override
        public void onRacctSyncResult(boolean succ) {
            // The state returns to READY whether the sync succeeded or failed. The toast uses the
            // application context rather than the fragment.
            setRacctStat(RacctStat.READY);

            int msgId = succ ? R.string.racct_succ : R.string.racct_failed;
            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(msgId), Toast.LENGTH_SHORT).show();
        }
    };

    private IRacctEvtListener mRacctEvtListener = new IRacctEvtListener() {
        @Override
        public void onRacctEvt(RacctEvtParam p) {
            // A login request event from the device closes the confirmation dialog. A TV login
            // update closes it and sets READY only when it is for the Yk type and reports success.
            if (RacctEvtId.RACCT_LOGIN_REQ == p.evtId()) {
                mRacctConfirmDlg.dismissIf();

            } else if (RacctEvtId.TV_LOGIN_UPDATE == p.evtId()) {
                if (RacctType.YOUKU == p.as(RacctEvtParam_tvLoginUpdate.class).mType) {
                    if (p.as(RacctEvtParam_tvLoginUpdate.class).mSucc) {
                        mRacctConfirmDlg.dismissIf();
                        setRacctStat(RacctStat.READY);
                    }
                }
            }
        }};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.acct_title_yk));

        ((AvatarView) view().findViewById(R.id.acct_avatar)).setAvatarAcctType(AvatarAcctType.YOUKU);

        mAcctName = (TextView) view().findViewById(R.id.acct_name);

        mAcctVipInfo = (TextView) view().findViewById(R.id.acct_vip_info);

        mBuyVipBtn = (TextView) view().findViewById(R.id.buy_vip_btn);
        mBuyVipBtn.setOnClickListener(mClickListener);

        mVipIcon = (TextView) view().findViewById(R.id.acct_vip_icon);

        mRacctBtn = (TextView) view().findViewById(R.id.acct_racct);
        mRacctBtn.setBackgroundResource(R.drawable.btn_bg_dark_selector);
        mRacctBtn.setOnClickListener(mClickListener);

        mLogoutBtn = (TextView) view().findViewById(R.id.acct_logout);
        mLogoutBtn.setOnClickListener(mClickListener);

        // Initial state is set before listeners can report: onRacctUnavailable hides the racct
        // button, and onDisconnected sets the default logout text before the comm listener is
        // registered.
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
        mRacctAvailListener.onRacctUnavailable();

        mCommListener.onDisconnected();
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);

        // Each dialog is bound to the activity and prepared before any click can show it.
        mRacctConfirmDlg.setCaller(activity());
        mRacctConfirmDlg.prepare();

        mLogoutConfirmDlg.setCaller(activity());
        mLogoutConfirmDlg.prepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Open dialogs are closed and listeners unregistered so later callbacks stop reaching this
        // fragment's views.
        mLogoutConfirmDlg.dismissIf();
        mRacctConfirmDlg.dismissIf();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);

        mLogoutBtn = null;
        mRacctBtn = null;
        mAcctName = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup contentView) {
        super.onCreatePageContentView(inflater, contentView);
        inflater.inflate(R.layout.fragment_acct, contentView);
    }

    @Override
    protected UtPage getUtPage() {
        return UtPage.ACCOUNT_DETAIL_YOUKU;
    }

    /**
     * Does nothing when the state is unchanged. Example transitions: OFFLINE to READY when racct
     * becomes available, READY to WORKING when the user confirms, and WORKING to READY when the
     * sync result arrives. READY labels the button by the established device type (LAN or WAN),
     * enables it and cancels a pending sync. WORKING disables the button and starts syncYkAcct.
     * OFFLINE closes the dialog, hides the button and cancels a Yk sync.
     */
    private void setRacctStat(RacctStat racctStat) {
        if (mRacctStat != racctStat) {
            if (RacctStat.READY == racctStat) {
                if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.LAN)) {
                    mRacctBtn.setText(R.string.racct_logintv);
                } else if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.WAN)) {
                    mRacctBtn.setText(R.string.racct_logintv_ra);
                } else {
                    AssertEx.logic(false);
                }

                mRacctBtn.setEnabled(true);
                mRacctBtn.setVisibility(View.VISIBLE);

                if (RacctApiBu.api().isRacctAvailable()) {
                    RacctApiBu.api().racct().cancelSyncAcctIf();
                }

            } else if (RacctStat.WORKING == racctStat) {
                mRacctBtn.setText(R.string.racct_logintv_working);
                mRacctBtn.setEnabled(false);
                mRacctBtn.setVisibility(View.VISIBLE);

                if (RacctApiBu.api().isRacctAvailable()) {
                    RacctApiBu.api().racct().syncYkAcct(mRacctSyncListener);
                }

            } else if (RacctStat.OFFLINE == racctStat) {
                mRacctConfirmDlg.dismissIf();
                mRacctBtn.setVisibility(View.GONE);

                if (RacctApiBu.api().isRacctAvailable()) {
                    RacctApiBu.api().racct().cancelSyncYkAcctIf();
                }
            } else {
                AssertEx.logic(false);
            }

            // The stored state is updated only after all view and sync work for the new state has
            // been done.
            LogEx.i(tag(), "change stat from " + mRacctStat + " to " + racctStat);
            mRacctStat = racctStat;
        }
    }

    /**
     * Builds the VIP line by filling an HTML string resource with the member name, expiry time and
     * tickets from the current login params.
     */
    private CharSequence getVipMsgInfo(){
        return Html.fromHtml(getString(R.string.racct_vip_info, AcctykApiBu.api().ykLogin().getLoginParams().memberName,
                AcctykApiBu.api().ykLogin().getLoginParams().expTime,
                AcctykApiBu.api().ykLogin().getLoginParams().tickets));
    }
}
