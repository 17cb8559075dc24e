/*
 * Shows the remote-assistance page as a vertical list of function entries (login, movie, app,
 * game, and a desktop entry when the remote device supports it) and opens other screens when an
 * entry is clicked. On view creation it builds the item data; if the inter-device connection is
 * up, it registers the connection and relay listeners and builds the adapter, and otherwise it
 * closes the activity. Desktop support is found asynchronously: the connection listener's
 * onEstablished asks for a system property, and if the answer is not "true" it asks whether two
 * files exist. Each response updates shared fields and may append the desktop entry. Back presses
 * and the disconnect button ask for confirmation before disconnecting, and a relay disconnect
 * returns the user to the history screen.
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
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_PathInfo_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_SysProp_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_SysProp_Resp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaDesktopActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaHistoryActivity;
import com.yunos.tvhelper.ui.remoteassistant.adapter.RaFunctionAdapter;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaFunctionBean;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaFunctionDo;
import com.yunos.tvhelper.ui.remoteassistant.widget.VerticalItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class RaFunctionFragment extends PageFragment {

    private final String TAG = LogEx.tag(this);
    /**
     * Item data built by initData and handed to the adapter. refreshContent does nothing while
     * this or its list is null.
     */
    @Nullable
    private RaFunctionDo mFunctionDo;
    @Nullable
    private RecyclerView mRecyclerView;
    /**
     * Created only in refreshContent, which runs only when the connection is already established.
     * It stays null otherwise, so checkUpdateRaFuncView and onDestroyView check it first.
     */
    @Nullable
    private RaFunctionAdapter mAdapter;
    @Nullable
    private View mDisconnectRaView;
    /**
     * A single dialog instance, prepared once in initUI and reconfigured each time
     * showDisconnectDlg shows it.
     */
    private AppDlg mDisconnectDlg = new AppDlg();

    /**
     * Files checked on the remote device. Desktop support is inferred when both are reported to
     * exist.
     */
    private String RA_DESKTOP_PATH_1 = "/system/bin/ScreenService";
    private String RA_DESKTOP_PATH_2 = "/system/lib/libscreenservice.so";
    /**
     * Remote system property. If its value is exactly "true", desktop support is set without any
     * file checks.
     */
    private String RA_DESKTOP_PROP = "ro.media.screenservice";

    /**
     * Set only by a matching property response and never cleared by this class.
     */
    private boolean mSupportDesktop = false;
    /**
     * Holds the existence answer for each queried path. Only the two desktop paths are requested
     * in this class.
     */
    private HashMap<String, Boolean> mPathExistMap = new HashMap<>();

    public static RaFunctionFragment create() {
        return new RaFunctionFragment();
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.REMOTE_ASSIST;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.ra_function, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar() //
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        String title = getString(R.string.remote_assist_title);

        titlebar().center(TitleElem_title.class).setTitle(title);

        initUI(view);
        initData();

        if (IdcApiBu.api().idcComm().isEstablished()) {
            IdcApiBu.api().idcComm().registerCommListener(mCommListener);
            SupportApiBu.api().relay().registerEvtListener(mRelayListener);
            refreshContent();
        } else {
            activity().finish();
        }
    }

    /**
     * True if the property flag is set, or if the map has exactly two entries and both desktop
     * paths map to true. Example: after one answer {PATH_1=true} the size is 1, so the result is
     * false; {PATH_1=true, PATH_2=false} is also false.
     */
    private boolean isSupportRaDesktop() {
        return mSupportDesktop || (2 == mPathExistMap.size()
                && mPathExistMap.containsKey(RA_DESKTOP_PATH_1) && mPathExistMap.get(RA_DESKTOP_PATH_1)
                && mPathExistMap.containsKey(RA_DESKTOP_PATH_2) && mPathExistMap.get(RA_DESKTOP_PATH_2));
    }

    /**
     * Runs after every command response. The adapter must hold exactly 4 items, so a list that
     * initData already built with the desktop entry (5 items, e.g. when the fragment keeps its
     * state across view recreation) is left unchanged.
     */
    public void checkUpdateRaFuncView() {
        if (null != mAdapter && mAdapter.getItemCount() == 4) { // only the four base items so far, so the desktop item is added once
            if (isSupportRaDesktop()) {
                RaFunctionBean bean = new RaFunctionBean();
                bean.mResInvalidId = R.mipmap.ra_desktop_invalid;
                bean.mResValidId = R.mipmap.ra_desktop_valid;
                // The title must match R.string.ra_fun_desktop, because onItemClick picks the
                // target screen by comparing titles.
                bean.title = LegoApp.ctx().getString(R.string.ra_fun_desktop);

                mAdapter.addItem(bean);
            }
        }
    }

    /**
     * One handler serves every request sent here and tells responses apart by their runtime type.
     */
    private IdcPublic.IIdcCmdRespHandler mCmdRespHandler = new IdcPublic.IIdcCmdRespHandler() {

        @Override
        public void onResp(IdcPacket_CmdRespBase resp) {
            if (resp instanceof IdcPacket_Cmd_PathInfo_Resp) {
                IdcPacket_Cmd_PathInfo_Resp pathResp = (IdcPacket_Cmd_PathInfo_Resp) resp;
                // Only the first answer for each path is kept, and later answers for the same path
                // are ignored.
                if (!mPathExistMap.containsKey(pathResp.mPath)) {
                    mPathExistMap.put(pathResp.mPath, pathResp.exists);
                }
            } else if (resp instanceof IdcPacket_Cmd_SysProp_Resp) {
                IdcPacket_Cmd_SysProp_Resp sysResp = (IdcPacket_Cmd_SysProp_Resp) resp;
                // Any other key or value falls back to the file checks. Each such response sends a
                // new pair of path requests.
                if (sysResp.mPropKey.equals(RA_DESKTOP_PROP) && sysResp.mPropVal.equals("true")) {
                    mSupportDesktop = true;
                } else {
                    queryDeskTopByPath();
                }
            }
            // Runs after both kinds of response, so the desktop entry appears as soon as the last
            // needed answer arrives.
            checkUpdateRaFuncView();
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // query system property, "ro.media.screenservice"
            IdcPacket_Cmd_SysProp_Req cmdSysReq = new IdcPacket_Cmd_SysProp_Req();
            // Marks the request as a read. The value is sent empty because only the key is being
            // asked about.
            cmdSysReq.mIsGetProp = true;
            cmdSysReq.mPropKey = RA_DESKTOP_PROP;
            cmdSysReq.mPropVal = "";
            IdcApiBu.api().idcCmds().sendCmdReq(cmdSysReq, mCmdRespHandler);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr idcErr) {
            // Cancels pending requests tied to mCmdRespHandler, but only while the command API is
            // still available.
            if (IdcApiBu.api().isIdcCmdsAvailable()) {
                IdcApiBu.api().idcCmds().cancelReqIf(mCmdRespHandler);
            }
        }
    };

    /**
     * Sends two independent requests whose responses may arrive in either order.
     * isSupportRaDesktop is true only once both have answered true.
     */
    public void queryDeskTopByPath() {
        IdcPacket_Cmd_PathInfo_Req cmdReq1 = new IdcPacket_Cmd_PathInfo_Req();
        IdcPacket_Cmd_PathInfo_Req cmdReq2 = new IdcPacket_Cmd_PathInfo_Req();
        cmdReq1.mPath = RA_DESKTOP_PATH_1;
        cmdReq2.mPath = RA_DESKTOP_PATH_2;
        IdcApiBu.api().idcCmds().sendCmdReq(cmdReq1, mCmdRespHandler);
        IdcApiBu.api().idcCmds().sendCmdReq(cmdReq2, mCmdRespHandler);
    }

    /**
     * Must run before refreshContent, which uses mRecyclerView. The dialog gets its activity and
     * is prepared here so it can be shown later.
     */
    private void initUI(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.ra_function_recyclerview);
        mDisconnectRaView = rootView.findViewById(R.id.ra_function_disconnect);
        mDisconnectRaView.setOnClickListener(mDisconnectClickListener);
        mDisconnectDlg.setCaller(getActivity());
        mDisconnectDlg.prepare();
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshContent() {
        if (mFunctionDo == null || mFunctionDo.list == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        VerticalItemDecoration divider = new VerticalItemDecoration(getContext().getResources().getDimensionPixelOffset(
                R.dimen.ra_function_item_divider_height));
        // The adapter starts with the 4 or 5 items in mFunctionDo and starts in family mode.
        mAdapter = new RaFunctionAdapter(getContext(), mFunctionDo, RaFunctionAdapter.RaTvMode.TV_MODE_FAMILY);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(divider);
        // The listener is set before the adapter is attached and is cleared again in
        // onDestroyView.
        mAdapter.setRaFunctionListener(mFunctionListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @SuppressWarnings("ConstantConditions")
    private void showDisconnectDlg() {
        // Both buttons pass a null listener, so clicks are handled by mDisconnectDlgListener. The
        // buttons are reset first and then set again on each show.
        if (mDisconnectDlg.canShow()) {
            mDisconnectDlg //
                    .setDlgListener(mDisconnectDlgListener) //
                    .dlgView() //
                    .setTitle(getResources().getString(R.string.remote_assist_disconnect_title)) //
                    .setMsg(getResources().getString(R.string.remote_assist_disconnect_content)) //
                    .btns() //
                    .reset() //
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null) //
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);

            mDisconnectDlg.showAsPopup();
        }
    }

    private View.OnClickListener mDisconnectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogEx.i(TAG, "mDisconnectClickListener onclick");
            showDisconnectDlg();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.setRaFunctionListener(null);
        }
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        SupportApiBu.api().relay().unregisterEvtListenerIf(mRelayListener);
    }

    @SuppressWarnings("ConstantConditions")
    private void initData() {
        // Runs before any query is sent, so on a fresh fragment the flag is false and the map is
        // empty. In that case the desktop entry is added later by checkUpdateRaFuncView.
        mFunctionDo = new RaFunctionDo();
        mFunctionDo.list = new ArrayList<>();
        // The count is kept in step with the list and incremented after each add, giving 4, or 5
        // with desktop.
        mFunctionDo.count = 0;

        RaFunctionBean loginBean = new RaFunctionBean();
        loginBean.mResInvalidId = R.mipmap.ra_login_invalid;
        loginBean.mResValidId = R.mipmap.ra_login_valid;
        loginBean.title = getString(R.string.ra_fun_login);
        mFunctionDo.list.add(loginBean);
        mFunctionDo.count++;

        RaFunctionBean movieBean = new RaFunctionBean();
        movieBean.mResInvalidId = R.mipmap.ra_movie_invalid;
        movieBean.mResValidId = R.mipmap.ra_movie_valid;
        movieBean.title = getString(R.string.ra_fun_movie);
        mFunctionDo.list.add(movieBean);
        mFunctionDo.count++;

        RaFunctionBean appBean = new RaFunctionBean();
        appBean.mResInvalidId = R.mipmap.ra_app_invalid;
        appBean.mResValidId = R.mipmap.ra_app_valid;
        appBean.title = getString(R.string.ra_fun_app);
        mFunctionDo.list.add(appBean);
        mFunctionDo.count++;

        RaFunctionBean gameBean = new RaFunctionBean();
        gameBean.mResInvalidId = R.mipmap.ra_game_invalid;
        gameBean.mResValidId = R.mipmap.ra_game_valid;
        gameBean.title = getString(R.string.ra_fun_game);
        mFunctionDo.list.add(gameBean);
        mFunctionDo.count++;

        if (isSupportRaDesktop()) {
            RaFunctionBean desktopBean = new RaFunctionBean();
            desktopBean.mResInvalidId = R.mipmap.ra_desktop_invalid;
            desktopBean.mResValidId = R.mipmap.ra_desktop_valid;
            desktopBean.title = getString(R.string.ra_fun_desktop);
            mFunctionDo.list.add(desktopBean);
            mFunctionDo.count++;
        }
    }

    @Override
    public boolean onBackPressed() {
        showDisconnectDlg();
        return true;
    }

    private DlgDef.IAppDlgListener mDisconnectDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId emBtnId, Object att) {
            // Clicks that arrive after the view is gone are ignored. On POSITIVE the activity is
            // finished before the connection is dropped, and NEGATIVE does nothing.
            if (stat().haveView()) {
                if (DlgDef.DlgBtnId.POSITIVE == emBtnId) {
                    if (stat().haveView()) {
                        activity().finish();
                    }
                    IdcApiBu.api().idcComm().disconnectIf();
                }
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private RaFunctionAdapter.IRaFunction mFunctionListener = new RaFunctionAdapter.IRaFunction() {

        @Override
        public void onItemClick(RaFunctionBean bean) {
            // Picks the target by comparing the item title with each string resource. A title that
            // matches none opens nothing but is still reported below, and an empty title does
            // neither.
            if (StrUtil.isValidStr(bean.title)) {
                LogEx.i(TAG, "mFunctionListener click:" + bean.title);
                if (bean.title.equals(getString(R.string.ra_fun_desktop))) {
                    RaDesktopActivity.open(getContext());
                } else if (bean.title.equals(getString(R.string.ra_fun_app))) {
                    UiApiBu.appstore().open(getActivity());
                } else if (bean.title.equals(getString(R.string.ra_fun_game))) {
                    UiApiBu.gamestore().open(getActivity());
                } else if (bean.title.equals(getString(R.string.ra_fun_movie))) {
                    UiApiBu.hotmovie().open(getActivity(), null, null);
                } else if (bean.title.equals(getString(R.string.ra_fun_login))) {
                    UiApiBu.trunk().openAccts(getActivity());
                }
                // The analytics event is sent after navigation starts and carries the item title
                // as "name".
                Properties pps = new Properties();
                if (StrUtil.isValidStr(bean.title)) {
                    pps.setProperty("name", bean.title);
                }
                SupportApiBu.api().ut().ctrlClicked("Click_Remote_Assist", pps);
            }
        }
    };

    private RelayPublic.IRelayEvtListener mRelayListener = new RelayPublic.IRelayEvtListener() {

        @Override
        public void onRelayNumberReady(@NonNull String localRelayNumber) {
            LogEx.d(TAG, "onRelayNumberReady:" + localRelayNumber);
        }

        @Override
        public void onStartRelayConnect(String targetRelayNumber) {
            LogEx.d(TAG, "onStartRelayConnect:" + targetRelayNumber);
        }

        @Override
        public void onRelayConnectResult(RelayPublic.RelayConnectErrCode errCode) {
            LogEx.d(TAG, "onRelayConnectResult errcode:" + errCode);
            // Only failed connection results are reported. They go to the analytics event with a
            // fixed "name" value.
            if (errCode != RelayPublic.RelayConnectErrCode.SUCC) {
                Properties pps = new Properties();
                pps.put("name", "其他异常");
                SupportApiBu.api().ut().ctrlClicked(" Remote_Assist_Disconnect", pps);
            }
        }

        @Override
        public void onRelayDisconnectedIf() {
            // Tells the user that the session ended, closes this screen and opens the history
            // screen.
            LogEx.d(TAG, "cdw onRelayDisconnectedIf:");
            Toast.makeText(getContext(), getString(R.string.remote_assist_hurryup_discconnect), Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
            RaHistoryActivity.open(getContext());
        }
    };
}
