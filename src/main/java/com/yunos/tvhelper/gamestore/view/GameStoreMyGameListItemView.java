/*
 * A row in the "my games" list that shows a game's icon, name and size, with a start-up or an
 * uninstall button. Views and button handlers are bound by ButterKnife in onFinishInflate.
 * setGameInfo fills the row, setIsEdit switches which button is visible, and setActivity supplies
 * the host needed for the uninstall confirmation popup. Tapping the row opens a game-store or
 * app-store detail screen depending on the game's source. The buttons send open or delete requests
 * by package name through AppstoreModule, and their asynchronous results are only logged, with a
 * toast when uninstall fails.
 */
package com.yunos.tvhelper.gamestore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.gamestore.GameInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.appstore.popup.AsPopup_ConfirmUninstall;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.popupwd.ToastFactory;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public class GameStoreMyGameListItemView extends FrameLayout implements View.OnClickListener {

    public GameStoreMyGameListItemView(Context context) {
        super(context);
    }

    public GameStoreMyGameListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null info clears the stored game but leaves the views showing whatever they last held,
     * because updateView skips the null case.
     */
    public void setGameInfo(GameInfo info) {
        mGameInfo = info;
        updateView();
    }

    /**
     * Can be called before or after setGameInfo; the buttons switch immediately either way.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        updateButtonStatus();
    }

    /**
     * Without a live activity set here, uninstall clicks return silently without showing the
     * confirmation popup.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // A row with no game, or with a source other than 0 or 1, does nothing when tapped.
        if (mGameInfo != null) {
            // source 1: game store, source 0: app store
            if (mGameInfo.mSource == 1) {
                GameStoreGameDetailActivity.open(getContext(), mGameInfo);
            } else if (mGameInfo.mSource == 0) {
                AppDetailActivity.open(getContext(), mGameInfo.mPackageName, true);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setGameInfo and setIsEdit rely on the fields injected here, so they must not run before
        // inflation finishes. The row-wide listener is attached afterwards, and the buttons handle
        // their own clicks.
        ButterKnife.inject(this, this);

        setOnClickListener(this);
    }

    private void updateView() {
        if (mGameInfo != null) {
            mNameTextView.setText(mGameInfo.mName);
            mSizeTextView.setText(mGameInfo.mSize);

            // An in-memory icon bitmap is preferred; the icon URL is loaded through the image
            // loader only when no bitmap is present.
            if (mGameInfo.mIconBmp != null) {
                mImage.setImageBitmap(mGameInfo.mIconBmp);
            } else {
                UilMgr.getUil().displayImage(mGameInfo.mIcon, mImage, UilOpt.gameStoreOpt1());
            }

            updateButtonStatus();
        }
    }

    private void updateButtonStatus() {
        if (mIsEdit) {
            mStartUpBtn.setVisibility(View.GONE);
            mUninstallBtn.setVisibility(View.VISIBLE);
        } else {
            mStartUpBtn.setVisibility(View.VISIBLE);
            mUninstallBtn.setVisibility(View.GONE);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @OnClick(R.id.game_store_my_games_item_startup)
    public void onStartupButtonClick() {
        LogEx.v(tag(), String.format("start up app: %s (%s)", mGameInfo.mName, mGameInfo.mPackageName));
        AppstoreModule.getInst().doOpenByPackageName(mGameInfo.mPackageName,
                new RequestCallback.OpenAppCallback() {

                    @Override
                    public void onRequestDone(IdcPacket_OpenAppResponse response) {
                        LogEx.v(tag(), response.toString());

                        // result 1: success, 2: no such app
                        if (response.result == 1) {
                            LogEx.v(tag(), String.format("start up app: %s (%s) success.",
                                    mGameInfo.mName, mGameInfo.mPackageName));
                        } else if (response.result == 2) {
                            LogEx.e(tag(), String.format("no such app: %s (%s)",
                                    mGameInfo.mName, mGameInfo.mPackageName));
                        } else {
                            LogEx.e(tag(), String.format("start app: %s (%s) error",
                                    mGameInfo.mName, mGameInfo.mPackageName));
                        }
                    }
                });
    }

    @OnClick(R.id.game_store_my_games_item_uninstall)
    public void onUnInstallButtonClick() {
        LogEx.v(tag(), String.format("uninstall app: %s (%s)", this.mGameInfo.mName, this.mGameInfo.mPackageName));

        // With no host activity, or one already finishing, the popup cannot be shown, so the click
        // is dropped.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The local copy is captured by the confirm and delete callbacks, so they act on the game
        // shown when the button was tapped even if the row is given another game before the user
        // confirms.
        final GameInfo mGameInfo = this.mGameInfo;
        mConfirmUninstallPopup = new AsPopup_ConfirmUninstall(mActivity);
        AppInfo ai = new AppInfo(mGameInfo.mPackageName);
        ai.appName = mGameInfo.mName;
        mConfirmUninstallPopup.setUninstallApp(ai);
        mConfirmUninstallPopup.setConfirmListener(new AsPopup_ConfirmUninstall.IOnConfirmUninstall() {

            @Override
            public void onConfirm(boolean bConfirm) {
                // Declining sends nothing; only a confirmation issues the delete request for the
                // captured package name.
                if (bConfirm) {
                    AppstoreModule.getInst().doDeletePackage(mGameInfo.mPackageName,
                            new RequestCallback.DeleteCallback() {

                                @Override
                                public void onRequestDone(IdcPacket_UninstallResponse response) {
                                    LogEx.v(tag(), response.toString());

                                    // Only a result of 1 counts as success; every other value logs
                                    // an error and shows a short toast naming the game.
                                    if (response.result == 1) {
                                        LogEx.v(tag(), String.format("uninstall app: %s (%s) success.",
                                                mGameInfo.mName, mGameInfo.mPackageName));
                                    } else {
                                        LogEx.e(tag(), String.format("uninstall app: %s (%s) error",
                                                mGameInfo.mName, mGameInfo.mPackageName));
                                        ToastFactory.showToast(getContext(), String.format("卸载 %s 出错.", mGameInfo.mName), Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }
            }
        });

        // The popup is prepared and shown first, and its title and message are set afterwards; the
        // message formats the game's name into the confirmation string resource.
        mConfirmUninstallPopup.prepare();
        mConfirmUninstallPopup.show();
        mConfirmUninstallPopup.setTitleText(getResources().getString(R.string.game_store_confirm_uninstall_title));
        mConfirmUninstallPopup.setMsgText(getResources().getString(R.string.game_store_confirm_uninstall_msg, mGameInfo.mName));
    }

    @InjectView(R.id.game_store_my_games_item_image)
    ImageView mImage;
    @InjectView(R.id.game_store_my_games_item_name)
    TextView mNameTextView;
    @InjectView(R.id.game_store_my_games_item_size)
    TextView mSizeTextView;
    @InjectView(R.id.game_store_my_games_item_startup)
    Button mStartUpBtn;
    @InjectView(R.id.game_store_my_games_item_uninstall)
    Button mUninstallBtn;

    /**
     * A new popup is created on each uninstall click and replaces the previous reference.
     */
    private AsPopup_ConfirmUninstall mConfirmUninstallPopup;

    private GameInfo mGameInfo;

    /**
     * Defaults to false, so a newly bound row shows the start-up button and hides uninstall.
     */
    private boolean mIsEdit = false;

    private Activity mActivity;
}
