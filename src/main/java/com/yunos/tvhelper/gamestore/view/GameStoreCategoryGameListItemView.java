/*
 * Shows one game in a category list: its icon, name and install count, plus exactly one of a start
 * button, an install button or a CircleProgressBar. Which one is shown depends on
 * mGameInfo.mStatus. setGameInfo seeds that status from MyAppsProvider's cached AppInfo. After
 * that, mAppStatusListener updates it from live status packets, and the install callback updates
 * it from install responses; each update ends in updateOptionArea. The view registers with
 * AppstoreModule and MyAppsProvider while attached to a window. Module online and offline events
 * drive isConnectedToDevice, which gates the install button. Tapping the row opens the game detail
 * activity.
 */
package com.yunos.tvhelper.gamestore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.popupwd.ToastFactory;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreCategoryGameListItemView extends RelativeLayout implements
        View.OnClickListener, AppstoreModule.ASModuleStatusChangedListener {

    private ImageView mImageView;
    private TextView mNameTextView;
    private TextView mInstallCountTextView;
    private Button mStartUpBtn;
    private Button mInstallBtn;
    private CircleProgressBar mInstallingProgressbar;

    private GameInfo mGameInfo;

    public GameStoreCategoryGameListItemView(Context context) {
        super(context);
    }

    public GameStoreCategoryGameListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children must be looked up here before setGameInfo is called, since setGameInfo and
        // updateOptionArea write to them.
        mImageView = (ImageView) findViewById(R.id.game_store_category_detail_list_item_image);
        mNameTextView = (TextView) findViewById(R.id.game_store_category_detail_list_item_name);
        mInstallCountTextView = (TextView) findViewById(R.id.game_store_category_detail_list_item_install_count);
        mStartUpBtn = (Button) findViewById(R.id.game_store_category_detail_list_item_startup_btn);
        mInstallBtn = (Button) findViewById(R.id.game_store_category_detail_list_item_install_btn);
        mInstallingProgressbar = (CircleProgressBar) findViewById(R.id.game_store_category_detail_list_item_installing_progressbar);

        mStartUpBtn.setOnClickListener(mStartUpBtnClickListener);
        mInstallBtn.setOnClickListener(mInstallBtnClickListener);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        // these listener will be auto released
        if (AppstoreModule.haveInst()) {
            AppstoreModule.getInst().registerModuleStatusListener(this);
        }

        if (MyAppsProvider.haveInst()) {
            // Unregistering first keeps a single registration even if the listener is still
            // registered from an earlier attach or onModuleOnline.
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
            MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
        }

    }

    @Override
    protected void onDetachedFromWindow() {

        //注销监听
        if (AppstoreModule.haveInst()) {
            AppstoreModule.getInst().unRegisterModuleStatusListener(this);
        }

        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
        }

        super.onDetachedFromWindow();
    }

    private MyAppsProvider.IAppStatusListener mAppStatusListener =
            new MyAppsProvider.IAppStatusListener() {
        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus appStatus) {
            // Packets for other packages are ignored; the comparison reads mGameInfo, so
            // setGameInfo must have run before any packet arrives.
            if (appStatus == null || appStatus.packageName == null || !appStatus.packageName.equals(mGameInfo.mPackageName)) {
                return;
            }
            LogEx.v(tag(), appStatus.toString());



            // STATUS_DOWNLOAD_COMPLETED, STATUS_DOWNLOAD_PROGRESS and STATUS_DOWNLOAD_WAIT show the
            // ring, with STATUS_DOWNLOAD_COMPLETED forcing it full and the others taking the
            // packet's progress. STATUS_INSTALL_FAILED and STATUS_DOWNLOAD_ERROR revert to the
            // install button with an error toast.
            // Other codes leave the status as is.
            if (appStatus.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
            } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
                mGameInfo.mProgress = 100;
            } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS || appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
                mGameInfo.mProgress = appStatus.progress;
            } else if (appStatus.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
            } else if (appStatus.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR || appStatus.status == IdcPacket_AppStatus.STATUS_INSTALL_FAILED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;
                // The toast message is a format string filled with the game name.
                ToastFactory.showToast(getContext(), String.format(getResources().getString(R.string.game_store_install_error_msg), mGameInfo.mName), Toast.LENGTH_SHORT);
            }

            // Runs for every packet matching this package, including codes that changed nothing,
            // so the visible control always matches mStatus.
            updateOptionArea();
        }
    };

    @Override
    public void onStartCheckEnv() {}

    @Override
    public void onEnvCheckResult(boolean bSucc) {}

    /**
     * Starts false and becomes true only in onModuleOnline, so install clicks show the
     * not-connected toast until that callback has been received.
     */
    private boolean isConnectedToDevice = false;

    @Override
    public void onModuleOnline() {
        if (MyAppsProvider.haveInst()) {
            // Online and offline events re-register or drop the app status listener, so status
            // packets are only handled while the module is online.
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
            MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
        }
        isConnectedToDevice = true;
    }

    @Override
    public void onModuleOffline(boolean tvByeBye) {
        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
        }
        isConnectedToDevice = false;
    }

    /**
     * open
     */
    private View.OnClickListener mStartUpBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppstoreModule.getInst().doOpenByPackageName(mGameInfo.mPackageName, new RequestCallback.OpenAppCallback() {
                @Override
                public void onRequestDone(IdcPacket_OpenAppResponse response) {
                }
            });
        }
    };


    /**
     * install
     */
    private View.OnClickListener mInstallBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isConnectedToDevice) {
                if (getContext() != null) {
                    ToastFactory.showToast(getContext(), getResources().getString(R.string.game_store_not_connected_to_device), Toast.LENGTH_SHORT);
                }
                return;
            }
            // Sends the game's package, APK URL, name, icon and size to AppstoreModule; the
            // outcome arrives later in onRequestDone.
            AppstoreModule.getInst().doInstallByUrl(mGameInfo.mPackageName, mGameInfo.mApkUrl, mGameInfo.mName, mGameInfo.mIcon, mGameInfo.mSize,
                    new RequestCallback.InstallCallback() {
                        @Override
                        public void onRequestDone(IdcPacket_InstallResponse response) {
                            LogEx.v(tag(), response.toString());
                            // A result of 2 switches the item to the ring at 0 so it shows
                            // installing before any progress packet; any other result logs and
                            // shows the install error toast with the game name.
                            if (response.result == 2) {
                                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
                                mGameInfo.mProgress = 0;
                                updateOptionArea();
                            } else {
                                LogEx.w(tag(), String.format("install app %s error. result : %d", response.packageName, response.result));
                                if (getContext() != null) {
                                    ToastFactory.showToast(getContext(), String.format(getResources().getString(R.string.game_store_install_error_msg), mGameInfo.mName), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
            );
        }
    };

    /**
     * jump to detail page
     * @param v
     */
    @Override
    public void onClick(View v) {
        GameStoreGameDetailActivity.open(getContext(), mGameInfo);
    }

    /**
     * The passed GameInfo is modified in place. Its status is reset to not-installed first so that
     * a reused GameInfo does not keep an old state.
     */
    public void setGameInfo(GameInfo gameInfo) {
        mGameInfo = gameInfo;
        mGameInfo.mStatus = GameInfo.Status.STATUS_NOT_INSTALL;

        //状态匹配
        AppInfo ai = MyAppsProvider.getAppInfoByPackageName(mGameInfo.mPackageName, false);
        if (ai != null) {
            LogEx.v(tag(), ai.toString());
            if (ai.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT || ai.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS || ai.status == IdcPacket_AppStatus.STATUS_INSTALLING) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLING;
            } else if (ai.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                mGameInfo.mStatus = GameInfo.Status.STATUS_INSTALLED;
            }
        }

        mNameTextView.setText(mGameInfo.mName);
        // Builds the count text by appending the localized suffix to the number, e.g. 1200
        // followed by the resource string.
        mInstallCountTextView.setText(String.valueOf(mGameInfo.mDownloadCount) + getContext().getResources().getString(R.string.game_store_category_detail_already_installed));
        UilMgr.getUil().displayImage(mGameInfo.mIcon, mImageView, UilOpt.gameStoreOpt2());
        updateOptionArea();
    }

    /**
     * The installed state shows only the start button. The installing state shows only the ring.
     * Every other state shows only the install button.
     */
    private void updateOptionArea() {
        LogEx.d(tag(), String.format("update option area. %s status: %s", mGameInfo.mName, mGameInfo.mStatus));
        if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLED) {
            mInstallingProgressbar.setVisibility(GONE);
            mInstallBtn.setVisibility(GONE);
            mStartUpBtn.setVisibility(VISIBLE);
        } else {
            mStartUpBtn.setVisibility(GONE);
            if (mGameInfo.mStatus == GameInfo.Status.STATUS_INSTALLING) {
                mInstallingProgressbar.setVisibility(VISIBLE);
                mInstallBtn.setVisibility(GONE);
                // Progress is applied without animation, so each status packet moves the ring
                // immediately.
                mInstallingProgressbar.setProgress(mGameInfo.mProgress, false);
            } else {
                mInstallingProgressbar.setVisibility(GONE);
                mInstallBtn.setVisibility(VISIBLE);
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
