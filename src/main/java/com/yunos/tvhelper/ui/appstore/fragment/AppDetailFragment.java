/*
 * Shows the detail page for one app package, fetched from the server by package name. create packs
 * the package name, size, version and installed flag into arguments; onViewCreated reads them,
 * marks the app installed when the local app record says installed or waiting for update, and
 * registers for connectivity and device-connection events. A request is sent from the connectivity
 * listener whenever the type is not NONE, and a response with an app id is shown through a
 * vertical list adapter, with caller-supplied size and version overriding the server's.
 * Device-connection events register or drop an Rpm availability listener, which in turn registers
 * or unregisters the adapter's listeners; onDestroyView undoes the registrations and cancels
 * pending requests.
 */
package com.yunos.tvhelper.ui.appstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.adapter.AppDetailRecyclerAdapter;
import com.yunos.tvhelper.ui.appstore.data.AppInfoDO;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppInfoReq;
import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppInfoResp;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;

/**
 * 应用的详情，应用中心的应用详情页
 */

public class AppDetailFragment extends PageFragment {
    private final String TAG = LogEx.tag(this);
    private final int LAYER_EMPTY = 0;
    private final int LAYER_WAIT = 1;
    private final int LAYER_CONTENT = 2;
    private String mPackageName;
    private String mSize;
    private String mVersion;
    private RecyclerView mRecyclerView;
    private LayerLayout mLayerContainer;

    /**
     * Starts from the argument, may be raised to true in onViewCreated from the local app record,
     * and is handed to each new adapter.
     */
    private boolean mIsInstalled;

