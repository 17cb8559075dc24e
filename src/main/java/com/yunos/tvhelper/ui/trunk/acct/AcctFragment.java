/*
 * Account page for the logged-in Tb account: it shows the account nick, a button that pushes this
 * login to a connected device (racct), and a logout or change-account button. onViewCreated wires
 * the views, forces the racct and connection states to offline, then registers listeners. From
 * there control flows down a chain: an established connection registers the racct availability
 * listener, availability registers the event listener and sets READY, and a confirmed dialog sets
 * WORKING to start a sync. All of these paths meet in setRacctStat, which holds the shared button
 * state. onDestroyView dismisses both dialogs and unregisters the connection and login listeners.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic.ITbLoginStatListener;
import com.yunos.tvhelper.account.api.AcctPublic.TbLoginStatChangeReason;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctAvailListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctEvtListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.IRacctSyncListener;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtId;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtParam;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctEvtParam_tvLoginUpdate;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic.RacctType;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic.UtPage;
import com.yunos.tvhelper.ui.app.UiAppDef.AvatarAcctType;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.DlgBtnId;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.IAppDlgListener;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef.TitlebarRoomId;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.AvatarView;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.acct.AcctDef.RacctStat;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctActivity;

public class AcctFragment extends PageFragment {
    private TextView mRacctBtn;
    private TextView mLogoutBtn;
    private TextView mAcctName;
    /**
     * Starts as null, so the first setRacctStat(OFFLINE) call from onViewCreated passes the
     * equality check and hides the racct button.
     */
    private RacctStat mRacctStat;

    /**
     * Each dialog is created once per fragment and prepared in onViewCreated. mDlgListener tells
     * the two apart by object identity.
     */
    private AppDlg mRacctConfirmDlg = new AppDlg();
    private AppDlg mLogoutConfirmDlg = new AppDlg();

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v2) {
            // Clicks that arrive after onDestroyView are dropped, because the view fields are null
            // by then.
            if (!stat().haveView()) {
                return;
            }

            // Reports the click under the view's resource entry name, for example acct_racct for
            // the racct button.
            SupportApiBu.api().ut().ctrlClicked(getResources().getResourceEntryName(v2.getId()));

            if (R.id.acct_racct == v2.getId()) {
                handleRacct();

            } else if (R.id.acct_logout == v2.getId()) {
                handleLogout();

            } else {
                // Only the two buttons use this listener, so any other id is a logic error.
                AssertEx.logic(false);
            }
        }

        private void handleRacct() {
            // The prompt appears only while the racct service is available and the dialog says it
            // can be shown.
            if (RacctApiBu.api().isRacctAvailable()
                    && mRacctConfirmDlg.canShow()) {
                // The HTML string resource takes two format arguments, the current login nick and
                // a text colour, so the nick can be styled inside the message.
                Spanned msg = Html.fromHtml(
                        getString(R.string.racct_dlg_msg_login_taobao,
                            AcctApiBu.api().tbLogin().getLoginParams().nick,
                            getResources().getColor(R.color.textcolor_6))
                );

                mRacctConfirmDlg.setDlgListener(mDlgListener)
                        .dlgView().setTitle(R.string.racct_logintv).setMsg(msg)
                        .btns().reset().setBtnsOrient(false)
                        .setBtn(DlgBtnId.POSITIVE, R.string.racct_dlg_btn_now, null)
                        .setBtn(DlgBtnId.NEGATIVE, R.string.racct_dlg_btn_later, null)
                        .setHighlightedBtn(DlgBtnId.POSITIVE);
                mRacctConfirmDlg.showAsPopup();
            }
        }

        private void handleLogout() {
            if (AcctApiBu.api().tbLogin().isLogined()
                    && mLogoutConfirmDlg.canShow()) {
                // A connection that is established and of WAN type gets the change-account
                // wording. No connection, or a LAN connection, gets the logout wording.
                int msgId = (IdcApiBu.api().idcComm().isEstablished())
                        && IdcApiBu.api().idcComm().getEstablishedDevInfo()
                            .checkType(IdcDevType.WAN)
                        ? R.string.acct_change_acct_dlg_msg
                        : R.string.acct_logout_dlg_msg;

                // The title reuses the logout button's current text, which mCommListener switches
                // between logout and change account.
                mLogoutConfirmDlg.setDlgListener(mDlgListener)
                        .dlgView().setTitle(mLogoutBtn.getText().toString()).setMsg(msgId)
                        .btns().reset()
                        .setBtn(DlgBtnId.POSITIVE, R.string.ok, null)
                        .setBtn(DlgBtnId.NEGATIVE, R.string.cancel, null)
                        ;
                mLogoutConfirmDlg.showAsPopup();
            }
        }
    };

    private IAppDlgListener mDlgListener = new IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgBtnId btnId, Object extra) {
            if (!stat().haveView()) {
                return;
            }

            if (mRacctConfirmDlg == dlg) {
                // The button id's string form is appended to a per-dialog prefix, so the two
                // dialogs' clicks are reported apart.
                SupportApiBu.api().ut().ctrlClicked("racct_" + String.valueOf(btnId));
                if (DlgBtnId.POSITIVE == btnId) {
                    // Moving to WORKING starts the sync inside setRacctStat. The negative button
                    // is only reported.
                    setRacctStat(RacctStat.WORKING);
                }

            } else if (mLogoutConfirmDlg == dlg) {
                SupportApiBu.api().ut().ctrlClicked("logout_" + String.valueOf(btnId));
                if (DlgBtnId.POSITIVE == btnId) {
                    // The logout reaches mTbLoginStatListener, which sets OFFLINE and opens the
                    // login UI because the reason is LOGOUT.
                    AcctApiBu.api().tbLogin().logout();
                }

            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private ITbLoginStatListener mTbLoginStatListener =  new ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(TbLoginStatChangeReason reason) {
            // While still logged in, only the nick label is refreshed.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                mAcctName.setText(AcctApiBu.api().tbLogin().getLoginParams().nick);

            } else {
                setRacctStat(RacctStat.OFFLINE);

                if (TbLoginStatChangeReason.LOGOUT == reason) {
                    // Only an explicit logout reopens the login UI, and it passes the helper
                    // below, which asks for racct login as well.
                    AcctApiBu.api().tbLogin().showLoginUi(activity(), mTbManualLoginHelper);
                }
            }

        }
    };

    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {
        @Override
        public boolean needTbRacctLogin() {
            return true;
        }

        @Override
        public void onTbManualLoginComplete(boolean succ, Object... args) {
            // Calls the base handling first. If the view is already gone, the page is left alone.
            super.onTbManualLoginComplete(succ, args);

            if (!stat().haveView()) {
                return;
            }

            // The page is finished, and it is reopened only if the login succeeded, so a new
            // account gets a freshly built page.
            activity().finish();

            if (AcctApiBu.api().tbLogin().isLogined()) {
                AcctActivity.open(activity());
            }
        }
    };

    private IIdcCommListener mCommListener = new IIdcCommListener() {
        @Override
        public void onEstablished() {
            // The logout button label follows the connection type: LAN means logout, WAN means
            // change account.
            if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.LAN)) {
                mLogoutBtn.setText(R.string.acct_logout);

            } else if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.WAN)) {
                mLogoutBtn.setText(R.string.acct_change_acct);

            } else {
                AssertEx.logic(false);
            }

            // Racct availability is only tracked while a connection is established.
            RacctApiBu.api().observer().registerAvailListener(mRacctAvailListener);
        }

        @Override
        public void onDisconnected() {
            // The observer is touched only if it is available. The If variant also tolerates a
            // listener that was never registered.
            if (RacctApiBu.api().isObserverAvailable()) {
                RacctApiBu.api().observer().unregisterAvailListenerIf(mRacctAvailListener);
            }

            mLogoutBtn.setText(R.string.acct_logout);
        }
    };

    private IRacctAvailListener mRacctAvailListener = new IRacctAvailListener() {
        @Override
        public void onRacctAvailable() {
            // Remote events such as TV login updates are received only while racct is available.
            RacctApiBu.api().racct().registerEvtListener(mRacctEvtListener);
            setRacctStat(RacctStat.READY);
        }

        @Override
        public void onRacctUnavailable() {
            setRacctStat(RacctStat.OFFLINE);
            // OFFLINE is set first so any running sync is cancelled, then the event listener is
            // removed if the service still exists.
            if (RacctApiBu.api().isRacctAvailable()) {
                RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);
            }
        }
    };

    private IRacctSyncListener mRacctSyncListener = new IRacctSyncListener() {
        @Override
        public void onRacctSyncResult(boolean succ) {
            // Going back to READY re-enables the button and calls cancelSyncAcctIf through
            // setRacctStat.
            setRacctStat(RacctStat.READY);

            int msgId = succ ? R.string.racct_succ : R.string.racct_failed;
            // Uses the application context rather than the fragment, so the toast does not depend
            // on the page's view.
            Toast.makeText(LegoApp.ctx(),
                    LegoApp.ctx().getString(msgId),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private IRacctEvtListener mRacctEvtListener = new IRacctEvtListener() {
        @Override
        public void onRacctEvt(RacctEvtParam param) {
            // A login request coming from the remote side closes the local confirm prompt.
            if (RacctEvtId.RACCT_LOGIN_REQ == param.evtId()) {
                mRacctConfirmDlg.dismissIf();

            } else if (RacctEvtId.TV_LOGIN_UPDATE == param.evtId()
                    && RacctType.TAOBAO == param.as(RacctEvtParam_tvLoginUpdate.class).mType
                    && param.as(RacctEvtParam_tvLoginUpdate.class).mSucc) {
                // A successful TV login of TAOBAO type means the sync is done from the TV's side,
                // so the prompt closes and the button returns to READY.
                mRacctConfirmDlg.dismissIf();
                setRacctStat(RacctStat.READY);
            }
        }
    };

    // ***************************************
    // life cycle
    // ***************************************
    @Override
    public void onViewCreated(View v, Bundle state) {
        super.onViewCreated(v, state);

        // titBar
        titlebar().setElemAt(new TitleElem_title(), TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class)
                .setTitle(getString(R.string.acct_title_yk));

        // view
        ((AvatarView) view().findViewById(R.id.acct_avatar))
                .setAvatarAcctType(AvatarAcctType.TAOBAO);

        mAcctName = (TextView)view().findViewById(R.id.acct_name);

        mRacctBtn = (TextView)view().findViewById(R.id.acct_racct);
        mRacctBtn.setBackgroundResource(R.drawable.btn_bg_dark_selector);
        mRacctBtn.setOnClickListener(mClickListener);

        mLogoutBtn = (TextView)view().findViewById(R.id.acct_logout);
        mLogoutBtn.setOnClickListener(mClickListener);

        // Registered before the initial states are forced, so login changes are seen from the
        // start.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);

        // 假设刚打开时，racct(observer)不可用
        mRacctAvailListener.onRacctUnavailable();
        // 假设刚打开时，comm 断开的
        mCommListener.onDisconnected();
        // Registered after the forced disconnected and unavailable states, so any later
        // onEstablished starts from OFFLINE with the logout label.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);

        // Each dialog needs the activity as caller and a prepare call before showAsPopup can be
        // used.
        mRacctConfirmDlg.setCaller(activity());
        mRacctConfirmDlg.prepare();

        mLogoutConfirmDlg.setCaller(activity());
        mLogoutConfirmDlg.prepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Open dialogs are closed before the listeners are dropped, so no prompt outlives the
        // view.
        mLogoutConfirmDlg.dismissIf();
        mRacctConfirmDlg.dismissIf();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        // The views are released here, and the click, dialog and login-helper listeners check
        // stat().haveView() before using them.
        mLogoutBtn = null;
        mRacctBtn = null;
        mAcctName = null;
    }

    // ***************************************
    // create view
    // ***************************************
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup view) {
        super.onCreatePageContentView(inflater, view);

        // The page layout is inflated into the container supplied by the base page.
        inflater.inflate(R.layout.fragment_acct, view);
    }

    // ***************************************
    // private
    // ***************************************
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * A simple state machine for the racct button. Setting the same state again does nothing, so a
     * sync is never restarted twice. For example, READY to WORKING shows the working label,
     * disables the button and calls syncAcct, and the sync result then moves it back to READY.
     */
    private void setRacctStat(RacctStat stat) {
        if (mRacctStat == stat) {
            return;
        }

        if (RacctStat.READY == stat) {
            // READY reads the established device info, so this branch assumes a LAN or WAN
            // connection is in place.
            if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.LAN)) {
                mRacctBtn.setText(R.string.racct_logintv);

            } else if (IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcDevType.WAN)) {
                mRacctBtn.setText(R.string.racct_logintv_ra);

            } else {
                AssertEx.logic(false);
            }

            mRacctBtn.setEnabled(true);
            mRacctBtn.setVisibility(View.VISIBLE);

            // Leaving WORKING for READY cancels any sync that is still pending.
            if (RacctApiBu.api().isRacctAvailable()) {
                RacctApiBu.api().racct().cancelSyncAcctIf();
            }

        } else if (RacctStat.WORKING == stat) {
            mRacctBtn.setText(R.string.racct_logintv_working);
            mRacctBtn.setEnabled(false);
            mRacctBtn.setVisibility(View.VISIBLE);

            if (RacctApiBu.api().isRacctAvailable()) {
                RacctApiBu.api().racct().syncAcct(mRacctSyncListener);
            }

        } else if (RacctStat.OFFLINE == stat) {
            // Going offline closes the confirm prompt and hides the button instead of disabling
            // it.
            mRacctConfirmDlg.dismissIf();
            mRacctBtn.setVisibility(View.GONE);

            if (RacctApiBu.api().isRacctAvailable()) {
                RacctApiBu.api().racct().cancelSyncAcctIf();
            }

        } else {
            AssertEx.logic(false);
        }

        // The log is written before assignment, so it shows both the old and the new state.
        LogEx.i(tag(), "change stat from " + mRacctStat + " to " + stat);
        mRacctStat = stat;
    }

    // ***************************************
    // ut
    // ***************************************
    @Override
    protected UtPage getUtPage() {
        // Identifies this page to the usage tracker.
        return UtPage.ACCOUNT_DETAIL_TAOBAO;
    }
}
