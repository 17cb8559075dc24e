/*
 * Shows the list of remote-assistance numbers that were used before, and lets the user reconnect
 * to a number, delete numbers or start a new assist session. On each resume, fetchHistoryData
 * reloads the list from RaHistoryManager and builds a fresh adapter. The adapter calls back into
 * this fragment through IRaHistory to switch between normal and delete mode, to delete an item or
 * to connect to a number. A relay event listener is registered in onViewCreated and unregistered
 * in onDestroyView. It switches the bottom layer between its idle and connected states and may
 * show a caution popup when a connection fails.
 */
package com.yunos.tvhelper.ui.remoteassistant.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaCallActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaConnectActivity;
import com.yunos.tvhelper.ui.remoteassistant.adapter.RaHistoryAdapter;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaHistoryBean;
import com.yunos.tvhelper.ui.remoteassistant.util.RaHistoryManager;
import com.yunos.tvhelper.ui.remoteassistant.widget.RaCautionPopup;

import java.util.List;
import java.util.Properties;

public class RaHistoryFragment extends PageFragment implements RaHistoryAdapter.IRaHistory {
    private final String TAG = LogEx.tag(this);

    private TextView mAddRaView;
    private TextView mDisconnectView;
    private RaCautionPopup mCautionPopuup;

    /**
     * Layer indexes passed to showOneLayer. The history layer uses all three. The bottom layer
     * uses 0 while idle or after a failure or disconnect, and 1 after a successful relay connect.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_LOADING = 1;
    private static final int LAYER_CONTENT = 2;
    private LayerLayout mLayerLayout;
    private LayerLayout mLayerLayoutBottom;
    private RecyclerView mRecyclerView;
    private RaHistoryAdapter mAdapter;
    /**
     * Read again on every resume. The same list instance is handed to the adapter, so later size
     * checks on this field see what the adapter removed.
     */
    private List<RaHistoryBean> mRaHistoryBeanList;

    /**
     * Kept across resumes so a rebuilt adapter and the title bar start in the mode the user left
     * them in.
     */
    private RaHistoryAdapter.RaHistoryMode mRaMode;

