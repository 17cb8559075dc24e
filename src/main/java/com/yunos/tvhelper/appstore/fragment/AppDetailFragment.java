/*
 * Shows the details of one app package and drives a single action button that opens or installs it
 * through AppstoreModule. When the module comes online it sends an HTTP detail request. The
 * response fills the text and image views and then asks AppstoreModule for the package's current
 * state. That reply becomes a status packet, which is passed through the status listener once
 * before the listener is registered with MyAppsProvider for live updates. Each status maps to a
 * button label and a BtnOp; a click sends the matching request and disables the button until the
 * result callback restores the saved op.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.http.AsHttpBaseReq;
import com.yunos.tvhelper.appstore.http.AsHttpBaseResp;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.http.AsHttpRespWrapper;
import com.yunos.tvhelper.appstore.http.AsHttp_AppDetail_Req;
import com.yunos.tvhelper.appstore.http.AsHttp_AppDetail_Resp;
import com.yunos.tvhelper.appstore.view.AsAppDetailSubtitle;
import com.yunos.tvhelper.appstore.view.AsAppItemView_OnlyImg;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.lang.reflect.Type;

public class AppDetailFragment extends AsBaseFragment {

    /**
     * Bundle key under which create stores the package name that onCreate reads back into mPkg.
     */
    private static final String EXTRA_APP_PACKAGE_NAME = "pkg";

    private LayerContainerLayout mLayerLayout;
    private AsAppItemView_OnlyImg mAppImgView;
    private TextView mAppNameView;
    private TextView mAppInfo1View;
    private TextView mAppInfo2View;
    private TextView mAppIntroView;
    private View mActionBtnView;
    private TextView mActionTextView;
    /**
     * Handle returned by AsHttpMgr.sendReq for the detail request; cancelFetchAppDetail removes
     * the request with it and then nulls it, so a second cancel does nothing.
     */
    private Object mHttpKey;
    /**
     * Package this fragment describes; each callback compares incoming packets against it
     * case-insensitively and drops packets for other packages.
     */
    private String mPkg;
    /**
     * App name from the detail response, used as the format argument of the open and install
     * result toasts.
     */
    private String mAppName;


    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The package name goes into the arguments bundle rather than a field, so it is still there
     * when the framework recreates the fragment and calls onCreate.
     */
    public static AppDetailFragment create(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        AppDetailFragment f = new AppDetailFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        // fetchAppDetail and every callback compare against mPkg, so it is checked here to be a
        // valid string.
        mPkg = getArguments().getString(EXTRA_APP_PACKAGE_NAME);
        AssertEx.logic(StrUtil.isValidStr(mPkg));
        LogEx.i(tag(), "package: " + mPkg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");

        mPkg= null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogEx.i(tag(), "hit");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.as_fragment_appdetail,
                container, false);
        initUI(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.i(tag(), "hit");

        // Drops the view references so the view hierarchy can be released while the fragment
        // instance stays alive.
        freeUI();
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsAppDetail";
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");
        // Layer 2 is shown while the request is pending; the GetAppInfo reply later switches to
        // layer 0, and a failed response replaces it with the empty text.
        fetchAppDetail();
        mLayerLayout.showOneLayer(2);
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit");

        mLayerLayout.hideAll();
        if (bOfflineForErr) {
            mLayerLayout.setEmptyText(getString(R.string.as_not_connected));
        }
        // Each pending request is cancelled by its HTTP handle or by the same callback object it
        // was started with, which is why the callbacks are kept in fields instead of being created
        // per call.
        cancelFetchAppDetail();
        AppstoreModule.getInst().doCancelByCallback(mGetAppInfoCb);
        AppstoreModule.getInst().doCancelByCallback(mInstallAppCb);
        AppstoreModule.getInst().doCancelByCallback(mOpenAppCb);

        // With the op reset, a click before the next status update is only logged. The listener is
        // unregistered here even if the GetAppInfo reply never came and it was never registered.
        mBtnOp = BtnOp.none;
        MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
    }

    // ui thread
    private void initUI(View view) {
        AssertEx.logic(null != view);
        initTitlebar(getString(R.string.as_appdetail_title));

        mAppImgView = (AsAppItemView_OnlyImg)view.findViewById(R.id.as_appdetail_img);
        mAppNameView = (TextView)view.findViewById(R.id.as_appdetail_name);
        mAppInfo1View = (TextView)view.findViewById(R.id.as_appdetail_info1);
        mAppInfo2View = (TextView)view.findViewById(R.id.as_appdetail_info2);
        mAppIntroView = (TextView)view.findViewById(R.id.as_appdetail_intro);
        mActionBtnView = view.findViewById(R.id.as_appdetail_action_btn);
        mActionBtnView.setOnClickListener(mOnActionBtnClicked);
        mActionTextView = (TextView)view.findViewById(R.id.as_appdetail_action_text);
        mLayerLayout = (LayerContainerLayout)view.findViewById(R.id.as_appdetail_layer);
        // Layer 1 stays shown until onAsModuleOnline switches to layer 2.
        mLayerLayout.initEmptyText(getString(R.string.as_not_connected));
        mLayerLayout.showOneLayer(1);

        ((AsAppDetailSubtitle)view.findViewById(R.id.as_appdetail_subtitle_briefintroduction))
                .setSubtitle(getString(R.string.as_appdetail_briefintroduction));
    } // initUI()

    // ui thread
    private void freeUI() {
        mLayerLayout = null;
        mAppImgView = null;
        mAppNameView = null;
        mAppInfo1View = null;
        mAppInfo2View = null;
        mAppIntroView = null;
        mActionBtnView = null;
        mActionTextView = null;
    }

    // ui thread
    private void updateActionBtn(final String strInfoOrNull, final BtnOp emBtnOp) {
        if (StrUtil.isValidStr(strInfoOrNull)) {
            mActionTextView.setText(strInfoOrNull);
        }

        mBtnOpBak = mBtnOp;
        mActionBtnView.setEnabled(emBtnOp != BtnOp.none);
        mBtnOp = emBtnOp;
    }

    /**
     * Action the button performs on click; none also disables the button.
     */
    private enum BtnOp {
        none,
        open,
        install,
    }

    /**
     * A null resp counts as failure whatever emErr says; only a parsed response fills the views.
     */
    private AsHttpMgr.AsHttpReqListener mFetchAppDetailListener
            = new AsHttpMgr.AsHttpReqListener() {

        public void onHttpResp(AsHttpBaseReq asReq, AsHttpBaseResp asResp,
                AsHttpMgr.AsHttpErr emErr) {
            AsHttp_AppDetail_Resp resp = (AsHttp_AppDetail_Resp)asResp;

            boolean bSucc = false;
            if (null == resp) {
                LogEx.e(tag(), "fetch app detail for " + mPkg + " failed");
            } else {
                mAppName = resp.appName;
                mAppImgView.setAppImage(resp.logoAddr);
                mAppNameView.setText(resp.appName);
                mAppInfo1View.setText(
                        getString(R.string.as_appdetail_info1, resp.downloadTimesLevel, resp.size));
                mAppInfo2View.setText(getString(R.string.as_appdetail_info2,
                        resp.appVer, resp.appVerTime, resp.developer));
                mAppIntroView.setText(resp.appIntro);
                bSucc = true;

                // The install state is requested only after the details are shown; its reply in
                // mGetAppInfoCb sets the button and moves to layer 0.
                AppstoreModule.getInst().doGetAppInfo(mPkg, mGetAppInfoCb);
            }

            // On failure setEmptyText shows only the empty layer, with the failure text.
            if (!bSucc) {
                mLayerLayout.setEmptyText(getString(R.string.as_fetch_app_detail_failed));
            }
        } // onHttpResp()
    };

    private void fetchAppDetail() {
        AssertEx.logic(StrUtil.isValidStr(mPkg));
        LogEx.i(tag(), "package name: " + mPkg);

        AsHttp_AppDetail_Req req = new AsHttp_AppDetail_Req();
        // The package name is sent as the appId parameter.
        req.params.appId = mPkg;

        // The anonymous TypeToken subclass keeps the generic type
        // AsHttpRespWrapper<AsHttp_AppDetail_Resp>, which type erasure would otherwise lose, so
        // the response can be parsed into that type.
        Type respType = (new TypeToken<AsHttpRespWrapper<AsHttp_AppDetail_Resp>>() {
        }).getType();

        mHttpKey = AsHttpMgr.getInst().sendReq(req, mFetchAppDetailListener, respType);
    } // fetchAppDetail()

    private void cancelFetchAppDetail() {
        if (null != mHttpKey) {
            AsHttpMgr.getInst().removeReqIf(mHttpKey);
            mHttpKey = null;
        }
    }

    /**
     * Handles the reply to doGetAppInfo. Null replies and replies for another package are dropped,
     * and the layers stay as they were.
     */
    private RequestCallback.GetAppInfoCallback mGetAppInfoCb
            = new RequestCallback.GetAppInfoCallback() {

        public void onRequestDone(IdcPacket_GetAppInfoResponse response) {

            if (null == response) {
                LogEx.e(tag(), "nul response");
                return;
            }

            if (!mPkg.equalsIgnoreCase(response.packageName)) {
                LogEx.e(tag(), "not expected package: " + response.packageName);
                return;
            }

            // Builds a status packet in the same form MyAppsProvider delivers. An existing app
            // reports its own status and progress; a missing app becomes STATUS_UNINSTALLED, which
            // the status listener maps to the install op.
            IdcPacket_AppStatus statusPacket = new IdcPacket_AppStatus();
            statusPacket.packageName = response.packageName;
            if (response.appIsExist) {
                statusPacket.status = response.appInfo.status;
                statusPacket.progress = response.appInfo.progress;
            } else {
                statusPacket.status = IdcPacket_AppStatus.STATUS_UNINSTALLED;
            }

            // Feeding this packet before registering sets the initial button state; later changes
            // arrive through the registered listener.
            mAppStatusListener.onAppStatusChanged(statusPacket);
            MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
            mLayerLayout.showOneLayer(0);
        } // onRequestDone()
    };

    /**
     * Current op of the button, and the op that the open and install callbacks restore once their
     * request finishes.
     */
    private BtnOp mBtnOp = BtnOp.none;
    private BtnOp mBtnOpBak;

    /**
     * Maps each status to a label and op. Installed or waiting for update gives open. Error,
     * cancel, install failure, uninstalled or invalid gives install. Download and installing
     * states give none, which disables the button. Example: STATUS_DOWNLOAD_PROGRESS with progress
     * 40 formats the progress string with 40, while every other state passes a null progress
     * argument. A status outside these cases sets statResID to -1 and leaves the button unchanged.
     */
    private MyAppsProvider.IAppStatusListener mAppStatusListener = new MyAppsProvider.IAppStatusListener() {

        public void onAppStatusChanged(IdcPacket_AppStatus packet) {

            // Packets for other packages change nothing.
            if (mPkg.equalsIgnoreCase(packet.packageName)) {

                final int statResID;
                Integer progress = null;
                BtnOp emBtnOp = BtnOp.none;

                if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == packet.status) {
                    statResID = R.string.as_appstat_download_wait;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_START == packet.status) {
                    statResID = R.string.as_appstat_download_start;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == packet.status) {
                    statResID = R.string.as_appstat_download_progress;
                    progress = packet.progress;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == packet.status) {
                    statResID = R.string.as_appstat_download_complete;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == packet.status) {
                    statResID = R.string.as_appstat_download_paused;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLING == packet.status) {
                    statResID = R.string.as_appstat_installing;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLED == packet.status
                        || IdcPacket_AppStatus.STATUS_WAIT_UPDATE == packet.status) {
                    statResID = R.string.as_appdetail_openapp;
                    emBtnOp = BtnOp.open;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR == packet.status
                        || IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL == packet.status
                        || IdcPacket_AppStatus.STATUS_INSTALL_FAILED == packet.status
                        || IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status
                        || IdcPacket_AppStatus.STATUS_INVALIED == packet.status) {
                    statResID = R.string.as_appdetail_installapp;
                    emBtnOp = BtnOp.install;
                } else {
                    statResID = -1;
                }

                if (-1 != statResID) {
                    updateActionBtn(getString(statResID, progress), emBtnOp);

                    // The op the open/install callbacks restore is therefore the one from the
                    // latest recognised status, not the one from before the click.
                    mBtnOpBak = mBtnOp;
                }
            }
        } // onAppStatusChanged()
    };

    /**
     * Sends the request for the current op, then disables the button with updateActionBtn(null,
     * none) and shows layer 2 until a result callback hides it.
     */
    private View.OnClickListener mOnActionBtnClicked = new View.OnClickListener() {
        public void onClick(View v) {
            AssertEx.logic(R.id.as_appdetail_action_btn == v.getId());

            if (BtnOp.none == mBtnOp) {
                LogEx.e(tag(), "mBtnOp is none");
            } else {
                if (BtnOp.open == mBtnOp) {
                    AppstoreModule.getInst().doOpenByPackageName(mPkg, mOpenAppCb);
                } else if (BtnOp.install == mBtnOp) {
                    AppstoreModule.getInst().doInstallByPackageName(mPkg, 0, mInstallAppCb);
                } else {
                    AssertEx.logic(false);
                }

                updateActionBtn(null, BtnOp.none);
                mLayerLayout.showLayer(2);
            }
        } // onClick()
    };

    /**
     * Handles the reply to doOpenByPackageName; null replies and replies for another package leave
     * the button and layer 2 as they are. Only a result of 1 counts as success. Either way a toast
     * names the app, the saved op is restored and layer 2 is hidden.
     */
    private RequestCallback.OpenAppCallback mOpenAppCb = new RequestCallback.OpenAppCallback() {
        public void onRequestDone(IdcPacket_OpenAppResponse response) {
            if (null != response) {
                LogEx.i(tag(), "open app: " + response.packageName + ", result: " + response.result);
            }

            boolean bNeedHandle = false;
            boolean bSucc = false;
            if (null == response) {
                LogEx.w(tag(), "null response");
            } else if (!mPkg.equalsIgnoreCase(response.packageName)) {
                LogEx.e(tag(), "not expected package: " + response.packageName);
            } else {
                bNeedHandle = true;
            }

            if (bNeedHandle) {
                if (1 != response.result) {
                    LogEx.w(tag(), "open app failed: " + response.result);
                } else {
                    bSucc = true;
                }

                // The button only gets an op once the status flow that follows a successful detail
                // response has run, so mAppName has been set by the time a click leads here.
                String msg = getResources().getString((bSucc ? R.string.as_open_app_succ
                                : R.string.as_open_app_failed), mAppName);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);

                updateActionBtn(null, mBtnOpBak);
                mLayerLayout.hideLayer(2);
            }
        } // onRequestDone()
    };

    /**
     * Handles the reply to doInstallByPackageName the same way mOpenAppCb handles opening, except
     * that only a result of 2 counts as success.
     */
    private RequestCallback.InstallCallback mInstallAppCb
            = new RequestCallback.InstallCallback() {
        public void onRequestDone(IdcPacket_InstallResponse response) {

            boolean bNeedHandle = false;
            boolean bSucc = false;
            if (null == response) {
                LogEx.w(tag(), "null response");
            } else if (!mPkg.equalsIgnoreCase(response.packageName)) {
                LogEx.e(tag(), "not expected package: " + response.packageName);
            } else {
                bNeedHandle = true;
            }

            if (bNeedHandle) {
                if (2 != response.result) {
                    LogEx.w(tag(), "install app failed: " + response.result);
                } else {
                    bSucc = true;
                }

                String msg = getResources().getString((bSucc ? R.string.as_install_app_succ
                                : R.string.as_install_app_failed), mAppName);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);

                updateActionBtn(null, mBtnOpBak);
                mLayerLayout.hideLayer(2);
            }
        } // onRequestDone()
    };

} // class AppDetailFragment
