/*
 * Lists the apps on a connected TV in a RecyclerView and lets the user open, update or uninstall
 * them through the remote package API (RpmApiBu). mMode picks the row layout: in 1 each removable
 * app shows an uninstall button, and in any other mode the operation button shows open, a download
 * percentage or a waiting/installing label by status, plus an update button for
 * STATUS_WAIT_UPDATE. Click listeners read the AppInfo from view tags set in onBindViewHolder.
 * Status packets from MyAppsProvider change AppInfo.status in place and refresh one row. Uninstall
 * goes through a confirm dialog, then a delete request, and on success the provider is told to
 * drop the package. free must be called when the adapter is done with, to dismiss the dialog and
 * unregister the status listener.
 */
package com.yunos.tvhelper.ui.appstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.activity.MyAppsActivity;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;

import java.util.List;
import java.util.Properties;

public class MyAppListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCtx;
    /**
     * 1 is uninstall mode; 0, the default, is open/update mode. Clicks on the operation button do
     * nothing for other values.
     */
    private int mMode;
    private LayoutInflater mInfalater;

    /**
     * One dialog is reused for every uninstall confirmation; confirmUninstall resets its buttons
     * each time.
     */
    private AppDlg mConfirmDialog = new AppDlg();

    private List<AppInfo> mAppList;

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the detail page only outside uninstall mode, passing the size and version from
            // the bound AppInfo.
            if (mMode == 1) {
                // 卸载模式,禁止点击列表项
                return;
            }
            AppInfo appInfo = (AppInfo) view.getTag();
            AppDetailActivity.open(mCtx, appInfo.packageName, appInfo.size, appInfo.versionName, true);
            Properties properties = new Properties();
            properties.setProperty("apk_name", appInfo.packageName);
            properties.setProperty("app_name", appInfo.appName);
            SupportApiBu.api().ut().ctrlClicked("MY_APP_CLICK", properties);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppInfo appInfo = (AppInfo) view.getTag();
            // Same button, two actions: open in mode 0 and uninstall in mode 1, matching the label
            // onBindViewHolder drew.
            if (mMode == 0) {
                handleOpenApp(appInfo);
            } else if (mMode == 1) {
                handleUninstallApp(appInfo);
            }
        }
    };

    private View.OnClickListener mUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The update view gets its AppInfo tag only when the row is bound with
            // STATUS_WAIT_UPDATE, which is also the only case where it is shown.
            AppInfo appInfo = (AppInfo) view.getTag();
            handleUpdateApp(appInfo);
        }
    };

    public MyAppListAdapter(Context ctx, List<AppInfo> appList) {
        mCtx = ctx;
        mAppList = appList;
        mInfalater = LayoutInflater.from(mCtx);

        // Status updates are received only if the provider already exists when the adapter is
        // built; it is not registered later.
        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().registerAppStatusListener(mAppStautsListener);
        }

        // The context must be a MyAppsActivity, or this cast throws; the dialog needs it as its
        // caller before prepare.
        mConfirmDialog.setCaller((MyAppsActivity)mCtx);
        mConfirmDialog.prepare();
    }

    public void free() {
        // Pairs with the constructor: it closes any open confirmation and stops status callbacks.
        mConfirmDialog.dismissIf();

        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStautsListener);
        }
    }

    /**
     * Neither setter notifies the RecyclerView, so the caller must trigger a refresh after
     * changing the list or the mode.
     */
    public void setAppList(List<AppInfo> appList) {
        mAppList = appList;
    }

    public void setShowMode(int mode) {
        mMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInfalater.inflate(R.layout.my_app_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        if (mAppList == null) {
            return;
        }
        AppInfo appInfo = mAppList.get(position);
        itemHolder.mNameView.setText(appInfo.appName);
        itemHolder.mSizeView.setText(appInfo.size);

        // Icon priority: a non-empty iconUrl is loaded through Glide, then the stored bitmap, then
        // the default image when neither exists.
        if (appInfo.iconUrl != null && appInfo.iconUrl.length() > 0) {
            Glide.with(mCtx).load(appInfo.iconUrl).placeholder(R.drawable.app_item_bg).centerCrop().dontAnimate().into(itemHolder.mPicView);
        } else if (appInfo.iconBitmap == null) {
            // 如果没有icon,显示默认图标
            itemHolder.mPicView.setImageResource(R.drawable.app_item_bg);
        } else {
            itemHolder.mPicView.setImageBitmap(appInfo.iconBitmap);
        }

        if (mMode == 1) {
            //  如果不能卸载
            if (!appInfo.canRemove) {
                // Rows whose app cannot be removed hide the whole operation area in uninstall
                // mode, so no uninstall click is possible from them.
                itemHolder.mAppOptContainerView.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.mAppOptContainerView.setVisibility(View.VISIBLE);
                // 显示卸载
                itemHolder.mOperationView.setBackgroundResource(R.drawable.btn_my_app_delete_selector);
                itemHolder.mOperationView.setTextColor(ContextCompat.getColorStateList(mCtx, R.color.my_app_uninstall_text_selector));
                itemHolder.mOperationView.setText(mCtx.getString(R.string.my_app_uninstall));
                itemHolder.mProgressBar.setVisibility(View.INVISIBLE);
            }
            itemHolder.mUpdateView.setVisibility(View.INVISIBLE);  // 隐藏升级
        } else {
            itemHolder.mAppOptContainerView.setVisibility(View.VISIBLE);
            itemHolder.mOperationView.setBackgroundResource(R.drawable.btn_my_app_open_selector);
            itemHolder.mOperationView.setTextColor(ContextCompat.getColorStateList(mCtx, R.color.my_app_open_text_selector));

            String operationText = "";
            // desc显示信息：下载百分比，状态提示
            itemHolder.mProgressBar.setVisibility(View.INVISIBLE);
            if (appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                itemHolder.mProgressBar.setVisibility(View.INVISIBLE);
                operationText = mCtx.getString(R.string.my_app_open);
            } else if (appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLING) {
                operationText = mCtx.getString(R.string.my_app_installing);
                itemHolder.mProgressBar.setVisibility(View.VISIBLE);
                itemHolder.mProgressBar.setProgress(100);
            } else if (appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_START || appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS) {
                // Download statuses show the percentage as text and on the bar; for example,
                // progress 42 shows "42%" and a bar at 42.
                operationText = appInfo.progress + "%";
                itemHolder.mProgressBar.setVisibility(View.VISIBLE);
                itemHolder.mProgressBar.setProgress(appInfo.progress);
            } else if (appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED) {
                itemHolder.mProgressBar.setVisibility(View.VISIBLE);
                itemHolder.mProgressBar.setProgress(100);
                operationText = mCtx.getString(R.string.my_app_installing);
            } else if (appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT) {
                itemHolder.mProgressBar.setVisibility(View.VISIBLE);
                itemHolder.mProgressBar.setProgress(0);
                operationText = mCtx.getString(R.string.my_app_download_waiting);
            } else if (appInfo.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED) {
                itemHolder.mProgressBar.setVisibility(View.VISIBLE);
                // The paused branch shows the bar but does not set a value, so it keeps whatever
                // progress the view last had.
                operationText = mCtx.getString(R.string.my_app_download_waiting);
            }

            // STATUS_WAIT_UPDATE keeps the open label but also shows the update button. Only then
            // does the update view get a tag.
            if (appInfo.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE) {
                itemHolder.mUpdateView.setVisibility(View.VISIBLE);
                operationText = mCtx.getString(R.string.my_app_open);
                itemHolder.mUpdateView.setTag(appInfo);
            } else {
                itemHolder.mUpdateView.setVisibility(View.INVISIBLE);
            }

            // Every status except STATUS_INSTALLED and STATUS_WAIT_UPDATE is drawn activated.
            if (appInfo.status != IdcPacket_AppStatus.STATUS_INSTALLED && appInfo.status != IdcPacket_AppStatus.STATUS_WAIT_UPDATE) {
                // The activated state is the visual difference between progress labels and the
                // open action; the two open-able statuses are drawn not activated.
                itemHolder.mOperationView.setActivated(true);
            } else {
                itemHolder.mOperationView.setActivated(false);
            }

            itemHolder.mOperationView.setText(operationText);
            // Cleared on each bind so that a recycled view does not keep the selected state of the
            // row it showed before.
            itemHolder.mOperationView.setSelected(false);
        }

        // All three views carry the same AppInfo, since the item, operation and update listeners
        // each read their own view's tag.
        itemHolder.itemView.setTag(appInfo);
        itemHolder.mItemContainerView.setTag(appInfo);
        itemHolder.mOperationView.setTag(appInfo);
    }

    @Override
    public int getItemCount() {
        if (mAppList == null) {
            return 0;
        }
        return mAppList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View mItemContainerView;
        public ImageView mPicView;
        public TextView mNameView;
        public TextView mSizeView;
        public TextView mUpdateView;
        public View mAppOptContainerView;
        public TextView mOperationView;
        public ProgressBar mProgressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mItemContainerView = itemView.findViewById(R.id.my_app_item_container);
            mPicView = (ImageView) itemView.findViewById(R.id.my_app_imageview);
            mNameView = (TextView) itemView.findViewById(R.id.my_app_name);
            mSizeView = (TextView) itemView.findViewById(R.id.my_app_size);
            mUpdateView = (TextView) itemView.findViewById(R.id.my_app_update);
            mAppOptContainerView = itemView.findViewById(R.id.my_app_opt_view);
            mOperationView = (TextView) itemView.findViewById(R.id.my_app_operation);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.my_app_install_progress);

            mOperationView.setOnClickListener(mOnClickListener);
            mUpdateView.setOnClickListener(mUpdateClickListener);
            mItemContainerView.setOnClickListener(mOnItemClickListener);
        }
    }

    private void handleUpdateApp(AppInfo appInfo) {
        // With no TV connection the request is skipped and only a toast is shown.
        if (!RpmApiBu.api().isRpmAvailable()) {
            Toast.makeText(mCtx, mCtx.getResources().getString(R.string.tv_not_connect),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Copied into a final local because the callback runs later and only gets the package
            // name back in the response.
            final String appName = appInfo.appName;
            RpmApiBu.api().rpm().doUpdate(appInfo.packageName,
                    new RpmPublic.RequestCallback.UpdateCallback() {
                        @Override
                        public void onRequestDone(IdcPacket_UpdateResponse idcPacket_updateResponse) {
                            // For updates a result of 0 counts as success, unlike open and
                            // uninstall, where success is 1. Only a success records the update
                            // event; a failure is ignored silently.
                            if(idcPacket_updateResponse.result == 0)
                            {
                                Properties properties = new Properties();
                                properties.setProperty("class", "app");
                                properties.setProperty("apk_name", idcPacket_updateResponse.packageName);
                                properties.setProperty("app_name", appName);
                                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_UPDATE,properties);
                            }
                        }
                    });
        }
    }

    /*
     * 打开应用的结果回调，提示打开成功或失败。
     */
    private RpmPublic.RequestCallback.OpenAppCallback mOpenCallback = new RpmPublic.RequestCallback.OpenAppCallback() {
        @Override
        public void onRequestDone(IdcPacket_OpenAppResponse response) {
            // A null response shows no toast. Result 1 means opened; any other value shows the
            // failure toast.
            if (response != null) {
                if (response.result == 1) {
                    Toast.makeText(
							mCtx,
							mCtx.getResources().getString(
									R.string.my_app_open_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
							mCtx,
							mCtx.getResources().getString(
									R.string.my_app_open_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /*
     * 如果是可卸载，点击卸载，等到response,result为1的话，说明卸载成功，从列表中移除掉
     */
    private RpmPublic.RequestCallback.DeleteCallback mDeleteCallback = new RpmPublic.RequestCallback.DeleteCallback() {

        @Override
        public void onRequestDone(IdcPacket_UninstallResponse response) {
            if (response != null) {
                // Success shows a toast, records the removal event and then tells the provider to
                // drop the package. A failure only shows a toast and leaves the list as it is.
                if (response.result == 1) {
                    Toast.makeText(
							mCtx,
							mCtx.getResources().getString(
									R.string.my_app_uninstall_success), Toast.LENGTH_SHORT).show();

                    Properties properties = new Properties();
                    properties.setProperty("class", "app");
                    properties.setProperty("apk_name", response.packageName);

                    // app_name
                    if (MyAppsProvider.haveInst()) {
                        // The app name comes from the provider's record, not from this list. This
                        // lookup runs before handleRemovePackage is called below, and the name is
                        // left out if no record or name is found.
                        AppInfo appObj = MyAppsProvider.getInst().getAppInfoByPackageName(response.packageName, false);
                        if (appObj != null && appObj.appName != null) {
                            properties.setProperty("app_name", appObj.appName);
                        }
                    }
                    SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_REMOVE, properties);
                } else {
                    Toast.makeText(
							mCtx,
							mCtx.getResources().getString(
									R.string.my_app_uninstall_fail), Toast.LENGTH_SHORT).show();
                }

                if (MyAppsProvider.haveInst() && response.result == 1) {
                    // The list row is not removed here; this call on the provider handles the
                    // package's removal.
                    MyAppsProvider.getInst().handleRemovePackage(response.packageName);
                }
            }
        }
    };


    private void handleOpenApp(AppInfo appInfo) {
        if (!RpmApiBu.api().isRpmAvailable()) {
            Toast.makeText(mCtx, mCtx.getResources().getString(R.string.tv_not_connect),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only STATUS_WAIT_UPDATE and STATUS_INSTALLED send an open request. Other statuses
            // return without any message.
            if (appInfo.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE ||
                    appInfo.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
                // The open event is recorded as soon as the request is sent, before mOpenCallback
                // reports whether the open worked.
                RpmApiBu.api().rpm().doOpenByPackageName(appInfo.packageName, mOpenCallback);

                Properties properties = new Properties();
                properties.setProperty("class", "app");
                properties.setProperty("apk_name", appInfo.packageName);
                properties.setProperty("app_name", appInfo.appName);
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_OPEN, properties);
            }
        }
    }

    private void handleUninstallApp(AppInfo appInfo) {
        if (!RpmApiBu.api().isRpmAvailable()) {
            Toast.makeText(mCtx, mCtx.getResources().getString(R.string.tv_not_connect),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The canRemove check here repeats the one in onBindViewHolder, which already hides
            // the button for such apps in uninstall mode.
            if (!appInfo.canRemove) {
                Toast.makeText(mCtx,
						mCtx.getResources().getString(
								R.string.my_app_uninstall_unable),
						Toast.LENGTH_SHORT).show();
            } else {
                confirmUninstall(appInfo);
            }
        }
    }

    private DlgDef.IAppDlgListener mCleanDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onCancelled(AppDlg dlg) {
        }

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object params) {
            if (DlgDef.DlgBtnId.POSITIVE == btnId) {
                // params is the AppInfo attached to the positive button in confirmUninstall; the
                // negative button carries null and is ignored.
                AppInfo appInfo = (AppInfo) params;
                // The connection is checked again because it may drop while the dialog is open; if
                // it has, the confirmation does nothing.
                if (RpmApiBu.api().isRpmAvailable()) {
                        RpmApiBu.api().rpm().doDeletePackage(appInfo.packageName, mDeleteCallback);
                }
            }
        }
    };

    public void confirmUninstall(AppInfo appInfo) {
        // If the dialog cannot be shown, for example while it is already up, the request is
        // dropped without any message.
        if (mConfirmDialog.canShow()) {
            mConfirmDialog.setDlgListener(mCleanDlgListener)
                    .dlgView()
                    .setTitle(R.string.my_app_uninstall)
                    .setMsg(appInfo.appName)
                    .btns()
                    .reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, appInfo)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);
            mConfirmDialog.showAsPopup();
        }
    }

    public MyAppsProvider.IAppStatusListener mAppStautsListener = new MyAppsProvider.IAppStatusListener() {
        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus status) {
            handleAppStatusChange(status);
        }
    };

    public void handleAppStatusChange(IdcPacket_AppStatus appStatus) {

        // Packets without a package name are ignored, since rows are matched by package.
        if (appStatus == null || appStatus.packageName == null
                || appStatus.packageName.isEmpty()) {
            return;
        }

        boolean update = false;
        int pos = 0;
        for (int i = 0; i < mAppList.size(); ++i) {
            if (mAppList.get(i).packageName.equals(appStatus.packageName)) {
                // 更新状态
                mAppList.get(i).status = appStatus.status;
                update = true;
                pos = i;
                break;
            }
        }

        if (!update) {
            // 无更新
            return;
        }
        // Only the changed row is rebound, and packets for packages not in the list cause no
        // refresh.
        notifyItemChanged(pos);
    }
}
