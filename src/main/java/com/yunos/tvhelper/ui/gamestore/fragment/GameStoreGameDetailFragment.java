/*
 * Shows one game's detail page and lets the user install, open or cancel the game on a connected
 * TV device. The game id, package name and version travel from create through the fragment
 * arguments into onViewCreated. Each onResume shows a waiting layer, asks GameStore for the detail
 * and registers for IDC connection events; a connection registers for RPM availability, and
 * availability queries the device's app info and subscribes to app status changes. Two pieces of
 * state meet in mGameInfo: the detail from GameStore and the device-side AppInfo, and whichever
 * arrives second merges with the first through updateAppInfo. Every status change ends in
 * updateOptArea, which redraws the option button, and a click on that button dispatches on the
 * same mStatus.
 */
package com.yunos.tvhelper.ui.gamestore.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.adapter.GamScreenShotAdapter;
import com.yunos.tvhelper.ui.gamestore.model.GameInfo;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tvhelper.ui.gamestore.view.GameStoreGameDetailIntroView;
import com.yunos.tvhelper.ui.gamestore.view.GameStoreGameDetailRecommendItemView;
import com.yunos.tvhelper.ui.gamestore.view.LayerContainerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GameStoreGameDetailFragment extends PageFragment implements
        RpmPublic.AppStatusChangedListener, RpmPublic.IRpmAvailListener, IdcPublic.IIdcCommListener {

    /**
     * Bundle keys written by create and read back in onViewCreated; the three values are then
     * passed to GameStore.getGameDetail and, for the package name, to the RPM app info query.
     */
    public static final String GAME_ID_PARAMETER = "appId";
    public static final String PACKAGE_NAME_PARAMETER = "packageName";
    public static final String VERSION_NUMBER_PARAMETER = "appVersionNumber";

    /**
     * Layer indices passed to LayerContainerLayout.showOneLayer: waiting while the detail loads,
     * body once it is shown, empty after a detail error.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_BODY = 1;
    private static final int LAYER_EMPTY = 2;

    private String mGameId;
    private String mPackageName;
    private String mVersionNumber;
    private LayerContainerLayout mLayerContainer;
    private TextView mEmptyLayerTextView;
    private TextView mNameTextView;
    private TextView mSecondNameTextView;
    private ImageView mHeaderBg;
    private LinearLayout mOptionBtn;
    private ImageView mOptionBtnImage;
    private TextView mOptionBtnText;
    private ProgressBar mInstallingPb;
    private GameStoreGameDetailIntroView mIntroView;
    private LinearLayout mRecommendGamesContainer;
    private RecyclerView mScreenShotRecyclerView;

    /**
     * Null until the first detail arrives, so every status handler and click path checks it first;
     * its mStatus and mProgress decide what the option button shows and does.
     */
    private GameInfo mGameInfo;
    /**
     * Kept after an app info reply so that a detail arriving later can still merge the device
     * state in showGameDetail.
     */
    private AppInfo mAppInfo;
    private GamScreenShotAdapter mScreenshotAdapter;
    /**
     * Remembered so that showGameDetail can remove the previous decoration before adding a new
     * one; RecyclerView adds up the offsets of all decorations, so spacing would otherwise grow
     * with each reload.
     */
    private HorizontalItemDecoration mScreenshotDecoration;
    /**
     * Set only by onRpmAvailable and onRpmUnavailable; it decides whether onPause unregisters the
     * status listener and whether cancelAppDownload may send a request.
     */
    private boolean mIsRPMAvailable;
    /**
     * Set by onEstablished and cleared by onDisconnected; onPause uses it to decide whether to
     * remove the RPM availability listener.
     */
    private boolean mIsEstablished;

    private GameStore.GetGameDetailCallback mGameDetailCallback = new GameStore.GetGameDetailCallback() {
        @Override
        public void onGetGameDetailDone(final GameInfo gameInfo) {
            // The result is re-posted to LegoApp.handler() before any view is touched, and the
            // haveView check drops a result that arrives after the view is gone.
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    if (stat().haveView()) {
                        showGameDetail(gameInfo);
                    }
                }
            });
        }

        @Override
        public void onGetGameDetailError() {
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    if (stat().haveView()) {
                        // A failed detail request only shows the empty layer; nothing retries
                        // here, but the next onResume issues a fresh request.
                        mLayerContainer.showOneLayer(LAYER_EMPTY);
                    }
                }
            });
        }
    };

    private RpmPublic.RequestCallback.GetAppInfoCallback mGetAppInfoCallback
            = new RpmPublic.RequestCallback.GetAppInfoCallback() {
        @Override
        public void onRequestDone(IdcPacket_GetAppInfoResponse response) {
            // A null response or one with appIsExist false leaves mAppInfo and the button as they
            // were.
            if (response != null) {
                if (response.appIsExist) {
                    mAppInfo = response.appInfo;
                    // updateAppInfo returns at once if the detail has not arrived yet;
                    // showGameDetail performs the merge later in that case.
                    updateAppInfo();
                    updateOptArea();
                }
            }
        }
    };

    public static GameStoreGameDetailFragment create(String gameId, String packageName, String versionNumber) {
        GameStoreGameDetailFragment fragment = new GameStoreGameDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GAME_ID_PARAMETER, gameId);
        bundle.putString(PACKAGE_NAME_PARAMETER, packageName);
        bundle.putString(VERSION_NUMBER_PARAMETER, versionNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        // The layout is inflated straight into parent, so no returned view needs to be added by
        // hand.
        inflater.inflate(R.layout.game_store_activity_game_detail, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GAME_DETAIL;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titlebar elements
        {
            // Back button on the left and a title element in the center, whose text is set on the
            // next statement.
            titlebar()
                    .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                    .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
            titlebar().center(TitleElem_title.class)
                    .setTitle(getString(R.string.game_store_game_detail));
        }

        mLayerContainer = (LayerContainerLayout) view.findViewById(R.id.game_store_game_detail_layer_container);
        mEmptyLayerTextView = (TextView) view.findViewById(R.id.layer_normal_emptytext);
        mNameTextView = (TextView) view.findViewById(R.id.game_store_game_detail_name);
        mSecondNameTextView = (TextView) view.findViewById(R.id.game_store_game_detail_second_name);
        mHeaderBg = (ImageView) view.findViewById(R.id.game_store_game_detail_header_bg_image);
        mOptionBtn = (LinearLayout) view.findViewById(R.id.game_store_game_detail_option_btn);
        mOptionBtnImage = (ImageView) view.findViewById(R.id.game_store_game_detail_option_btn_image);
        mOptionBtnText = (TextView) view.findViewById(R.id.game_store_game_detail_option_btn_text);
        mInstallingPb = (ProgressBar) view.findViewById(R.id.game_store_game_detail_installing_progressbar);
        mIntroView = (GameStoreGameDetailIntroView) view.findViewById(R.id.game_store_game_detail_intro_view);
        mRecommendGamesContainer = (LinearLayout) view.findViewById(R.id.game_store_game_detail_recommend_container);
        mScreenShotRecyclerView = (RecyclerView) view.findViewById(R.id.game_screenshot_recycler);

        mOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionButtonClick();
            }
        });

        mLayerContainer.showOneLayer(LAYER_WAITING);

        // The arguments must have been set, as create does; without them getArguments() returns
        // null and these reads fail.
        mGameId = getArguments().getString(GAME_ID_PARAMETER);
        mPackageName = getArguments().getString(PACKAGE_NAME_PARAMETER);
        mVersionNumber = getArguments().getString(VERSION_NUMBER_PARAMETER);

        LogEx.v(tag(), String.format("Game Detail. id: %s, package name: %s, version : %s",
                mGameId, mPackageName, mVersionNumber));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is reloaded on every resume, so the page returns to the waiting layer until
        // the new reply arrives.
        mLayerContainer.showOneLayer(LAYER_WAITING);
        GameStore.getInstance().getGameDetail(mGameId, mPackageName, mVersionNumber, mGameDetailCallback);

        // Connection events drive the rest of the setup: onEstablished registers for RPM
        // availability, which then queries the app and subscribes to status changes.
        IdcApiBu.api().idcComm().registerCommListener(this);
        // If RPM is already available the app info query and status subscription are started
        // directly instead of waiting for onRpmAvailable.
        if (RpmApiBu.api().isRpmAvailable()) {
            RpmApiBu.api().rpm().doGetAppInfo(mPackageName, mGetAppInfoCallback);
            RpmApiBu.api().rpm().registerAppStatusChangedListener(this);
        }
    }

    @Override
    public void onPause() {

        // Teardown mirrors the registrations made in onResume, onEstablished and onRpmAvailable,
        // guarded by the two flags.
        if (mIsRPMAvailable) {
            RpmApiBu.api().rpm().unRegisterAppStatusChangedListener(this);
        }

        if (mIsEstablished) {
            RpmApiBu.api().observer().unregisterAvailListenerIf(this);
        }

        IdcApiBu.api().idcComm().unregisterCommListenerIf(this);
        super.onPause();
    }

    @Override
    public void onAppStatusChanged(IdcPacket_AppStatus appStatus) {
        // Events without a package name, events for other packages, and events that arrive before
        // the detail are ignored.
        if (appStatus == null || appStatus.packageName == null) {
            return;
        }
        if (mGameInfo == null || !appStatus.packageName.equals(mGameInfo.mPackageName)) {
            return;
        }

        // Maps device status to the page state; for example, a download progress event with
        // progress 40 sets STATUS_DOWNLOADING and mProgress 40, which updateOptArea puts on the
        // progress bar.
        if (appStatus.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
            // install completed.
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED) {
            // A finished download is shown as installing with a full bar until an installed event
            // arrives.
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
            mGameInfo.mProgress = 100;
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS) {
            // downloading.
            mGameInfo.mStatus = GameInfo.Status.STATUS_DOWNLOADING;
            mGameInfo.mProgress = appStatus.progress;
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
            // uninstall completed.
            mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR
                || appStatus.status == IdcPacket_AppStatus.STATUS_INSTALL_FAILED) {
            // install/download failed.
            mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
            mGameInfo.mProgress = 0;
            // The failure message is formatted with the game name; the state drops back to not
            // installed with progress 0, so the button offers install again.
            Toast.makeText(getActivity(),
                    String.format(getString(R.string.game_store_install_error_msg), mGameInfo.mName),
                    Toast.LENGTH_SHORT).show();
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
            mGameInfo.mProgress = 0;
            Toast.makeText(getActivity(),
                    String.format(getString(R.string.game_store_install_cancel_msg), mGameInfo.mName),
                    Toast.LENGTH_SHORT).show();
        } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT) {
            // A waiting download keeps its own status here, so updateOptArea shows the wait label
            // with an empty bar.
            mGameInfo.mStatus = GameInfo.Status.STATUS_DOWNLOAD_WAIT;
            mGameInfo.mProgress = 0;
        }

        // Redrawn after every event; a status code that matches none of the branches leaves
        // mStatus and mProgress unchanged but still redraws.
        updateOptArea();
    }

    @Override
    public void onRpmAvailable() {
        LogEx.d(tag(), "Rpm Available.");

        mIsRPMAvailable = true;
        // Same query and subscription as in onResume, started once the device reports RPM
        // availability.
        RpmApiBu.api().rpm().doGetAppInfo(mPackageName, mGetAppInfoCallback);
        RpmApiBu.api().rpm().registerAppStatusChangedListener(this);

        SystemInfo systemInfo = RpmApiBu.api().observer().getSystemInfo();
        // The device model and uuid from the observer's system info are handed to GameStore
        // through chained setters.
        GameStore.getInstance().setDevModel(systemInfo.model).setDevUUID(systemInfo.uuid);
    }

    @Override
    public void onRpmUnavailable() {
        LogEx.d(tag(), "Rpm Unavailable.");

        mIsRPMAvailable = false;
        RpmApiBu.api().rpm().unRegisterAppStatusChangedListener(this);
    }

    @Override
    public int getRpmAvailableTimeout() {
        return 0;
    }

    @Override
    public void onRpmAvailableTimeout() {

    }

    @Override
    public void onEstablished() {
        LogEx.d(tag(), "onEstablished.");

        mIsEstablished = true;
        // Only after the connection is up does the fragment listen for RPM availability; the
        // observer then calls onRpmAvailable or onRpmUnavailable.
        RpmApiBu.api().observer().registerAvailListener(this);
    }

    @Override
    public void onDisconnected() {
        LogEx.d(tag(), "onDisconnected.");

        mIsEstablished = false;
        // Uses the "If" variant, which is also called from onPause, so it may run when no listener
        // was registered.
        RpmApiBu.api().observer().unregisterAvailListenerIf(this);
    }

    private void showGameDetail(GameInfo gameInfo) {

        // The status is reset to not installed on each load; updateAppInfo at the end raises it
        // again from any stored device state.
        mGameInfo = gameInfo;
        mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;

        mNameTextView.setText(mGameInfo.mName);
        // The secondary line is the download count formatted into the already-downloaded string.
        mSecondNameTextView.setText(
                String.format(LegoApp.ctx().getString(R.string.game_store_category_detail_already_downloaded),
                        mGameInfo.mDownloadCount));

        // The game icon, center-cropped, fills the header background, with the default game image
        // shown until it loads.
        Glide.with(LegoApp.ctx())
                .load(mGameInfo.mIcon)
                .placeholder(R.mipmap.ic_default_game)
                .centerCrop()
                .dontAnimate()
                .into(mHeaderBg);

        mIntroView.setGameInfo(mGameInfo);
        setRecommendGames(mGameInfo);

        // A new adapter is built on every load from the detail's screenshot list.
        mScreenshotAdapter = new GamScreenShotAdapter(getContext(), mGameInfo.mScreenShots);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mScreenShotRecyclerView.setAdapter(mScreenshotAdapter);
        mScreenShotRecyclerView.setLayoutManager(linearLayoutManager);
        if (mScreenshotDecoration != null) {
            mScreenShotRecyclerView.removeItemDecoration(mScreenshotDecoration);
        }
        // Items are spaced by the game_store_size_10 dimension, converted to pixels.
        HorizontalItemDecoration horizontalItemDecoration =
                new HorizontalItemDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.game_store_size_10));
        mScreenShotRecyclerView.addItemDecoration(horizontalItemDecoration);
        mScreenshotDecoration = horizontalItemDecoration;

        // The body layer is shown before the merge, so the button is drawn from the merged state
        // right after.
        mLayerContainer.showOneLayer(LAYER_BODY);
        // Example: a stored mAppInfo with STATUS_INSTALLED turns the reset STATUS_NOT_INSTALL into
        // STATUS_INSTALLED, and updateOptArea then shows the open-on-TV button.
        updateAppInfo();
        updateOptArea();
    }

    private void updateAppInfo() {
        // Needs both the detail and the device info; whichever of showGameDetail or the app info
        // callback runs second performs the merge.
        if (mAppInfo == null || mGameInfo == null) {
            return;
        }

        // Unlike onAppStatusChanged, a waiting download is shown as downloading here; device
        // statuses matching no branch leave mStatus as it was.
        if (mAppInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS
                || mAppInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_DOWNLOADING;
        } else if (mAppInfo.status == IdcPacket_AppStatus.STATUS_INSTALLING) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
        } else if (mAppInfo.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
        } else if (mAppInfo.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_UPDATE;
        }
    }

    private void updateOptArea() {
        if (mGameInfo == null) {
            return;
        }

        // The bar is hidden first; only the downloading, installing and waiting branches show it
        // again.
        mInstallingPb.setVisibility(View.INVISIBLE);

        // An app waiting for an update shows the same open-on-TV image and startup label as an
        // installed one.
        if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLED
                || mGameInfo.mStatus == GameInfo.Status.STATUS_UPDATE) {
            mOptionBtnImage.setImageResource(R.drawable.open_on_tv);
            mOptionBtnText.setText(R.string.gs_startup);
            mInstallingPb.setVisibility(View.INVISIBLE);
        } else if (mGameInfo.mStatus == GameInfo.Status.STATUS_DOWNLOADING) {

            mInstallingPb.setVisibility(View.VISIBLE);
            mInstallingPb.setProgress(mGameInfo.mProgress);
            // The downloading label offers cancel, which matches the cancelAppDownload dispatch in
            // onOptionButtonClick.
            mOptionBtnText.setText(R.string.gs_cancel_download);
        } else if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLING) {
            mInstallingPb.setProgress(mGameInfo.mProgress);
            mInstallingPb.setVisibility(View.VISIBLE);
            mOptionBtnText.setText(R.string.gs_installing);
        } else if (mGameInfo.mStatus == GameInfo.Status.STATUS_DOWNLOAD_WAIT) {
            mInstallingPb.setProgress(mGameInfo.mProgress);
            mInstallingPb.setVisibility(View.VISIBLE);
            mOptionBtnText.setText(R.string.gs_download_wait);
        } else {
            // Any other status, including STATUS_NOT_INSTALL, shows the install image and label.
            mOptionBtnImage.setImageResource(R.drawable.install_to_tv);
            mOptionBtnText.setText(R.string.gs_install);
        }
    }

    /**
     * Installed opens the app, downloading or waiting cancels, installing does nothing, and any
     * other status, such as STATUS_NOT_INSTALL or STATUS_UPDATE, calls installApp.
     */
    private void onOptionButtonClick() {
        if (mGameInfo == null) {
            return;
        }
        if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLED) {
            openApp();
        } else if (mGameInfo.mStatus == GameInfo.Status.STATUS_DOWNLOADING
                || mGameInfo.mStatus == GameInfo.Status.STATUS_DOWNLOAD_WAIT) {
            cancelAppDownload();
        } else if (mGameInfo.mStatus != GameInfo.Status.STATUS_INSTALLING) {
            installApp();
        }
    }

    private void openApp() {
        // getActivity() is checked because toasts and the device picker need an activity.
        if (mGameInfo == null || getActivity() == null) {
            return;
        }

        // Without a device connection the user is told so and sent to the device picker; with a
        // connection but no RPM, only the low-system-version toast is shown.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            Toast.makeText(getActivity(),
                    getString(R.string.game_store_not_connected_to_device),
                    Toast.LENGTH_SHORT)
                    .show();
            UiApiBu.trunk().openDevpicker(getActivity());
        } else if (!RpmApiBu.api().isRpmAvailable()) {
            Toast.makeText(getActivity(),
                    getString(R.string.tv_system_low_version),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The tracking event records the category plus the game's package and name before the
            // open request is sent.
            Properties properties = new Properties();
            properties.setProperty("class", "game");
            properties.setProperty("apk_name", mGameInfo.mPackageName);
            properties.setProperty("app_name", mGameInfo.mName);
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.GAME_OPEN, properties);

            LogEx.v(tag(), String.format("start up app %s(%s)",
                    mGameInfo.mName, mGameInfo.mPackageName));
            // Opens the game on the device by package name; the reply comes through the callback
            // below.
            RpmApiBu.api().rpm().doOpenByPackageName(mGameInfo.mPackageName,
                    new RpmPublic.RequestCallback.OpenAppCallback() {
                @Override
                public void onRequestDone(IdcPacket_OpenAppResponse response) {

                    // The reply may arrive after the fragment has left its activity, in which case
                    // it is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    LogEx.v(tag(), response.toString());

                    // Result 1 shows the startup-success toast, 3 the startup-failed toast and 2
                    // the not-exist toast; other values are only logged above.
                    if (response.result == 1) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.game_store_startup_success),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else if (response.result == 3) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.game_store_startup_failed),
                                Toast.LENGTH_SHORT).show();
                    } else if (response.result == 2) {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.game_store_startup_noexist),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }
    }

    private void installApp() {

        // Same guards and connection checks as openApp, in the same order.
        if (mGameInfo == null || getActivity() == null) {
            return;
        }

        if (!IdcApiBu.api().idcComm().isEstablished()) {
            Toast.makeText(getActivity(),
                    getString(R.string.game_store_not_connected_to_device),
                    Toast.LENGTH_SHORT)
                    .show();
            UiApiBu.trunk().openDevpicker(getActivity());
        } else if (!RpmApiBu.api().isRpmAvailable()) {
            Toast.makeText(getActivity(),
                    getString(R.string.tv_system_low_version),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            LogEx.v(tag(), String.format("install app %s(%s) apk url: %s",
                    mGameInfo.mName, mGameInfo.mPackageName, mGameInfo.mApkUrl));

            Properties properties = new Properties();
            properties.setProperty("class", "game");
            properties.setProperty("apk_name", mGameInfo.mPackageName);
            properties.setProperty("app_name", mGameInfo.mName);
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.GAME_INSTALL, properties);
            // Installs the package at the version that came with the detail.
            RpmApiBu.api().rpm().doInstallByPackageName(mGameInfo.mPackageName,
                    mGameInfo.mVersionNumber, new RpmPublic.RequestCallback.InstallCallback() {
                @Override
                public void onRequestDone(IdcPacket_InstallResponse response) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Results 2 and 5 switch the button to downloading at once, before any status
                    // event arrives; later progress events update the bar.
                    if (response.result == 2
                            || response.result == 5) {
                        mGameInfo.mStatus = GameInfo.Status.STATUS_DOWNLOADING;
                        updateOptArea();
                    } else if (response.result == 3) {
                        LogEx.w(tag(), String.format("app %s not exist. result : %d",
                                response.packageName, response.result));
                    } else if (response.result == 4) {
                        LogEx.w(tag(), String.format("tv system version is too low. result : %d",
                                response.result));
                        String message = String.format(
                                getString(R.string.game_store_install_lower_version_error));
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        UiApiBu.trunk().openDevpicker(getActivity());
                    } else {
                        // Any other result logs the code and shows the install error message with
                        // the game name.
                        LogEx.w(tag(), String.format("install app %s error. result : %d",
                                response.packageName, response.result));
                        Toast.makeText(getActivity(),
                                String.format(getString(R.string.game_store_install_error_msg), mGameInfo.mName),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void cancelAppDownload() {
        if (mGameInfo == null || getActivity() == null) {
            return;
        }

        // Unlike openApp and installApp, this path checks the mIsRPMAvailable flag and not the
        // connection or isRpmAvailable.
        if (!mIsRPMAvailable) {
            Toast.makeText(getActivity(),
                    getString(R.string.game_store_not_connected_to_device),
                    Toast.LENGTH_SHORT)
                    .show();
            UiApiBu.trunk().openDevpicker(getActivity());
        } else {

            Properties properties = new Properties();
            properties.setProperty("class", "game");
            properties.setProperty("apk_name", mGameInfo.mPackageName);
            properties.setProperty("app_name", mGameInfo.mName);
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.GAME_CANCEL_INSTALL, properties);

            LogEx.v(tag(), String.format("cancel install app %s(%s)",
                    mGameInfo.mName, mGameInfo.mPackageName));
            // The page state is not changed here; it changes only when a status event reaches
            // onAppStatusChanged.
            RpmApiBu.api().rpm().doCancelDownload(mGameInfo.mPackageName);
        }
    }

    private void setRecommendGames(GameInfo gameInfo) {
        List<GameInfo> recommendApps = gameInfo.mRecommendApps;
        // A null or empty list leaves the container as it is, so rows from an earlier load stay.
        if (recommendApps == null || recommendApps.size() <= 0) {
            return;
        }
        // The list is copied so that padding never changes gameInfo.mRecommendApps.
        List<GameInfo> gameInfoList = new ArrayList<>();
        gameInfoList.addAll(recommendApps);
        // pad to an even count so items can be laid out in pairs
        if (gameInfoList.size() % 2 != 0) {
            // Example: 5 recommendations become 6 entries and 3 rows, and the last row pairs the
            // fifth game with a blank GameInfo.
            gameInfoList.add(new GameInfo());
        }
        // The rows are cleared before rebuilding so that a reload does not add duplicates.
        mRecommendGamesContainer.removeAllViews();
        // Steps by two; reading i + 1 stays in range because the list size is now even.
        for (int i = 0; i < gameInfoList.size(); i = i + 2) {
            createAndAddRecommendGameItemView(gameInfoList.get(i), gameInfoList.get(i + 1));
        }
        mRecommendGamesContainer.requestLayout();
    }

    @SuppressLint("InflateParams")
    private void createAndAddRecommendGameItemView(GameInfo gameInfo1, GameInfo gameInfo2) {
        // Inflated with no root, so the layout params are built by hand below and passed to
        // addView.
        GameStoreGameDetailRecommendItemView itemView =
                (GameStoreGameDetailRecommendItemView)LayoutInflater.from(getActivity())
                        .inflate(R.layout.game_store_fragment_game_detail_recommend_item_view, null);
        itemView.setGameInfo(gameInfo1, gameInfo2);
        // Each row also gets the current game, the one these recommendations belong to.
        itemView.setRecommendFrom(mGameInfo);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Each row spans the container width, centered, with top and side margins taken from
        // dimension resources.
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.game_store_size_20);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.game_store_size_15);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.game_store_size_15);
        mRecommendGamesContainer.addView(itemView, params);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Adds mItemSpacingPx to the left of every item except the first; with 3 screenshots and 10px
     * this gives left offsets of 0, 10 and 10.
     */
    public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

        private int mItemSpacingPx;

        public HorizontalItemDecoration(int itemSpacingPx) {
            mItemSpacingPx = itemSpacingPx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A view that has no adapter position gets NO_POSITION (-1), which is not 0, so it
            // receives the spacing too.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            if (position != 0) {
                outRect.left = mItemSpacingPx;
            }
        }
    }
}
