/*
 * Shows the user's apps from MyAppsProvider in a grid, lets the user pick an action for an app
 * from a popup, and tracks the requests still awaiting a response. onAsModuleOnline starts the
 * fetch and registers the change and status listeners. An item click opens the action popup. Open,
 * update and confirmed uninstall add the app to mPendingApps and send the request through
 * AppStoreModule. The response callbacks remove the pending entry only when the package and action
 * match, then show a toast. onAsModuleOffline clears the pending state, closes the popups, cancels
 * requests by callback and unregisters the listeners.
 */
package com.yunos.tvhelper.appstore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.AppStoreModule;
import com.yunos.tvhelper.appstore.RequestCallback.DeleteCallback;
import com.yunos.tvhelper.appstore.RequestCallback.OpenAppCallback;
import com.yunos.tvhelper.appstore.RequestCallback.UpdateCallback;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IAppChangeListener;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IAppStatusListener;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IFetchMyAppsListener;
import com.yunos.tvhelper.appstore.popup.AsPopup_ConfirmUninstall;
import com.yunos.tvhelper.appstore.popup.AsPopup_ConfirmUninstall.IOnConfirmUninstall;
import com.yunos.tvhelper.appstore.popup.AsPopup_MyAppAction;
import com.yunos.tvhelper.appstore.popup.AsPopup_MyAppAction.AsAppAction;
import com.yunos.tvhelper.appstore.view.AsAppItemView_GridFull;
import com.yunos.tvhelper.popup.PopupBase;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.util.HashMap;
import java.util.Iterator;