    private final int RA_BOTTOM_ADD_NEW_RA = 0;
    private final int RA_BOTTOM_CANCEL_CONNECT = 1;


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.REMOTE_CONN_DEVICE;
    }

    public static RaHistoryFragment create() {
        return new RaHistoryFragment();
    }

    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.ra_history, container);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                    .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                    .setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        String title = getString(R.string.remote_assist_title);
        titlebar().center(TitleElem_title.class).setTitle(title);

        mLayerLayout = (LayerLayout) view.findViewById(R.id.ra_history_layer);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ra_history_recyclerview);
        view.findViewById(R.id.ra_guide_help_view).setOnClickListener(mOnClickListener);

        mLayerLayoutBottom = (LayerLayout)view.findViewById(R.id.ra_bottom_Layer);
        // Bottom area starts idle; only relay events move it to the connected layer.
        mLayerLayoutBottom.showOneLayer(LAYER_EMPTY);

        mAddRaView = (TextView) view.findViewById(R.id.ra_history_add_new_ra);
        mDisconnectView = (TextView) view.findViewById(R.id.ra_history_disconnect_ra);


        mAddRaView.setOnClickListener(mOnClickListener);
        mDisconnectView.setOnClickListener(mOnClickListener);

        mRaMode = RaHistoryAdapter.RaHistoryMode.OP_NORMAL;

        // The dialog field is created with the fragment, but it can only be bound to the activity
        // and prepared once the view exists.
        mDeleteConfirmDlg.setCaller(getActivity());
        mDeleteConfirmDlg.prepare();

        // Must be paired with the unregister in onDestroyView, or relay callbacks would touch
        // views that no longer exist.
        SupportApiBu.api().relay().registerEvtListener(mRelayEvtListener);
    }

    private RelayPublic.IRelayEvtListener mRelayEvtListener = new RelayPublic.IRelayEvtListener() {
        // Remembered from onStartRelayConnect so that a failed result can still tell which number
        // it was for.
        private String mPeerNumber;
        @Override
        public void onRelayNumberReady(@NonNull String number) {
        }

        @Override
        public void onStartRelayConnect(String peerNumber) {
            mPeerNumber = peerNumber;
        }

        @Override
        public void onRelayConnectResult(RelayPublic.RelayConnectErrCode emErrCode) {
            // A success shows layer 1 of the bottom area. Any other error code returns it to layer
            // 0, logs a disconnect event and may show the caution popup.
            if(emErrCode == RelayPublic.RelayConnectErrCode.SUCC) {
                mLayerLayoutBottom.showOneLayer(LAYER_LOADING);
            } else {
                mLayerLayoutBottom.showOneLayer(LAYER_EMPTY);
                Properties prop = new Properties();
                prop.put("name", "其他异常");
                SupportApiBu.api().ut().ctrlClicked(" Remote_Assist_Disconnect", prop);
                checkShowCaution(mPeerNumber);
            }
        }

        @Override
        public void onRelayDisconnectedIf() {
            mLayerLayoutBottom.showOneLayer(LAYER_EMPTY);
        }
    };

    /**
     * Shows the caution popup only when the failed peer number is a saved history entry. For
     * example, a failure for "123" shows it only if some history item has id "123". A null or
     * invalid number, or an empty history, shows nothing.
     */
    private void checkShowCaution(String peerNumber) {
        boolean bNeedShow = false;
        if(StrUtil.isValidStr(peerNumber)) {
            List<RaHistoryBean> historyList = RaHistoryManager.getRaHistory();
            if(historyList != null && historyList.size() != 0) {
                for(RaHistoryBean item : historyList) {
                    if(item.id.equals(peerNumber)) {
                        bNeedShow = true;
                        break;
                    }
                }
            }
        }

        if(bNeedShow) {
            mCautionPopuup = new RaCautionPopup();
            mCautionPopuup.setCaller(getActivity());

            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            // The popup cannot be dismissed by touching outside it, so the user has to act on it.
            opt.setCloseOnTouchOutside(false);

            mCautionPopuup.prepare(opt);
            mCautionPopuup.showAsPopup();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ra_history_add_new_ra){
                RaCallActivity.open(getContext());
            } else if(v.getId() == R.id.ra_guide_help_view){
                UiApiBu.h5().openBrowser(getActivity(), new UiH5Public.UiH5Opt("https://help.example/remotehelp-index.html").setUtPage(UtPublic.UtPage.REMOTE_ASSIST_GUIDE));
            } else if(v.getId() == R.id.ra_history_disconnect_ra) {
                // Only asks the connection to drop. The bottom layer is switched back later by
                // onRelayDisconnectedIf, not here.
                IdcApiBu.api().idcComm().disconnectIf();
                Properties prop = new Properties();
                prop.put("name", "主动点击断开");
                SupportApiBu.api().ut().ctrlClicked(" Remote_Assist_Disconnect", prop);
            }
        }
    };

    /**
     * Toggles the adapter between normal and delete mode. The title bar is rebuilt in
     * onOpModeChange, not here.
     */
    private View.OnClickListener mOnTitleBarR1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mAdapter != null) {
                mAdapter.changeRaHistoryMode();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        fetchHistoryData();
    }

    /**
     * Shows the loading layer first, then either the list or the empty layer. A fresh adapter is
     * built on every call, so list changes made elsewhere show up after a resume.
     */
    private void fetchHistoryData() {
        mLayerLayout.showOneLayer(LAYER_LOADING);

        mRaHistoryBeanList = RaHistoryManager.getRaHistory();
        if (mRaHistoryBeanList != null && mRaHistoryBeanList.size() != 0) {
            // In delete mode the right slot already holds the finish text set by onOpModeChange,
            // so the clean icon is only installed in normal mode.
            if(mRaMode == RaHistoryAdapter.RaHistoryMode.OP_NORMAL) {
                if (!titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1)) {
                    titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
                }
                titlebar().r1(TitleElem_imgbtn.class).setImg(R.mipmap.ra_clean_icon);
                titlebar().r1(TitleElem_imgbtn.class).setClickListener(mOnTitleBarR1Listener);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new RaHistoryAdapter(getContext(), mRaHistoryBeanList, this, mRaMode);
            mRecyclerView.setAdapter(mAdapter);
            mLayerLayout.showOneLayer(LAYER_CONTENT);
        } else {
            mLayerLayout.showOneLayer(LAYER_EMPTY);
        }
    }

    @Override
    public void onOpModeChange(RaHistoryAdapter.RaHistoryMode mode) {
        mRaMode = mode;
        // The right slot is cleared first because the two modes put different element types there:
        // text in delete mode and an image button in normal mode.
        titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);

        if(mRaMode == RaHistoryAdapter.RaHistoryMode.OP_DELETE) {
            titlebar().setElemAt(new TitleElem_text(),  TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().r1(TitleElem_text.class).setText(getString(R.string.op_finish));
            titlebar().r1(TitleElem_text.class).setClickListener(mOnTitleBarR1Listener);

            // In delete mode the back button is removed and adding a number is disabled. Together
            // with onBackPressed, this leaves the finish text as the only way out of delete mode.
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_1);
            mAddRaView.setEnabled(false);
        } else if(mRaMode == RaHistoryAdapter.RaHistoryMode.OP_NORMAL) {
            titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().r1(TitleElem_imgbtn.class).setImg(R.mipmap.ra_clean_icon);
            titlebar().r1(TitleElem_imgbtn.class).setClickListener(mOnTitleBarR1Listener);
            titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
            mAddRaView.setEnabled(true);
        }
    }

    private AppDlg mDeleteConfirmDlg = new AppDlg();
    @Override
    public void onItemDelete(RaHistoryBean bean) {
        // canShow keeps a second delete request from opening the dialog again while it is already
        // up.
        if (mDeleteConfirmDlg.canShow()) {
            mDeleteConfirmDlg.setDlgListener(mDeleteDlgListener).dlgView().setTitle(getResources().getString(R.string.delete_ra_number))
                    .setMsg(getResources().getString(R.string.confirm_delete_ra_number))
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, bean)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null)
                    .setTag(bean);
            mDeleteConfirmDlg.showAsPopup();
        }

        LogEx.i(TAG, "onItemDelete number:" + bean.id + "remain list:" + mRaHistoryBeanList.size());
    }

    private DlgDef.IAppDlgListener mDeleteDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId emBtnId, Object att) {
            // The dialog can outlive the view, so a confirmation that arrives after the view is
            // destroyed is ignored.
            if (stat().haveView()) {
                if (DlgDef.DlgBtnId.POSITIVE == emBtnId) {
                    RaHistoryBean itemBean = (RaHistoryBean)att;
                    deleteNumberItem(itemBean);
                }
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private void deleteNumberItem(RaHistoryBean bean){
        // Nothing to remove from a null or empty list. Otherwise the adapter removes the bean, and
        // the size check below sees that removal through the shared list.
        if(mRaHistoryBeanList == null || mRaHistoryBeanList.size() == 0) {
            return;
        } else {
            mAdapter.removeItem(bean);
        }

        // When the last number goes, the page falls back to the empty state in normal mode, and
        // the stored history is overwritten with an empty string. Otherwise the remaining list is
        // saved as JSON.
        if(mRaHistoryBeanList.size() == 0) {
            mLayerLayout.showOneLayer(LAYER_EMPTY);
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
            mRaMode = RaHistoryAdapter.RaHistoryMode.OP_NORMAL;
            RaHistoryManager.updateRaHistory("");
        } else {
            String str = JSON.toJSONString(mRaHistoryBeanList);
            RaHistoryManager.updateRaHistory(str);
        }

        if(mRaHistoryBeanList.size() == 0) {
            mAddRaView.setEnabled(true);

            // With no numbers left, this page is closed and the new-call screen is opened.
            // finish() does not detach the fragment at once, so getContext() still returns a
            // context here.
            getActivity().finish();
            RaCallActivity.open(getContext());
        }
    }

    /**
     * Runs after the login UI that checkAccountConnect starts. args[0] is the number passed to
     * showLoginUi.
     */
    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {
        @Override
        public void onTbManualLoginComplete(boolean bIsInline, Object... args) {
            super.onTbManualLoginComplete(bIsInline, args);
            if (!stat().haveView()) {
                return;
            }

            // Only Wi-Fi and mobile count as connected. Any other connectivity type shows a toast
            // and stops before a connect is tried.
            if ((ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI) &&
                    (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.MOBILE)) {
                Toast.makeText(getContext(), getString(R.string.network_is_not_connected), Toast.LENGTH_SHORT).show();
                return;
            }
            // The view is checked again and the user must actually be logged in, because login can
            // complete without success.
            if (stat().haveView() && AcctApiBu.api().tbLogin().isLogined()) {
                String number = (String)args[0];
                RaConnectActivity.open(activity(), number);
            }
        }

        @Override
        public boolean needTbRacctLogin() {
            return false;
        }
    };

    /**
     * Reconnecting to a saved number always goes through the login check first. The connect screen
     * opens only from the login helper callback.
     */
    @Override
    public void onConnectRemote(String number) {
        checkAccountConnect(number);
        SupportApiBu.api().ut().ctrlClicked("Click_Remote_Conn_Device");
    }

    private void checkAccountConnect(String number) {
        AcctApiBu.api().tbLogin().showLoginUi(mTbManualLoginHelper, number);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SupportApiBu.api().relay().unregisterEvtListenerIf(mRelayEvtListener);
    }

    @Override
    public boolean onBackPressed() {
        // In delete mode the back key is consumed and nothing happens, so the user must leave that
        // mode with the finish button.
        if (mRaMode == RaHistoryAdapter.RaHistoryMode.OP_DELETE){
            return true;
        }
        return super.onBackPressed();
    }
}
