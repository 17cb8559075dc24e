/*
 * A vertical panel of general remote keys. Volume, home, back, menu and the magic key share one
 * listener: it first notifies an optional interceptor, then sends the key through RcUtil. The
 * power key only opens a confirmation dialog, and that dialog's positive button sends a power
 * click. The owning fragment must call onFragmentViewCreated, which binds the dialog to the
 * fragment's activity, resets the view by running the disconnect handler and registers for
 * connection events; onFragmentDestroyView undoes this. Once a connection is established, two
 * package-info requests go out, and the magic key is shown only after both PKG_MPANEL and PKG_ASR
 * are reported as existing.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Resp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;

public class RcGeneralKeysView extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Kept as a field because its visibility changes with connection state and package-info
     * responses; the other keys are wired once and never referenced again.
     */
    private RcKeyContainer mMagicKey;
    /**
     * Optional observer set by setRcKeyEventInterceptor; it sees each down, up and click from the
     * ordinary keys before the key is sent, but it never receives power key events.
     */
    private RcCommon.IRcKeyEventListener mKeyEventInterceptor;
    /**
     * Non-null only between onFragmentViewCreated and onFragmentDestroyView; the power and dialog
     * listeners return early while it is null.
     */
    private BaseFragment mFragment;
    /**
     * Guards the one-time key wiring in onFinishInflate.
     */
    private boolean mOnFinishInflateCalled;
    private AppDlg mPowerConfirmDlg = new AppDlg();

    private static final String PKG_ASR = "com.yunos.tv.alitvasr";
    private static final String PKG_MPANEL = "com.yunos.tv.mpanel";

    /**
     * Set from package-info responses and reset to false on disconnect; the magic key is shown
     * only when both flags are true.
     */
    private boolean mHaveAsr;
    private boolean mHaveMpanel;

    public RcGeneralKeysView(Context context) {
        super(context);
        constructor();
    }

    public RcGeneralKeysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcGeneralKeysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must hold each of these ids as an RcKeyContainer, otherwise the cast or the
        // setKeyEventListener call fails.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            RcKeyContainer key;

            key = (RcKeyContainer) findViewById(R.id.rc_key_voldown);
            key.setKeyEventListener(mKeyListener);

            key = (RcKeyContainer) findViewById(R.id.rc_key_volup);
            key.setKeyEventListener(mKeyListener);

            key = (RcKeyContainer) findViewById(R.id.rc_key_home);
            key.setKeyEventListener(mKeyListener);

            key = (RcKeyContainer) findViewById(R.id.rc_key_back);
            key.setKeyEventListener(mKeyListener);

            key = (RcKeyContainer) findViewById(R.id.rc_key_menu);
            key.setKeyEventListener(mKeyListener);

            // Power has its own listener, so pressing and releasing it sends nothing; only a click
            // acts.
            key = (RcKeyContainer) findViewById(R.id.rc_key_power);
            key.setKeyEventListener(mPowerKeyListener);

            mMagicKey = (RcKeyContainer) findViewById(R.id.rc_key_magic);
            mMagicKey.setKeyEventListener(mKeyListener);
        }
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {

        mFragment = fragment;
        // The dialog needs the activity as its caller before prepare, and both steps must happen
        // before the power key can show it.
        mPowerConfirmDlg.setCaller(mFragment.activity());
        mPowerConfirmDlg.prepare();

        // Running the disconnect handler first puts the view in its idle state (magic key hidden,
        // both flags false, pending requests cancelled) before it starts listening for connection
        // events; this needs onFinishInflate to have set mMagicKey.
        mCommListener.onDisconnected();
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {

        // Unregisters and dismisses the dialog before clearing mFragment, so the dialog does not
        // outlive the fragment's view.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        mPowerConfirmDlg.dismissIf();
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    /**
     * Shared by every ordinary key, including the magic key. Down and up go to the interceptor and
     * then to RcUtil.sendKeyEventIf, with the second argument true for down and false for up.
     * Clicks reach only the interceptor.
     */
    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {

        @Override
        public void onKeyDown(int keyId) {

            if (mKeyEventInterceptor != null) {
                mKeyEventInterceptor.onKeyDown(keyId);
            }

            RcUtil.getInst().sendKeyEventIf(keyId, true, true);
        }

        @Override
        public void onKeyUp(int keyId) {

            if (mKeyEventInterceptor != null) {
                mKeyEventInterceptor.onKeyUp(keyId);
            }

            RcUtil.getInst().sendKeyEventIf(keyId, false, true);
        }

        @Override
        public void onKeyClick(int keyId) {

            if (mKeyEventInterceptor != null) {
                mKeyEventInterceptor.onKeyClick(keyId);
            }
        }
    };

    private RcCommon.IRcKeyEventListener mPowerKeyListener = new RcCommon.IRcKeyEventListener() {

        @Override
        public void onKeyDown(int keyId) {
        }

        @Override
        public void onKeyUp(int keyId) {
        }

        @Override
        public void onKeyClick(int keyId) {

            // A click that arrives after the fragment's view is destroyed is ignored.
            if (null == mFragment) {
                return;
            }

            if (R.id.rc_key_power == keyId) {

                // The dialog is rebuilt on each click and shown only while the link is established
                // and canShow allows it; otherwise the click does nothing.
                if (IdcApiBu.api().idcComm().isEstablished() && mPowerConfirmDlg.canShow()) {

                    mPowerConfirmDlg
                            .setDlgListener(mDlgListener)
                            .dlgView().setTitle(R.string.rc_confirm_poweroff_title)
                            .setMsg(R.string.rc_confirm_poweroff_msg)
                            .btns().reset()
                            .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                            .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);

                    mPowerConfirmDlg.showAsPopup();
                }
            } else {
                // Only the power key is wired to this listener, so any other id is a logic error.
                AssertEx.logic(false);
            }
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object tag) {

            if (null == mFragment) {
                return;
            }

            if (mPowerConfirmDlg == dlg) {

                if (DlgDef.DlgBtnId.POSITIVE == btnId) {
                    // Power is sent only after the user confirms; the negative button and
                    // cancelling send nothing.
                    RcUtil.getInst().sendKeyClickEventIf(R.id.rc_key_power, true);
                }
            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {

            // Both packages are queried together. Their responses reach mCmdRespHandler separately
            // and in any order, which is why each flag is stored on its own.
            IdcPacket_Cmd_PackageInfo_Req req = new IdcPacket_Cmd_PackageInfo_Req();
            req.mPkg = PKG_MPANEL;

            IdcPacket_Cmd_PackageInfo_Req req2 = new IdcPacket_Cmd_PackageInfo_Req();
            req2.mPkg = PKG_ASR;

            IdcApiBu.api().idcCmds().sendCmdReq(req, mCmdRespHandler);
            IdcApiBu.api().idcCmds().sendCmdReq(req2, mCmdRespHandler);
        }

        @Override
        public void onDisconnected() {

            mMagicKey.setVisibility(View.GONE);
            mHaveMpanel = false;
            mHaveAsr = false;

            // Pending requests for mCmdRespHandler are cancelled only when the command API reports
            // itself available.
            if (IdcApiBu.api().isIdcCmdsAvailable()) {
                IdcApiBu.api().idcCmds().cancelReqIf(mCmdRespHandler);
            }
        }
    };

    private IdcPublic.IIdcCmdRespHandler mCmdRespHandler = new IdcPublic.IIdcCmdRespHandler() {

        @Override
        public void onResp(IdcPacket_CmdRespBase resp) {

            // Responses of any other type are ignored.
            if (resp instanceof IdcPacket_Cmd_PackageInfo_Resp) {

                IdcPacket_Cmd_PackageInfo_Resp info = (IdcPacket_Cmd_PackageInfo_Resp) resp;

                // A response for any other package leaves both flags unchanged.
                if (info.mPkg.equals(PKG_MPANEL)) {
                    mHaveMpanel = info.mExisted;
                } else if (info.mPkg.equals(PKG_ASR)) {
                    mHaveAsr = info.mExisted;
                }

                // Visibility is only ever raised here. For example, if PKG_MPANEL true arrives
                // first, the key stays hidden; when PKG_ASR true follows, it appears. A later
                // response reporting a package missing clears its flag but does not hide the key;
                // only onDisconnected hides it.
                if (mHaveMpanel && mHaveAsr) {
                    mMagicKey.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Only one interceptor may be set at a time; call clearRcKeyEventInterceptor before setting
     * another, or the duplicate assertion trips.
     */
    public void setRcKeyEventInterceptor(RcCommon.IRcKeyEventListener l) {

        AssertEx.logic(l != null);
        AssertEx.logic("duplicated called", mKeyEventInterceptor == null);

        mKeyEventInterceptor = l;
    }

    public void clearRcKeyEventInterceptor() {
        mKeyEventInterceptor = null;
    }

    /**
     * Looks the container up on every call, so the layout must contain rc_general_more_container.
     */
    public ViewGroup getMoreContainer() {
        return (ViewGroup) findViewById(R.id.rc_general_more_container);
    }
}
