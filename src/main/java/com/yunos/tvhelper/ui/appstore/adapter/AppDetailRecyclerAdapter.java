/*
 * Drives an app detail screen as a RecyclerView with a header row (icon, name, stats, description
 * and a TV action button) and, when recommendations exist, a second row of recommended apps. The
 * TV button's text, icon and progress bar follow the app's status from two sources: the one-off
 * app info request that registerListener starts, and status pushes from MyAppsProvider. Both feed
 * updateOptTV. The header holder copies its TV icon, text and progress bar into adapter fields, so
 * status updates and clicks act on the most recently created header, and both return early before
 * one exists. unRegisterListener cancels the pending request and removes the status listener that
 * registerListener added. A click on the TV button reads the button's current text to decide
 * whether to install, cancel the download or open the app on the TV.
 */
package com.yunos.tvhelper.ui.appstore.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.data.AppInfoDO;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;
import com.yunos.tvhelper.ui.appstore.view.AppRowsView;

import java.util.Properties;

public class AppDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = LogEx.tag(this);

    /**
     * The ordinals double as view type ids: Header is 0 and RECOMMEND is 1, which getItemViewType
     * returns and onCreateViewHolder compares against.
     */
    public enum ContentType {
        Header, RECOMMEND;
    }

    /**
     * Whether the description is collapsed (SHRNK) or expanded (SPREAD); handleDescription flips
     * it on each tap of the description area.
     */
    public enum TextState {
        SHRNK, SPREAD;
    }

    /**
     * Holds the header row's views; its constructor also wires the click listener and publishes
     * the TV controls to the adapter.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPicView;
        public TextView mNameView;
        public TextView mDownloadNumView;
        public TextView mSizeView;

        public ImageView mTvIconView;
        public View mTvOpenView;
        public TextView mTvTextView;
        public ProgressBar mDownloadProgress;

        public TextView mAppDescView;
        public ImageView mArrowView;
        public View mDescMoreView;

        public TextView mVersionView;
        public TextView mDeveloperView;

        public HeaderViewHolder(View inflateView) {
            super(inflateView);

            mPicView = (ImageView) inflateView.findViewById(R.id.app_detail_pic);
            mNameView = (TextView) inflateView.findViewById(R.id.app_detail_name);
            mDownloadNumView = (TextView) inflateView.findViewById(R.id.app_detail_download_num);
            mSizeView = (TextView) inflateView.findViewById(R.id.app_detail_size);

            mTvIconView = (ImageView) inflateView.findViewById(R.id.app_detail_tv_icon);
            // These adapter-level references let updateOptTV and handleTV reach the header from
            // callbacks that have no holder; each newly created header overwrites them.
            mOpTvImage = mTvIconView;
            mTvOpenView = inflateView.findViewById(R.id.app_detail_tv);
            mTvTextView = (TextView) inflateView.findViewById(R.id.app_detail_tv_text);
            mOpTvView = mTvTextView;
            mDownloadProgress = (ProgressBar) inflateView.findViewById(R.id.app_detail_progress);
            mProgressbar = mDownloadProgress;
            // The TV button and the description container share one listener, which dispatches on
            // the clicked view's id.
            mTvOpenView.setOnClickListener(mOnClickListenr);

            mAppDescView = (TextView) inflateView.findViewById(R.id.app_detail_desc_content);
            mArrowView = (ImageView) inflateView.findViewById(R.id.app_detail_desc_arrow);
            mDescMoreView = inflateView.findViewById(R.id.app_detail_desc_container);
            mDescMoreView.setOnClickListener(mOnClickListenr);

            mVersionView = (TextView) inflateView.findViewById(R.id.app_detail_version_name);
            mDeveloperView = (TextView) inflateView.findViewById(R.id.app_detail_developer_name);
            // The holder is stored as the container's tag so that handleDescription can find the
            // description text and arrow from the clicked view alone.
            mDescMoreView.setTag(this);
        }
    }

    /**
     * Shows the recommended apps; the list is handed over once at construction, because
     * onBindViewHolder only binds header holders.
     */
    public class AppListViewHolder extends RecyclerView.ViewHolder {
        public AppRowsView mAppRowsContainer;

        public AppListViewHolder(View inflateView) {
            super(inflateView);

            mAppRowsContainer = (AppRowsView) inflateView.findViewById(R.id.app_rows_container);
            // This holder is only created when recommend is non-null, because getItemCount reports
            // a second row only in that case.
            mAppRowsContainer.setContentList(mAppInfo.appInfo.recommend);
        }
    }

    /**
     * One header row plus one recommendation row.
     */
    private static final int CHILD_VIEW_COUNT = 2;
    private LayoutInflater mInflater;
    private AppInfoDO mAppInfo;
    private Context mCtx;
    /**
     * A single adapter-wide state rather than one per holder; it starts collapsed.
     */
    private TextState mTextState = TextState.SHRNK;
    /**
     * Read only when the header is bound, to choose the initial button label and icon; later
     * status updates replace both.
     */
    private boolean mIsInstalled;
    private ImageView mOpTvImage;
    private TextView mOpTvView;
    private ProgressBar mProgressbar;

    public AppDetailRecyclerAdapter(Context ctx, AppInfoDO app) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mAppInfo = app;
    }

    public void setIsInstalled(boolean appIsInstalled) {
        mIsInstalled = appIsInstalled;
    }

    /**
     * Asks the TV for the package's current state, and the answer arrives at mAppInfoListener; the
     * push listener is added only if a MyAppsProvider instance already exists.
     */
    public void registerListener() {
        RpmApiBu.api().rpm().doGetAppInfo(mAppInfo.appInfo.packageName, mAppInfoListener);
        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
        }
    }

    public void unRegisterListener() {
        RpmApiBu.api().rpm().doCancelByCallback(mAppInfoListener);
        if (MyAppsProvider.haveInst()) {
            MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
        }
    }

    @Override
    public int getItemCount() {

        // Example: with recommend null the adapter shows 1 row (header only); with any list, even
        // an empty one, it shows 2.
        if(mAppInfo.appInfo.recommend == null) {
            return 1;
        }

        return  CHILD_VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to Header (ordinal 0); every other position maps to RECOMMEND (ordinal
        // 1).
        ContentType type = ContentType.RECOMMEND;
        if(0 == position)
        {
            type = ContentType.Header;
        }
        return type.ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if ((holder instanceof HeaderViewHolder)) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.mNameView.setText(mAppInfo.appInfo.name);
            headerViewHolder.mDownloadNumView.setText(mAppInfo.appInfo.downloadTimes);
            headerViewHolder.mSizeView.setText(mAppInfo.appInfo.size);
            headerViewHolder.mAppDescView.setText(mAppInfo.appInfo.desc);
            final TextView descTextView = headerViewHolder.mAppDescView;
            final ImageView arrowView = headerViewHolder.mArrowView;
            // Posted so the line count is read after the text has been laid out; read any earlier,
            // it would not reflect the new description.
            headerViewHolder.mAppDescView.post(new Runnable() {
                @Override
                public void run() {
                    // getMaxLines is only available from API 16, so older systems always show the
                    // expand arrow.
                    if (Build.VERSION.SDK_INT < 16) {
                        arrowView.setVisibility(View.VISIBLE);
                    } else {
                        // Example: with the 2-line limit that handleDescription sets when
                        // collapsed, a description that wraps to 5 lines shows the arrow and a
                        // 2-line one hides it.
                        if (descTextView.getLineCount() > descTextView.getMaxLines()) {
                            arrowView.setVisibility(View.VISIBLE);
                        } else {
                            arrowView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            headerViewHolder.mVersionView.setText(mAppInfo.appInfo.version);
            headerViewHolder.mDeveloperView.setText(mAppInfo.appInfo.developer);

            Glide.with(mCtx)
                    .load(mAppInfo.appInfo.icon)
                    .centerCrop()
                    .dontAnimate()
                    .into(headerViewHolder.mPicView);

            // This only sets the starting label; updateOptTV changes the label and icon once
            // status arrives.
            if (mIsInstalled) {
                 headerViewHolder.mTvIconView.setImageResource(R.drawable.app_tv_open);
                 headerViewHolder.mTvTextView.setText(mCtx.getString(R.string.tv_open_app));
            } else {
                headerViewHolder.mTvIconView.setImageResource(R.drawable.app_tv_download);
                headerViewHolder.mTvTextView.setText(mCtx.getString(R.string.tv_install_app));
            }
        }
    }

    /**
     * Answers the request from registerListener. It ignores replies for other packages or for an
     * app that does not exist, copies the reported progress and status into a status packet, and
     * passes reportUt false so that this initial query commits no analytics events.
     */
    public RpmPublic.RequestCallback.GetAppInfoCallback mAppInfoListener = new RpmPublic.RequestCallback
    .GetAppInfoCallback() {
        @Override
        public void onRequestDone(IdcPacket_GetAppInfoResponse rsp) {
            if (rsp.appIsExist && rsp.packageName.equals(mAppInfo.appInfo.packageName)) {
                IdcPacket_AppStatus status = new IdcPacket_AppStatus();
                status.progress = rsp.appInfo.progress;
                status.status = rsp.appInfo.status;
                updateOptTV(status, false);
            }
        }
    };

    /**
     * Pushed status changes for other packages are ignored; matching ones pass reportUt true, so
     * real transitions commit analytics events.
     */
    private MyAppsProvider.IAppStatusListener mAppStatusListener = new MyAppsProvider.IAppStatusListener() {
        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus status) {
            if (status.packageName.equals(mAppInfo.appInfo.packageName)) {
                updateOptTV(status, true);
            }
        }
    };


    // Status codes are the values reported by the TV side; STATUS_WAIT_UPDATE and STATUS_INSTALLED
    // mean the app is installed.
    private void updateOptTV(IdcPacket_AppStatus status, boolean reportUt) {
        // All three are null until a header holder has been created, so updates arriving earlier
        // are dropped.
        if (mOpTvView == null || mProgressbar == null || mOpTvImage == null) {
            return;
        }

        // Each status sets the button label. handleTV later compares that label to decide what a
        // click does, so a label such as installing or waiting makes a click do nothing. Only some
        // statuses touch the progress value; for example, a progress push with 42 sets the bar to
        // 42.
        if (status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_START) {
            if (reportUt) {
                Properties prop = new Properties();
                prop.setProperty("class", "app");
                prop.setProperty("apk_name", mAppInfo.appInfo.packageName);
                prop.setProperty("app_name", mAppInfo.appInfo.name);
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.APP_START_DOWNLOAD, prop);
            }
            mOpTvView.setText(mCtx.getString(R.string.tv_app_cancel_download));
        } else if (status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS) {
            mProgressbar.setProgress(status.progress);
            mOpTvView.setText(mCtx.getString(R.string.tv_app_cancel_download));
        } else if (status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL) {
            // A cancelled download resets the bar to 0, so a later download starts from an empty
            // bar.
            mOpTvView.setText(mCtx.getText(R.string.tv_install_app));
            mProgressbar.setProgress(0);
        } else if (status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED) {
            if (reportUt) {
                Properties prop = new Properties();
                prop.setProperty("class", "app");
                prop.setProperty("apk_name", mAppInfo.appInfo.packageName);
                prop.setProperty("app_name", mAppInfo.appInfo.name);
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_DOWNLOAD, prop);
            }
            mOpTvView.setText(mCtx.getText(R.string.my_app_installing));
            // A finished download is shown as installing with a full bar, the same as
            // STATUS_INSTALLING.
            mProgressbar.setProgress(100);
        } else if (status.status == IdcPacket_AppStatus.STATUS_INSTALLING) {
            mOpTvView.setText(mCtx.getText(R.string.my_app_installing));
            mProgressbar.setProgress(100);
        } else if (status.status == IdcPacket_AppStatus.STATUS_INSTALLED ||
                status.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE){
            if (reportUt) {
                Properties prop = new Properties();
                prop.setProperty("class", "app");
                prop.setProperty("apk_name", mAppInfo.appInfo.packageName);
                prop.setProperty("app_name", mAppInfo.appInfo.name);
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_INSTALL, prop);
            }
            mOpTvView.setText(mCtx.getText(R.string.tv_open_app));
        } else if(status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT) {
            mOpTvView.setText(mCtx.getText(R.string.my_app_download_waiting));
        } else if (status.status == IdcPacket_AppStatus.STATUS_INSTALL_FAILED) {
            mOpTvView.setText(mCtx.getText(R.string.tv_install_app));
            mProgressbar.setProgress(0);
        } else if (status.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {
            mOpTvView.setText(mCtx.getText(R.string.tv_install_app));
            mProgressbar.setProgress(0);
        }

        // The open icon is shown only for installed or awaiting-update apps; every other status,
        // including unlisted codes, shows the download icon.
        if (status.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE ||
                status.status == IdcPacket_AppStatus.STATUS_INSTALLED) {
            mOpTvImage.setImageResource(R.drawable.app_tv_open);
        } else {
            mOpTvImage.setImageResource(R.drawable.app_tv_download);
        }

        // The bar is hidden for idle or finished states and shown for the rest, including any
        // status code not listed above.
        if (status.status == IdcPacket_AppStatus.STATUS_WAIT_UPDATE ||
                status.status == IdcPacket_AppStatus.STATUS_INSTALLED ||
                status.status == IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL ||
                status.status == IdcPacket_AppStatus.STATUS_INSTALL_FAILED ||
                status.status == IdcPacket_AppStatus.STATUS_UNINSTALLED) {

            mProgressbar.setVisibility(View.INVISIBLE);
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeId) {
        View itemview = null;
        RecyclerView.ViewHolder holder;

        // Any type id other than the header's ordinal builds the recommendation row.
        if(typeId == ContentType.Header.ordinal()) {
            itemview = mInflater.inflate(R.layout.app_detail_header, parent, false);
            holder = new HeaderViewHolder(itemview);
        } else {
            itemview = mInflater.inflate(R.layout.app_detail_recommend, parent, false);
            holder = new AppListViewHolder(itemview);
        }
        return holder;
    }

    /**
     * Toggles the description between 30 and 2 lines and swaps the arrow image. Below API 16 only
     * the arrow and the state change, and the line limit stays as it is.
     */
    private void handleDescription(View view) {
        HeaderViewHolder holder = (HeaderViewHolder) view.getTag();

        if (mTextState == TextState.SHRNK) {
            if (Build.VERSION.SDK_INT >= 16) {
                holder.mAppDescView.setMaxLines(30);
            }
            holder.mArrowView.setImageResource(R.drawable.arrow_up);
            mTextState = TextState.SPREAD;
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                holder.mAppDescView.setMaxLines(2);
            }
            mTextState = TextState.SHRNK;
            holder.mArrowView.setImageResource(R.drawable.arrow_down);
        }

        // Asks for a new layout so the changed line limit takes effect on screen.
        holder.mAppDescView.requestLayout();
    }

    /**
     * Handles the reply to an install request. A result other than 2 counts as failure. A failure
     * toast appears only when the reply names this app's package, compared ignoring case; null
     * replies and replies for other packages are only logged.
     */
    private RpmPublic.RequestCallback.InstallCallback mInstallListener = new RpmPublic.RequestCallback.InstallCallback() {
        @Override
        public void onRequestDone(IdcPacket_InstallResponse rsp) {
            boolean pkgMatch = false;
            boolean succ = false;

            // The do-while(false) lets each check break out at the first failure while pkgMatch
            // and succ record how far it got.
            do {
                if (null == rsp) {
                    LogEx.w(TAG, " null response");
                    break;
                }

                if (!mAppInfo.appInfo.packageName.equalsIgnoreCase(rsp.packageName)) {
                    LogEx.e(TAG, " not expected package: " + rsp.packageName);
                    break;
                }

                pkgMatch = true;
                if (rsp.result != 2) {
                    LogEx.w(TAG, " install app failed: " + rsp.result);
                    break;
                }

                succ = true;
            } while (false);

            if (pkgMatch) {
                if (!succ) {
                    String str = mCtx.getResources().getString(R.string.install_app_failed);
                    Toast.makeText(mCtx, str, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles the reply to an open request. A result of 1 counts as success. For this app's
     * package a toast appears either way, with the app name appended after a space; null replies
     * and replies for other packages are only logged.
     */
    private RpmPublic.RequestCallback.OpenAppCallback mOpenAppListener = new RpmPublic.RequestCallback
    .OpenAppCallback() {
        @Override
        public void onRequestDone(IdcPacket_OpenAppResponse rsp) {
            boolean pkgMatch = false;
            boolean succ = false;

            do {
                if (null == rsp) {
                    LogEx.w(TAG, " null response");
                    break;
                }

                if (!mAppInfo.appInfo.packageName.equalsIgnoreCase(rsp.packageName)) {
                    LogEx.e(TAG, " not expected package: " + rsp.packageName);
                    break;
                }

                pkgMatch = true;
                if (rsp.result != 1) {
                    LogEx.w(TAG, " open app failed: " + rsp.result);
                    break;
                }

                succ = true;
            } while (false);

            if (pkgMatch) {
                String str;
                if (succ) {
                    str = mCtx.getString(R.string.open_app_succ) + " " + mAppInfo.appInfo.name;
                } else {
                    str = mCtx.getString(R.string.open_app_failed) + " " + mAppInfo.appInfo.name;
                }
                Toast.makeText(mCtx, str, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs the TV button's action. Without a TV connection it shows a toast and opens the device
     * picker, casting mCtx to AppDetailActivity, so the adapter must be created with that activity
     * as its context. Otherwise, if RPM is available, it chooses install, cancel or open by
     * comparing the button's current text with the matching string resources.
     */
    private void handleTV() {
        if (null == mOpTvView || null == mProgressbar) {
            return;
        }

        if (!IdcApiBu.api().idcComm().isEstablished()) {
            Toast.makeText(mCtx, mCtx.getString(R.string.tv_not_connect), Toast.LENGTH_SHORT).show();
            UiApiBu.trunk().openDevpicker((AppDetailActivity)mCtx);
        } else {
            if (!RpmApiBu.api().isRpmAvailable()) {
                Toast.makeText(mCtx, mCtx.getString(R.string.tv_system_low_version), Toast.LENGTH_SHORT).show();
            } else {
                if (mOpTvView.getText().equals(mCtx.getString(R.string.tv_install_app))) {
                    RpmApiBu.api().rpm().doInstallByPackageName(mAppInfo.appInfo.packageName, 0, mInstallListener);
                } else if (mOpTvView.getText().equals((mCtx.getString(R.string.tv_app_cancel_download)))){
                    // The cancel is reflected in the UI at once, without waiting for a status
                    // push: the bar is hidden and reset and the label returns to install.
                    RpmApiBu.api().rpm().doCancelDownload(mAppInfo.appInfo.packageName);
                    mProgressbar.setVisibility(View.INVISIBLE);
                    mProgressbar.setProgress(0);
                    mOpTvView.setText(R.string.tv_install_app);
                    Properties prop = new Properties();
                    prop.setProperty("class", "app");
                    prop.setProperty("apk_name", mAppInfo.appInfo.packageName);
                    prop.setProperty("app_name", mAppInfo.appInfo.name);
                    SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.APP_CANCEL_DOWNLOAD, prop);
                } else if (mOpTvView.getText().equals(mCtx.getString(R.string.tv_open_app))){
                    // The SUCC_OPEN event is committed as soon as the request is sent, before
                    // mOpenAppListener learns whether opening worked.
                    RpmApiBu.api().rpm().doOpenByPackageName(mAppInfo.appInfo.packageName, mOpenAppListener);
                    Properties prop = new Properties();
                    prop.setProperty("class", "app");
                    prop.setProperty("apk_name", mAppInfo.appInfo.packageName);
                    prop.setProperty("app_name", mAppInfo.appInfo.name);
                    SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_OPEN, prop);
                }
            }
        }
    }

    /**
     * Dispatches by view id: the description container toggles the text, the TV button runs
     * handleTV, and other ids are ignored.
     */
    private View.OnClickListener mOnClickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.app_detail_desc_container) {
                handleDescription(view);
            } else if (view.getId() == R.id.app_detail_tv) {
                handleTV();
            }
        }
    };
}