    /**
     * Reused across responses; only its appInfo field is set here, replaced by each successful
     * response.
     */
    private AppInfoDO mAppInfoDo = new AppInfoDO();
    private LinearLayoutManager mLayoutManager;
    private AppDetailRecyclerAdapter mRecyclerAdapter;
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {

            // Any connection type other than NONE triggers a fresh request, so the page reloads
            // whenever connectivity changes to a usable state.
            if (type != ConnectivityMgr.ConnectivityType.NONE) {
                requestMtopAppInfo();
            }
        }
    };
    private MtopPublic.IMtopListener<MtopTaGetAppInfoResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetAppInfoResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetAppInfoResp resp, MtopPublic.MtopDataSource dataSource) {
            // Content layer is shown first; refreshContentView can still switch back to the empty
            // layer when the response has no app id.
            mLayerContainer.showOneLayer(LAYER_CONTENT);
            refreshContentView(resp);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr error) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }
    };
    private RpmPublic.IRpmAvailListener mRpmAvailListener = new RpmPublic.IRpmAvailListener() {
        @Override
        public void onRpmAvailable() {
            LogEx.i(TAG, "AppDetailFragemnt mRpmAvailListener");
            // The adapter is null until the first successful response; in that case
            // refreshContentView registers it directly if Rpm is already available.
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.registerListener();
            }
        }

        @Override
        public void onRpmUnavailable() {
            if (mRecyclerAdapter != null) {
                LogEx.i(TAG, "AppDetailFragemnt mRpmAvailListener");
                mRecyclerAdapter.unRegisterListener();
            }
        }

        @Override
        public int getRpmAvailableTimeout() {
            // Returns 0 as the availability timeout, and the timeout callback below does nothing.
            return 0;
        }

        @Override
        public void onRpmAvailableTimeout() {

        }
    };
    public IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            LogEx.i(TAG, "AppDetailFragemnt onEstablished");
            // The Rpm availability listener is only attached while a device connection exists, and
            // removed again on disconnect.
            RpmApiBu.api().observer().registerAvailListener(mRpmAvailListener);
        }

        @Override
        public void onDisconnected() {
            RpmApiBu.api().observer().unregisterAvailListenerIf(mRpmAvailListener);
        }
    };


    /**
     * Packs the page's inputs into arguments under the keys onViewCreated reads back.
     */
    public static AppDetailFragment create(String packageName, String size, String version, boolean isInstall) {
        AppDetailFragment appDetailFragment = new AppDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putBoolean("isInstalled", isInstall);
        bundle.putString("size", size);
        bundle.putString("version", version);

        appDetailFragment.setArguments(bundle);
        return appDetailFragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_app_detail, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.APP_DETAIL;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPackageName = getArguments().getString("packageName");
        mIsInstalled = getArguments().getBoolean("isInstalled");

        mSize = getArguments().getString("size");
        mVersion = getArguments().getString("version");

        // The local app record is consulted only when the caller said not installed; a missing
        // record or any other status leaves the flag false.
        if (!mIsInstalled && mPackageName != null) {
            AppInfo info = MyAppsProvider.getAppInfoByPackageName(mPackageName, false);
            if (null != info && (info.status == IdcPacket_AppStatus.STATUS_INSTALLED
                    || info.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE)) { // 处于安装成功状态
                mIsInstalled = true;
            }
        }

        initUI(view);
        // With no connection, a toast is shown and the empty layer stays until the connectivity
        // listener sees a usable type.
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
            showEmptyView();
        }

        // Registered after initUI so callbacks that touch mLayerContainer find it already set.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    private void showEmptyView() {
        Toast.makeText(getActivity(), getResources().getText(R.string.network_unavailable_msg), Toast.LENGTH_SHORT).show();
        mLayerContainer.showOneLayer(LAYER_EMPTY);
    }

    private void initUI(View view) {
        titlebar().setElemAt(new TitleElem_title(),
                TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(),
                        TitlebarDef.TitlebarRoomId.LEFT_1);

        String defTitle = getString(R.string.title_bar_app_detail);
        titlebar().center(TitleElem_title.class).setTitle(defTitle);

        mLayerContainer = (LayerLayout) view.findViewById(R.id.app_detail_container_layer);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.app_detail_recycle_view);
    }

    public void requestMtopAppInfo() {
        // The wait layer replaces whatever was shown, including the empty layer after an earlier
        // failure.
        mLayerContainer.showOneLayer(LAYER_WAIT);

        MtopTaGetAppInfoReq mtopReq = new MtopTaGetAppInfoReq();
        mtopReq.package_name = mPackageName;

        SupportApiBu.api().mtop().sendReq(mtopReq, MtopTaGetAppInfoResp.class, mMtopListener);
    }

    private void refreshContentView(MtopTaGetAppInfoResp appInfo) {
        // A null or empty app id is treated as no such app and shows the empty layer instead of a
        // list.
        if (null == appInfo.appId || appInfo.appId.isEmpty()) {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mAppInfoDo.appInfo = appInfo;
            // Caller-supplied size and version replace the server's values only when
            // StrUtil.isValidStr accepts them; the response object itself is changed.
            if (StrUtil.isValidStr(mSize)) {
                mAppInfoDo.appInfo.size = mSize;
            }
            if (StrUtil.isValidStr(mVersion)) {
                mAppInfoDo.appInfo.version = mVersion;
            }
            // A new adapter is built for every successful response, so the installed flag and data
            // reflect the latest state.
            mRecyclerAdapter = new AppDetailRecyclerAdapter(getActivity(), mAppInfoDo);
            mRecyclerAdapter.setIsInstalled(mIsInstalled);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            // onRpmAvailable only reaches adapters that already exist, so an adapter created while
            // Rpm is available registers its listeners here.
            if (RpmApiBu.api().isRpmAvailable()) {
                mRecyclerAdapter.registerListener();
            }
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        // Unregisters only under the same Rpm-available condition used for registering, and only
        // when a response ever built an adapter.
        if (RpmApiBu.api().isRpmAvailable()) {
            if (null != mRecyclerAdapter) {
                mRecyclerAdapter.unRegisterListener();
            }
        }

        // Drops any request still pending on this listener so its callbacks do not reach the
        // destroyed views.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
    }
}