public class MyAppsFragment extends AsBaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Maps each app with a request in flight to the action it was sent for, one action per app as
     * addPendingApp asserts. HashMap keys match through AppInfo's equals/hashCode, and lookups use
     * the provider's instance found by package name. Pending apps are drawn with a waiting icon
     * and cannot be clicked.
     */
    private HashMap<AppInfo, AsAppAction> mPendingApps = new HashMap<AppInfo, AsAppAction>();


    private LayerContainerLayout mLayerLayout;
    private GridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogEx.i(tag(), "hit");

        View view = inflater.inflate(R.layout.as_fragment_myapps, container, false);

        mLayerLayout = (LayerContainerLayout) view.findViewById(R.id.as_myapps_layer);
        mGridView = (GridView) view.findViewById(R.id.as_myapps_grid);
        // The adapter and click listener are fields built with the fragment, so they can be
        // attached here directly; getCount reports nothing until the module is online.
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogEx.i(tag(), "hit");

        // Released so the fragment holds no reference to the destroyed view hierarchy.
        mLayerLayout = null;
        mGridView = null;
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");

        // Only layer 2 is shown while the fetch runs; mFetchMyAppsListener.onComplete later
        // switches to layer 0 or sets the empty text.
        mLayerLayout.showOneLayer(2);
        MyAppsProvider.getInst().fetchMyAppsIf(mFetchMyAppsListener);
        MyAppsProvider.getInst().registerAppChangeListener(mAppChangeListener);
        MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit, offline for error: " + bOfflineForErr);

        mLayerLayout.hideAll();

        // async case: pending requests
        mPendingApps.clear();
        // Both popups are dismissed and their references nulled because the click and uninstall
        // paths refuse to open a new popup while a reference is non-null.
        if (null != mConfirmUninstallPopup) {
            mConfirmUninstallPopup.dismiss(PopupBase.DISMISS_PARAM_CloseOnTouchOutside);
            mConfirmUninstallPopup = null;
        }
        if (null != mAppActionPopup) {
            mAppActionPopup.dismiss(PopupBase.DISMISS_PARAM_CloseOnTouchOutside);
            mAppActionPopup = null;
        }
        // Requests are cancelled by the callback instance they were sent with; mPendingApps is
        // already cleared, so any response that still reached checkAndRemovePendingApp would find
        // no entry and return false, showing no toast.
        AppStoreModule.doCancelByCallback(mOpenAppCb);
        AppStoreModule.doCancelByCallback(mUpdateAppCb);
        AppStoreModule.doCancelByCallback(mUninstallAppCb);

        MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
        MyAppsProvider.getInst().unregisterAppChangeListenerIf(mAppChangeListener);
        MyAppsProvider.getInst().clearFetchMyAppListenerIf();

        // Makes the grid re-read getCount, which returns 0 while isOnline() is false, so the items
        // disappear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Precondition: a non-null app with a valid package name that is not already pending. The
     * refresh redraws its row with the waiting icon and disables it.
     */
    private void addPendingApp(AppInfo ai, AsAppAction emAction) {
        AssertEx.logic((null != ai) && StrUtil.isValidStr(ai.packageName));
        LogEx.i(tag(), "package: " + ai.packageName + ", action: " + emAction);

        AsAppAction existed = mPendingApps.put(ai, emAction);
        AssertEx.logic(null == existed);

        mAdapter.notifyDataSetChanged();
    }

    // return: true, indicating succ; false, indicating failed.
    private boolean checkAndRemovePendingApp(String packageName, AsAppAction emAction) {
        // Resolves the name to the provider's AppInfo and removes the entry only if it is pending
        // for exactly emAction. Example: an app pending for update that gets an open response logs
        // the mismatch, stays pending and returns false. An invalid or unknown name also returns
        // false.
        AssertEx.logic(null != emAction);

        boolean bSucc = false;

        if (!StrUtil.isValidStr(packageName)) {
            LogEx.w(tag(), "null package name");
        } else {
            AppInfo ai = MyAppsProvider.getAppInfoByPackageName(packageName, false);
            if (null == ai) {
                LogEx.w(tag(), "unexisted package: " + packageName);
            } else {
                AsAppAction emExistedAction = mPendingApps.get(ai);
                if (null == emExistedAction) {
                    LogEx.w(tag(), "package " + packageName + " is not pending");
                } else if (emExistedAction != emAction) {
                    LogEx.w(tag(), "package " + packageName + " is pending for " + emExistedAction
                            + ", not for " + emAction);
                } else {
                    mPendingApps.remove(ai);
                    LogEx.i(tag(), "remove package " + packageName + " from pending for " + emAction);
                    mAdapter.notifyDataSetChanged();
                    bSucc = true;
                }
            }
        }

        return bSucc;
    }

    // return: true, indicating succ; false, indicating failed.
    private boolean checkAndRemoveUninstalledPendingApp(String packageName) {
        boolean bSucc = false;
        boolean bFound = false;

        if (!StrUtil.isValidStr(packageName)) {
            LogEx.w(tag(), "null package name");
        } else {
            AppInfo ai = MyAppsProvider.getAppInfoByPackageName(packageName, false);
            // The caller reports the package as uninstalled, so the provider is expected to have
            // no AppInfo for it.
            AssertEx.logic(null == ai);

            // Linear scan with a case-insensitive name match; break leaves ai on the first
            // matching key.
            for (Iterator<AppInfo> iter = mPendingApps.keySet().iterator(); iter.hasNext();) {
                ai = iter.next();
                if (ai.packageName.equalsIgnoreCase(packageName)) {
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                LogEx.w(tag(), packageName + " is not pending app");
                return bSucc;
            }

            // The key came from keySet, so remove returns the non-null action stored for it.
            AsAppAction emAction = mPendingApps.remove(ai);
            AssertEx.logic(null != emAction);
            LogEx.i(tag(), packageName + " is pending for " + emAction);

            bSucc = true;
        }

        return bSucc;
    }

    private boolean checkIsPending(AppInfo ai) {
        return mPendingApps.containsKey(ai);
    }

    /**
     * Positions index directly into MyAppsProvider.getMyApps(), which is read again on every call,
     * so the grid shows the list's current contents after each notifyDataSetChanged.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return isOnline() ? MyAppsProvider.getMyApps().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the AppInfo; callers fetch the app from the
            // provider list themselves, as onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            AsAppItemView_GridFull view = null;

            // Recycled rows are reused; updateView resets them before filling, so state from a
            // previous app does not carry over.
            if (null == convertView) {
                view = (AsAppItemView_GridFull) LayoutInflater.from(getActivity()).inflate(
                        R.layout.as_appitem_for_gridfull, null);
            } else {
                view = (AsAppItemView_GridFull) convertView;
            }

            AppInfo ai = MyAppsProvider.getMyApps().get(position);
            boolean bIsPending = checkIsPending(ai);

            updateView(view, ai, bIsPending);

            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the AdapterView ask isEnabled for each position, which
            // disables pending and installing items.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            AppInfo ai = MyAppsProvider.getMyApps().get(position);
            // Pending items and items with STATUS_INSTALLING cannot be clicked, so no action popup
            // opens for them.
            return !checkIsPending(ai) && (ai.status != IdcPacket_AppStatus.STATUS_INSTALLING);
        }

        private void updateView(AsAppItemView_GridFull view, AppInfo ai, boolean bIsPending) {
            AssertEx.logic(null != view);
            AssertEx.logic(null != ai);

            // Clears icon, name, status and updateable state left on a recycled view.
            view.reset();

            // icon
            if (null != ai.iconBitmap) {
                // A loaded bitmap takes precedence over the icon URL.
                view.setAppImage(ai.iconBitmap);
            } else if (StrUtil.isValidStr(ai.iconUrl)) {
                view.setAppImage(ai.iconUrl);
            } else {
                AssertEx.warn("no icon info", false);
            }

            // name
            if (StrUtil.isValidStr(ai.appName)) {
                view.setAppName(ai.appName);
            } else {
                AssertEx.warn("no app name", false);
            }

            // status
            view.setEnabled(!bIsPending);

            // Only one of statResID and statStr is set, which is asserted below.
            // STATUS_DOWNLOAD_PROGRESS formats ai.progress into the text. STATUS_INSTALLED and
            // STATUS_WAIT_UPDATE set neither, so the name stays visible, and STATUS_WAIT_UPDATE
            // marks the item updateable.
            int statResID = -1;
            String statStr = null;
            if (bIsPending) {
                // A pending row shows only the waiting icon and skips the status text entirely.
                view.showOnlyWaitingIcon();
            } else {
                if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == ai.status) {
                    statResID = R.string.as_appstat_download_wait;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_START == ai.status) {
                    statResID = R.string.as_appstat_download_start;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == ai.status) {
                    // The progress value is formatted into the string resource; for example a
                    // progress of 42 fills the resource's placeholder with 42.
                    statStr = getResources().getString(R.string.as_appstat_download_progress,
                            ai.progress);
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == ai.status) {
                    statResID = R.string.as_appstat_download_complete;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == ai.status) {
                    statResID = R.string.as_appstat_download_paused;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR == ai.status) {
                    statResID = R.string.as_appstat_download_error;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL == ai.status) {
                    statResID = R.string.as_appstat_download_cancel;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLING == ai.status) {
                    statResID = R.string.as_appstat_installing;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLED == ai.status) {
                    // MARK: not this status; here skip
                } else if (IdcPacket_AppStatus.STATUS_INSTALL_FAILED == ai.status) {
                    statResID = R.string.as_appstat_installfailed;
                } else if (IdcPacket_AppStatus.STATUS_UNINSTALLED == ai.status) {
                    statResID = R.string.as_appstat_uninstalled;
                } else if (IdcPacket_AppStatus.STATUS_INVALIED == ai.status) {
                    statResID = R.string.as_appstat_invalid;
                } else if (IdcPacket_AppStatus.STATUS_WAIT_UPDATE == ai.status) {
                    view.setUpdateable();
                }

                // -1 is the "no resource" sentinel; only branches that assigned an ID turn it into
                // text here.
                if (statResID > 0) {
                    AssertEx.logic(!StrUtil.isValidStr(statStr));
                    statStr = getString(statResID);
                }

                // When status text exists it replaces the app name in the row.
                if (StrUtil.isValidStr(statStr)) {
                    view.setStatInfo(statStr);
                    view.hideAppName();
                }
            }
        }

    };

    /**
     * Clears the popup state on any dismissal so the next item click can open a new action popup.
     */
    private PopupBase.IPopupActionListener mPopupActionListener = new PopupBase.IPopupActionListener() {

        @Override
        public void onPopupShow() {
        }

        @Override
        public void onPopupDismiss(int arg) {
            mPopupApp = null;
            mAppActionPopup = null;
        }

    };

    /**
     * The app the action popup was opened for; it is null whenever mAppActionPopup is null, as
     * onItemClick asserts.
     */
    private AppInfo mPopupApp;
    private AsPopup_MyAppAction mAppActionPopup;

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only one action popup at a time; a second click while it is open is logged and
            // discarded.
            if (null == mAppActionPopup) {
                AssertEx.logic(null == mPopupApp);
                // The position indexes the same provider list the adapter draws from.
                mPopupApp = MyAppsProvider.getMyApps().get(position);
                mAppActionPopup = new AsPopup_MyAppAction(getActivity());
                mAppActionPopup.setCloseOnTouchOutside(true);
                mAppActionPopup.setPopupActionListener(mPopupActionListener);
                mAppActionPopup.setAppInfo(mPopupApp);
                mAppActionPopup.setAppActionListener(mAppActionListener);
                mAppActionPopup.prepare();
                mAppActionPopup.show();
            } else {
                LogEx.w(tag(), "duplicated launch, discard");
            }
        }

    };

    private AsPopup_MyAppAction.IAppActionListener mAppActionListener = new AsPopup_MyAppAction.IAppActionListener() {

        @Override
        public void onAppAction(AsAppAction emAction) {
            LogEx.i(tag(), "action: " + emAction);

            // Open and update mark the app pending before sending, so the row is disabled while
            // the request is in flight.
            if (AsAppAction.open == emAction) {
                addPendingApp(mPopupApp, emAction);
                AppStoreModule.doOpenByPackageName(mPopupApp.packageName, mOpenAppCb);

            } else if (AsAppAction.update == emAction) {
                addPendingApp(mPopupApp, emAction);
                AppStoreModule.doUpdate(mPopupApp.packageName, mUpdateAppCb);
            } else if (AsAppAction.uninstall == emAction) {

                // Uninstall is not sent yet: a confirmation popup opens, and only confirming marks
                // the app pending and sends the delete.
                if (null == mConfirmUninstallPopup) {
                    mConfirmUninstallPopup = new AsPopup_ConfirmUninstall(getActivity());
                    // The confirm popup keeps its own reference to the app because mPopupApp is
                    // nulled at the end of this method.
                    mConfirmUninstallPopup.setUninstallApp(mPopupApp);
                    mConfirmUninstallPopup.setConfirmListener(mConfirmUninstallListener);
                    mConfirmUninstallPopup.prepare();
                    mConfirmUninstallPopup.show();
                } else {
                    LogEx.w(tag(), "duplicated launch, discard");
                }
            } else if (AsAppAction.cancelDownload == emAction) {
                // Cancel download is sent without a pending entry or callback, so no toast follows
                // it.
                AppStoreModule.doCancelDownload(mPopupApp.packageName);
            } else {
                AssertEx.logic(false);
            }

            // Cleared after every action; dismissing the popup also clears it.
            mPopupApp = null;
        }

    };

    private AsPopup_ConfirmUninstall mConfirmUninstallPopup;

    private IOnConfirmUninstall mConfirmUninstallListener = new IOnConfirmUninstall() {

        @Override
        public void onConfirm(boolean bConfirm) {
            LogEx.i(tag(), "confirm uninstall: " + bConfirm);

            if (bConfirm) {
                // The app is taken from the popup, since mPopupApp was already cleared when the
                // action was handled.
                AppInfo ai = mConfirmUninstallPopup.getUninstallApp();
                addPendingApp(ai, AsAppAction.uninstall);
                AppStoreModule.doDeletePackage(ai.packageName, mUninstallAppCb);
            }

            // Nulled on both confirm and cancel so another uninstall confirmation can be launched.
            mConfirmUninstallPopup = null;
        }

    };

    private IFetchMyAppsListener mFetchMyAppsListener = new IFetchMyAppsListener() {

        @Override
        public void onComplete() {
            LogEx.i(tag(), "hit, app count: " + mAdapter.getCount());

            // An empty list leaves the current layer and sets the empty message; otherwise only
            // layer 0, the grid, is shown.
            if (mAdapter.isEmpty()) {
                mLayerLayout.setEmptyText(getString(R.string.as_myapps_empty));
            } else {
                mLayerLayout.showOneLayer(0);
            }

            mAdapter.notifyDataSetChanged();
        }

    };

    private IAppChangeListener mAppChangeListener = new IAppChangeListener() {

        @Override
        public void onAppChanged() {
            LogEx.i(tag(), "hit, app count: " + mAdapter.getCount());

            // Switches to layer 0 only when apps exist; the refresh runs either way so the grid
            // matches the provider list.
            if (!mAdapter.isEmpty()) {
                mLayerLayout.showLayer(0);
            }

            mAdapter.notifyDataSetChanged();
        }

    };

    /**
     * The same instance is passed to every open request, which lets onAsModuleOffline cancel them
     * all with one call.
     */
    private OpenAppCallback mOpenAppCb = new OpenAppCallback() {

        @Override
        public void onRequestDone(IdcPacket_OpenAppResponse response) {
            LogEx.i(tag(), "open app: " + response.packageName + ", result: " + response.result);

            boolean bSucc = false;

            boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.open);
            LogEx.i(tag(), "check result: " + bRet);

            // A toast appears only when the response matched a pending open; a result of 1 counts
            // as success and any other value as failure.
            if (bRet) {
                if (1 != response.result) {
                    LogEx.w(tag(), "open app failed");
                } else {
                    bSucc = true;
                }

                // Looks the app up with true as the second argument, unlike the false used in
                // checkAndRemovePendingApp.
                AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                String msg = getResources().getString(
                        bSucc ? R.string.as_open_app_succ : R.string.as_open_app_failed, ai.appName);

                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);
            }
        }

    };

    private UpdateCallback mUpdateAppCb = new UpdateCallback() {

        @Override
        public void onRequestDone(IdcPacket_UpdateResponse response) {
            LogEx.i(tag(), "update app: " + response.packageName + ", result: " + response.result);

            boolean bSucc = false;

            boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.update);
            LogEx.i(tag(), "check result: " + bRet);

            if (bRet) {
                // Unlike open and uninstall, an update counts as successful when the result is 0.
                if (0 != response.result) {
                    LogEx.w(tag(), "update app failed");
                } else {
                    bSucc = true;
                }

                AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                String msg = getResources().getString(
                        bSucc ? R.string.as_update_succ : R.string.as_update_failed, ai.appName);

                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);

            }
        }

    };

    private DeleteCallback mUninstallAppCb = new DeleteCallback() {

        @Override
        public void onRequestDone(IdcPacket_UninstallResponse response) {
            LogEx.i(tag(), "uninstall app: " + response.packageName + ", result: "
                    + response.result);

            boolean bSucc = false;

            boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.uninstall);
            LogEx.i(tag(), "check result: " + bRet);

            if (bRet) {
                // As with open, a result of 1 means the uninstall succeeded.
                if (1 != response.result) {
                    LogEx.w(tag(), "uninstall app failed");
                } else {
                    bSucc = true;
                }

                AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                String msg = getResources().getString(
                        bSucc ? R.string.as_uninstall_succ : R.string.as_uninstall_failed, ai.appName);

                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);
            }
        }

    };

    private IAppStatusListener mAppStatusListener = new IAppStatusListener() {

        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus packet) {
            // Only the uninstalled status is handled here; it drops the app's pending entry by
            // package name even though the provider no longer lists the app.
            if (IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status) {
                LogEx.i(tag(), "package " + packet.packageName + " has been uninstalled");
                boolean bRet = checkAndRemoveUninstalledPendingApp(packet.packageName);
                LogEx.i(tag(), "check result: " + bRet);
            }
        }

    };

}
