/*
 * Shows one game's details, fetched by id, package name and version, and lets the user start the
 * game or install it on a connected TV device. onResume shows the waiting layer and requests the
 * detail; the callback moves to the UI thread and calls showGameDetail, which derives an install
 * status and calls updateOptArea to show exactly one of the start button, install button or
 * progress ring. Device status packets and module online/offline events arrive through the two
 * listener interfaces, which are registered in onResume and removed in onPause. A static stack
 * shared by all instances records each open call, so back and the title bar's back button reopen
 * the previously viewed game instead of leaving the screen.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.lib.tvhelperengine.gamestore.GameStore;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.gamestore.view.CircleProgressBar;
import com.yunos.tvhelper.gamestore.view.GameStoreGameDetailTabBarViewPager;
import com.yunos.tvhelper.popupwd.ToastFactory;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;
import com.yunos.tvhelper.view.LayerContainerLayout;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.util.Stack;

public class GameStoreGameDetailActivity extends TvhelperActivity implements
        MyAppsProvider.IAppStatusListener, AppstoreModule.ASModuleStatusChangedListener {
    public static final String GAME_ID_PARAMETER = "appId";
    public static final String PACKAGE_NAME_PARAMETER = "packageName";
    public static final String VERSION_NUMBER_PARAMETER = "appVersionNumber";


    /**
     * Indexes of the layers inside mLayerContainer; showOneLayer displays only the given one.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_BODY = 1;
    private static final int LAYER_EMPTY = 2;
    /**
     * Static, so the history outlives each activity instance and is shared by every detail screen
     * opened through open.
     */
    private static Stack<GameDetailParameter> sHistory = new Stack<GameDetailParameter>();

    /**
     * Starts the activity and then pushes the same three values onto sHistory, so the top entry
     * always describes the screen being opened.
     */
    public static void open(Context ctx, String id, String packageName, String versionNumber) {
        Intent it = new Intent(ctx, GameStoreGameDetailActivity.class);
        it.putExtra(GAME_ID_PARAMETER, id);
        it.putExtra(PACKAGE_NAME_PARAMETER, packageName);
        it.putExtra(VERSION_NUMBER_PARAMETER, versionNumber);
        ctx.startActivity(it);

        pushHistory(id, packageName, versionNumber);
    }

    /**
     * Silently does nothing when the context or game is null; the numeric version is sent as a
     * string, matching the extra that onCreate reads.
     */
    public static void open(Context ctx, GameInfo gameInfo) {
        if(ctx != null && gameInfo != null) {
            open(ctx,
                    gameInfo.mId,
                    gameInfo.mPackageName,
                    String.valueOf(gameInfo.mVersionNumber));
        }
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.game_store_activity_game_detail,  new TvhelperActivity.TvhelperContentCfg().requestTitleBar().requestNowBar());
        ButterKnife.inject(this);
        // Starts on the waiting layer; the body appears only once showGameDetail runs.
        mLayerContainer.showOneLayer(LAYER_WAITING);

        initTitlebar(getResources().getString(R.string.game_store_game_detail_title));

        mGameId = getIntent().getStringExtra(GAME_ID_PARAMETER);
        mPackageName = getIntent().getStringExtra(PACKAGE_NAME_PARAMETER);
        mVersionNumber = getIntent().getStringExtra(VERSION_NUMBER_PARAMETER);

        LogEx.v(tag(), String.format("Game Detail. id: %s, package name: %s, version : %s",
                mGameId,
                mPackageName,
                mVersionNumber));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is fetched again on every resume, so returning to this screen refreshes the
        // status and shows the waiting layer until the reply comes.
        mLayerContainer.showOneLayer(LAYER_WAITING);
        GameStore.getInstance().getGameDetail(mGameId, mPackageName, mVersionNumber, mGameDetailCallback);
        if(AppstoreModule.haveInst()) {
            AppstoreModule.getInst().registerModuleStatusListener(this);
        }
        // Unregistering first keeps a single registration even if onModuleOnline has already added
        // this listener.
        if(MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
            MyAppsProvider.getInst().registerAppStatusListener(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(AppstoreModule.haveInst()) {
            AppstoreModule.getInst().unRegisterModuleStatusListener(this);
        }
        if(MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when tryRestoreHistory reopens an earlier game; otherwise
        // the default back handling runs.
        return (keyCode == KeyEvent.KEYCODE_BACK && tryRestoreHistory()) || super.onKeyDown(keyCode, event);
    }

    /**
     * Both results are posted with runOnUiThread before any view is touched.
     */
    private GameStore.GetGameDetailCallback mGameDetailCallback = new GameStore.GetGameDetailCallback() {

        @Override
        public void onGetGameDetailDone(final GameInfo gameInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGameDetail(gameInfo);
                }
            });
        }

        @Override
        public void onGetGameDetailError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayerContainer.showOneLayer(LAYER_EMPTY);
                    mEmptyLayerTextView.setText(R.string.game_store_get_data_error);
                }
            });
        }
    };

    /**
     * Packets for other packages, or any packet before the detail has loaded, are dropped, which
     * also keeps updateOptArea from seeing a null mGameInfo.
     */
    @Override
    public void onAppStatusChanged(IdcPacket_AppStatus packet) {
        if(packet == null ||
                packet.packageName == null ||
                mGameInfo == null ||
                !packet.packageName.equals(mGameInfo.mPackageName)) {
            return;
        }

        if(packet.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
        } else if(packet.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
            // A finished download counts as installing at 100%, so the progress ring stays visible
            // and full until STATUS_INSTALLED arrives.
            mGameInfo.mProgress = 100;
        } else if(packet.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
            mGameInfo.mProgress = packet.progress;
        } else if (packet.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
        } else if (packet.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR || packet.status == IdcPacket_AppStatus.STATUS_INSTALL_FAILED) {
            mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
            ToastFactory.showToast(
                    this,
                    String.format(getString(R.string.game_store_install_error_msg), mGameInfo.mName),
                    Toast.LENGTH_SHORT
            );
        }

        // Runs for every matching packet; a status not handled above leaves mStatus unchanged and
        // just redraws the same state.
        updateOptArea();
    }

    @Override
    public void onStartCheckEnv() {

    }

    @Override
    public void onEnvCheckResult(boolean bSucc) {

    }

    /**
     * Device reachability is tracked only through these events; isConnectedToDevice starts false
     * and gates the install button.
     */
    @Override
    public void onModuleOnline() {
        if(MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
            MyAppsProvider.getInst().registerAppStatusListener(this);
        }
        isConnectedToDevice = true;
    }

    @Override
    public void onModuleOffline(boolean bOfflineForErr) {
        if(MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(this);
        }
        isConnectedToDevice = false;
    }

    private String mGameId = null;
    private String mPackageName = null;
    private String mVersionNumber = null;
    private GameInfo mGameInfo = null;
    private boolean isConnectedToDevice = false;

    @InjectView(R.id.game_store_game_detail_layer_container)
    LayerContainerLayout mLayerContainer;
    @InjectView(R.id.layer_normal_emptytext)
    TextView mEmptyLayerTextView;
    @InjectView(R.id.game_store_game_detail_name)
    TextView mNameTextView;
    @InjectView(R.id.game_store_game_detail_second_name)
    TextView mSecondNameTextView;
    @InjectView(R.id.game_store_game_detail_viewpager)
    GameStoreGameDetailTabBarViewPager mViewPager;
    @InjectView(R.id.game_store_game_detail_header_bg_image)
    ImageView mHeaderBg;
    @InjectView(R.id.game_store_game_detail_start_btn)
    Button mStartUpBtn;
    @InjectView(R.id.game_store_game_detail_install_btn)
    Button mInstallBtn;
    @InjectView(R.id.game_store_game_detail_installing_progressbar)
    CircleProgressBar mInstallingPb;

    /**
     * Returns true only when an earlier game was reopened. Example: history [A, B] while on B pops
     * B, pops A, then open pushes A again, giving [A], and this screen finishes. With only [A], A
     * is popped, the stack is left empty and false lets normal back handling close the screen.
     */
    private boolean tryRestoreHistory() {
        boolean result = false;
        if (sHistory.isEmpty()) {
            return result;
        }

        // pop up it self
        sHistory.pop();

        // current history item
        if(sHistory.isEmpty()) {
            return false;
        }
        // The earlier entry is popped as well because open pushes it again; leaving it would
        // record it twice.
        GameDetailParameter parameter = sHistory.pop();
        if(parameter != null) {
            GameStoreGameDetailActivity.open(
                    this,
                    parameter.mId,
                    parameter.mPakcageName,
                    parameter.mVersionNumber);
            finish();
            result = true;
        }

        return result;
    }

    private void initTitlebar(String title) {
        // The title must be a non-empty string; the caller passes a string resource.
        AssertEx.logic(StrUtil.isValidStr(title));
        titlebar().setTitle(title);
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, -1);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(this);
        // The title bar's back button uses the same history walk as the hardware back key before
        // falling back to onBackPressed.
        titlebar().getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tryRestoreHistory()) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * The received object becomes mGameInfo, and its status is rebuilt from local app information
     * rather than taken from the server reply.
     */
    private void showGameDetail(GameInfo gameInfo) {
        mGameInfo = gameInfo;
        // Defaults to not installed; only a known app entry below can raise it.
        mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;

        AppInfo appInfo = MyAppsProvider.getAppInfoByPackageName(mGameInfo.mPackageName, false);
        if(appInfo != null) {
            LogEx.v(tag(), appInfo.toString());
            // Waiting, downloading and installing all count as installing; any other local status
            // keeps the default of not installed.
            if(appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT ||
                    appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS ||
                    appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLING ) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
            } else if(appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
            }
        }

        mNameTextView.setText(mGameInfo.mName);

        // The download count is formatted into the localized text, e.g. "1200 downloads".
        mSecondNameTextView.setText(getResources()
                .getString(R.string.game_store_category_detail_already_downloaded, mGameInfo.mDownloadCount));

        UilMgr.getUil().displayImage(mGameInfo.mIcon, mHeaderBg, UilOpt.gameStoreOpt5());

        mViewPager.setGameInfo(mGameInfo);

        // The body layer is shown before updateOptArea, which needs mGameInfo already set.
        mLayerContainer.showOneLayer(LAYER_BODY);

        updateOptArea();
    }

    /**
     * Requires a non-null mGameInfo. Installed shows only the start button, installing shows only
     * the progress ring at mProgress, and any other status shows only the install button.
     */
    private void updateOptArea() {
        if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLED) {
            mStartUpBtn.setVisibility(View.VISIBLE);
            mInstallBtn.setVisibility(View.GONE);
            mInstallingPb.setVisibility(View.GONE);
        } else {
            mStartUpBtn.setVisibility(View.GONE);
            if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLING) {
                mInstallBtn.setVisibility(View.GONE);
                mInstallingPb.setVisibility(View.VISIBLE);
                mInstallingPb.setProgress(mGameInfo.mProgress, false);
            } else {
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallingPb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One entry per open call; nothing limits the stack's size.
     */
    private static void pushHistory(String id, String packageName, String versionNumber) {
        GameDetailParameter parameter = new GameDetailParameter();
        parameter.mId = id;
        parameter.mPakcageName = packageName;
        parameter.mVersionNumber = versionNumber;
        sHistory.push(parameter);
    }

    /**
     * Holds the three values needed to reopen a detail screen from sHistory.
     */
    private static class GameDetailParameter {
        public String mId;
        public String mPakcageName;
        public String mVersionNumber;
    }

    private String tag() {
        return LogEx.tag(this);
    }


    @OnClick(R.id.game_store_game_detail_start_btn)
    public void onStartupButtonClick(View v) {
        // Does nothing until the detail has loaded or while no AppstoreModule instance exists; the
        // device's reply is only logged.
        if(mGameInfo == null || !AppstoreModule.haveInst()) {
            return;
        }
        LogEx.v(tag(), String.format("start up app %s(%s)", mGameInfo.mName, mGameInfo.mPackageName));

        AppstoreModule.getInst().doOpenByPackageName(mGameInfo.mPackageName, new RequestCallback.OpenAppCallback() {
            @Override
            public void onRequestDone(IdcPacket_OpenAppResponse packet) {
                LogEx.v(tag(), packet.toString());
            }
        });
    }

    @OnClick(R.id.game_store_game_detail_install_btn)
    public void onInstallButtonClick(View v) {
        if(mGameInfo == null) {
            return;
        }

        // Checked before the request because the install goes through the TV device; the user gets
        // a toast instead.
        if(!isConnectedToDevice) {
            ToastFactory.showToast(
                    this,
                    getString(R.string.game_store_not_connected_to_device),
                    Toast.LENGTH_SHORT
            );
            return;
        }

        LogEx.v(tag(), String.format("install app %s(%s) apk url: %s", mGameInfo.mName, mGameInfo.mPackageName, mGameInfo.mApkUrl));

        // Sends the APK url and the display data (name, icon, size) so the device can download and
        // install the game.
        AppstoreModule.getInst().doInstallByUrl(
                mGameInfo.mPackageName,
                mGameInfo.mApkUrl,
                mGameInfo.mName,
                mGameInfo.mIcon,
                mGameInfo.mSize,
                new RequestCallback.InstallCallback() {
                    @Override
                    public void onRequestDone(IdcPacket_InstallResponse packet) {
                        // Result code 2 switches the screen straight to the progress ring; any
                        // other code is logged with its value and shown as an install error,
                        // leaving the status unchanged.
                        if(packet.result == 2) {
                            mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
                            updateOptArea();
                        } else {
                            LogEx.w(tag(), String.format("install app %s error. result : %d", packet.packageName, packet.result));
                            ToastFactory.showToast(
                                    GameStoreGameDetailActivity.this,
                                    String.format(
                                            getString(R.string.game_store_install_error_msg),
                                            mGameInfo.mName),
                                    Toast.LENGTH_SHORT
                            );
                        }
                    }
                }
        );
    }

}
