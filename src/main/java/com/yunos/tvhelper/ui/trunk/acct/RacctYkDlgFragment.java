/*
 * Shows the dialog that offers to log the TV into the phone's Youku account. It works like the
 * Taobao dialog but queries the Youku login. The dialog is filled in only once the device link is
 * up and the remote-account service reports available, after which remote-account events are
 * watched. The positive button hands the Youku login and sync to RacctDlgBiz. Every button, back
 * press or popup cancel finishes the hosting activity, as do the service becoming unavailable and
 * a successful Youku login reported by the TV.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.popup.PopupWrapperView;
import com.yunos.tvhelper.ui.trunk.R;

public class RacctYkDlgFragment extends PageFragment {
    // ------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    // ------------------------------------------------------------------

    private AppDlgView mDlgView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared fragment_racct_dlg layout must keep the AppDlgView as the wrapper's first
        // child, or this cast fails.
        PopupWrapperView wrapper = (PopupWrapperView) view().findViewById(R.id.racct_dlg_wrapper);
        wrapper.setCancelEventListener(mPopupCancelEvtListener);
        mDlgView = (AppDlgView) wrapper.getChildAt(0);

        // Registered only after mDlgView is set, because the availability callback fills it in.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration from onViewCreated so link events stop reaching this fragment
        // after its view is destroyed.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        mDlgView = null;
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the negative button, closing the activity, and true reports the press
        // as handled.
        mPopupCancelEvtListener.onPopupCancelEvt();
        return true;
    }

    private PopupDef.IPopupCancelEvtListener mPopupCancelEvtListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            // Outside cancels reuse the click handler with NEGATIVE, so there is a single exit
            // path.
            mDlgBtnsClickListener.onDlgBtnClicked(mDlgView.btns(),
                    DlgDef.DlgBtnId.NEGATIVE,
                    null);
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            // Availability is observed only while the device link is up and is unregistered on
            // disconnect.
            RacctApiBu.api().observer().registerAvailListener(mRacctAvailListener);
        }

        @Override
        public void onDisconnected() {
            RacctApiBu.api().observer().unregisterAvailListenerIf(mRacctAvailListener);
        }
    };

    private RacctPublic.IRacctAvailListener mRacctAvailListener = new RacctPublic.IRacctAvailListener() {
        @Override
        public void onRacctAvailable() {
            // If Youku is logged in, the account name from the login params is formatted into an
            // HTML message with a resource color, and both buttons get true as their third
            // argument. Otherwise a fixed message with a Youku login button is shown and the
            // buttons get false.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                int desc24SpBgColor = getResources().getColor(R.color.textcolor_6);
                Spanned desc24Sp = Html.fromHtml(getString(R.string.racct_dlg_msg_login_youku,
                        AcctykApiBu.api().ykLogin().getLoginParams().name,
                        desc24SpBgColor));

                mDlgView.setTitle(R.string.racct_logintv)
                        .setMsg(desc24Sp)
                        .btns()
                        .reset()
                        .setBtnsOrient(false)
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.racct_dlg_btn_now, true)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.racct_dlg_btn_later, true)
                        .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE)
                        .setClickListener(mDlgBtnsClickListener)
                        .doInflate();
            } else {
                mDlgView.setTitle(R.string.racct_logintv)
                        .setMsg(R.string.racct_dlg_msg_not_login_youku)
                        .btns()
                        .reset()
                        .setBtnsOrient(false)
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.racct_dlg_btn_login_youku, false)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.racct_dlg_btn_later, false)
                        .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE)
                        .setClickListener(mDlgBtnsClickListener)
                        .doInflate();
            }

            // Event listening starts only after the dialog content exists, and onRacctUnavailable
            // removes it.
            RacctApiBu.api().racct().registerEvtListener(mRacctEvtListener);
        }

        @Override
        public void onRacctUnavailable() {
            RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);
            // The view check avoids finishing once the view has already been torn down.
            if (stat().haveView()) {
                activity().finish();
            }
        }
    };

    private DlgDef.IDlgBtnsClickListener mDlgBtnsClickListener = new DlgDef.IDlgBtnsClickListener() {
        @Override
        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object obj) {
            // Input arriving after the view is gone is dropped without finishing.
            if (!stat().haveView()) {
                return;
            }

            if (DlgDef.DlgBtnId.POSITIVE == btnId) {
                // The sync is handed to the static RacctDlgBiz instance before finishing, so its
                // login helper still receives the result after this dialog is closed.
                RacctDlgBiz.getInst().syncYkAcct(activity());
            }

            activity().finish();
        }
    };

    private RacctPublic.IRacctEvtListener mRacctEvtListener = new RacctPublic.IRacctEvtListener() {
        @Override
        public void onRacctEvt(RacctPublic.RacctEvtParam param) {
            if (RacctPublic.RacctEvtId.TV_LOGIN_UPDATE == param.evtId()) {
                // Only a successful Youku TV login ends the dialog; Taobao updates and failures
                // leave it open. The pending Youku sync is cancelled because the TV already
                // reports the login.
                if (RacctPublic.RacctType.YOUKU == param.as(RacctPublic.RacctEvtParam_tvLoginUpdate.class).mType
                        && param.as(RacctPublic.RacctEvtParam_tvLoginUpdate.class).mSucc) {
                    RacctDlgBiz.getInst().cancelSyncYkAcctIf();
                    if (stat().haveView()) {
                        activity().finish();
                    }
                }
            }
        }
    };

    // ------------------------------------------------------------------

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_racct_dlg, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ACCOUNT_RACCT_YOUKU_DLG;
    }

    // ------------------------------------------------------------------

}
