/*
 * Shows the apps of the connected device in a grid and lets the user open, update, uninstall or
 * cancel the download of one through popups. onAsModuleOnline fetches the list from MyAppsProvider
 * and registers change and status listeners; the adapter reads that provider list directly on
 * every call. A grid click opens the action popup. A chosen action marks the app in mPendingApps
 * and sends a request through AppstoreModule. The request's callback clears the mark only if the
 * pending action matches, then shows a toast. onAsModuleOffline undoes all of this: it clears
 * pending marks, dismisses popups, cancels callbacks and unregisters listeners.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback.DeleteCallback;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback.OpenAppCallback;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback.UpdateCallback;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IAppChangeListener;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IAppStatusListener;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider.IFetchMyAppsListener;
import com.yunos.tvhelper.appstore.popup.AsPopup_ConfirmUninstall;
import com.yunos.tvhelper.appstore.popup.AsPopup_ConfirmUninstall.IOnConfirmUninstall;
import com.yunos.tvhelper.appstore.popup.AsPopup_MyAppAction;
import com.yunos.tvhelper.appstore.popup.AsPopup_MyAppAction.AsAppAction;
import com.yunos.tvhelper.appstore.popup.AsPopup_MyAppAction.IAppActionListener;
import com.yunos.tvhelper.appstore.view.AsAppItemView_GridFull;
import com.yunos.tvhelper.popup.PopupBase;
import com.yunos.tvhelper.popup.PopupBase.IPopupActionListener;
import com.yunos.tvhelper.view.LayerContainerLayout;

import java.util.HashMap;

public class MyAppsFragment extends AsBaseFragment {
    /**
     * Switches between layers by index. In this class, 0 is the grid, 1 is the empty-text layer
     * and 2 is shown while the app list is being fetched. It is set in onCreateView and nulled in
     * onDestroyView.
     */
    private LayerContainerLayout mLayerLayout;
    private GridView mGridView;

    /**
     * Non-null only while the action popup is showing; a second grid click is ignored until
     * onPopupDismiss or offline handling clears it.
     */
    private AsPopup_MyAppAction mAppActionPopup;
    private AsPopup_ConfirmUninstall mConfirmUninstallPopup;
    /**
     * The app picked from the grid for the action popup. It is cleared after an action is handled
     * and when the popup is dismissed, so it is null whenever no popup is open.
     */
    private AppInfo mPopupApp;

    /**
     * Apps waiting for a response to a request, mapped to the action sent. HashMap lookups go
     * through AppInfo equals/hashCode, so matching by key needs the same AppInfo the provider
     * returns. The uninstalled path therefore searches keys by package name instead.
     */
    private HashMap<AppInfo, AsAppAction> mPendingApps = new HashMap<AppInfo, AsAppAction>();

    private String tag() {
        return LogEx.tag(this);
    }

    public static MyAppsFragment create() {
        return new MyAppsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and click listener are fields, so a recreated view reuses the same instances
        // and the same pending state.
        super.onCreateView(inflater, container, savedInstanceState);
        LogEx.i(tag(), "hit");
        final View view = inflater.inflate(R.layout.as_fragment_myapps, container, false);

        mLayerLayout = (LayerContainerLayout) view.findViewById(R.id.as_myapps_layer);
        mGridView = (GridView) view.findViewById(R.id.as_myapps_grid);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.i(tag(), "hit");

        // Drops the view references so the fragment does not hold the destroyed view hierarchy.
        mLayerLayout = null;
        mGridView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a provider instance no online callback has set up the list, so the not-connected
        // text is shown on the empty layer instead.
        if (!MyAppsProvider.haveInst()) {
            LogEx.w(tag(), "MyAppsProvider has no instance. onResume.");
            mLayerLayout.showOneLayer(1);
            mLayerLayout.setEmptyText(getString(R.string.game_store_not_connected_to_device));
        }
    }

    @Override
    protected String getFragmentNameForUsertrack() {
        return "AsMyApp";
    }

    @Override
    protected void onAsModuleOnline() {
        LogEx.i(tag(), "hit");

        // Layer 2 stays up until the fetch listener's onComplete switches to layer 0 or 1. The
        // listeners are registered after the fetch call.
        mLayerLayout.showOneLayer(2);
        MyAppsProvider.getInst().fetchMyAppsIf(mFetchMyAppsListener);
        MyAppsProvider.getInst().registerAppChangeListener(mAppChangeListener);
        MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
    }

    @Override
    protected void onAsModuleOffline(boolean bOfflineForErr) {
        LogEx.i(tag(), "hit, offline for error: " + bOfflineForErr);

        mLayerLayout.showOneLayer(1);
        mLayerLayout.setEmptyText(getString(R.string.game_store_not_connected_to_device));
        
        // Pending marks would never be cleared once responses stop, so they are dropped here along
        // with both popups and their fields.
        mPendingApps.clear();
        if (null != mConfirmUninstallPopup) {
            mConfirmUninstallPopup.dismiss(PopupBase.DISMISS_PARAM_CloseOnTouchOutside);
            mConfirmUninstallPopup = null;
        }
        if (null != mAppActionPopup) {
            mAppActionPopup.dismiss(PopupBase.DISMISS_PARAM_CloseOnTouchOutside);
            mAppActionPopup = null;
        }

        // The same callback instances passed to doOpenByPackageName, doUpdate and doDeletePackage
        // are handed to doCancelByCallback here.
        AppstoreModule.getInst().doCancelByCallback(mOpenAppCb);
        AppstoreModule.getInst().doCancelByCallback(mUpdateAppCb);
        AppstoreModule.getInst().doCancelByCallback(mUninstallAppCb);

        MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
        MyAppsProvider.getInst().unregisterAppChangeListenerIf(mAppChangeListener);
        MyAppsProvider.getInst().clearFetchMyAppListenerIf();

        // getCount returns 0 while offline, so this refresh empties the grid.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each position indexes straight into MyAppsProvider.getMyApps(); no copy of the list is kept,
     * so provider changes show after notifyDataSetChanged.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return isOnline() ? MyAppsProvider.getMyApps().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AppInfo; callers fetch the app from the
            // provider list by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            final AsAppItemView_GridFull view;
            if (null == convertView) {
                // The inflated layout's root must be an AsAppItemView_GridFull for this cast;
                // recycled views are cast the same way.
                view = (AsAppItemView_GridFull) LayoutInflater.from(getActivity()).inflate(R.layout.as_appitem_for_gridfull, null);
            } else {
                view = (AsAppItemView_GridFull) convertView;
            }

            final AppInfo ai = MyAppsProvider.getMyApps().get(position);
            final boolean bIsPending = checkIsPending(ai);

            updateView(view, ai, bIsPending);

            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the GridView ask isEnabled per position, which is how pending
            // and installing cells become unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            final AppInfo ai = MyAppsProvider.getMyApps().get(position);
            // pending apps and apps being installed are not clickable
            return !checkIsPending(ai) && ai.status != IdcPacket_AppStatus.STATUS_INSTALLING;
        }

        private void updateView(AsAppItemView_GridFull view, AppInfo ai, boolean bIsPending) {
            AssertEx.logic(null != view);
            AssertEx.logic(null != ai);

            // statResID of -1 means no resource was chosen. statStr is set directly only for
            // download progress, which needs a format argument.
            int statResID = -1;
            String statStr = null;

            // Resetting first clears state left on a recycled cell by an earlier app, such as the
            // updateable mark, status text or hidden name.
            view.reset();

            if (null != ai.iconBitmap) {
                view.setAppImage(ai.iconBitmap);
            } else if (StrUtil.isValidStr(ai.iconUrl)) {
                view.setAppImage(ai.iconUrl);
            } else {
                AssertEx.warn("no icon info", false);
            }

            if (StrUtil.isValidStr(ai.appName)) {
                view.setAppName(ai.appName);
            } else {
                AssertEx.warn("no app name", false);
            }

            // Pending cells are disabled and show only the waiting icon; their status text is
            // skipped until the response clears the pending mark.
            view.setEnabled(!bIsPending);

            if (bIsPending) {
                view.showOnlyWaitingIcon();
            } else {
                final int status = ai.status;

                if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == status) {
                    statResID = R.string.as_appstat_download_wait;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_START == status) {
                    statResID = R.string.as_appstat_download_start;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == status) {
                    // The progress string is formatted with ai.progress; for example, progress 42
                    // fills the resource's placeholder with 42.
                    statStr = getResources().getString(R.string.as_appstat_download_progress, ai.progress);
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == status) {
                    statResID = R.string.as_appstat_download_complete;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == status) {
                    statResID = R.string.as_appstat_download_paused;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR == status) {
                    statResID = R.string.as_appstat_download_error;
                } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL == status) {
                    statResID = R.string.as_appstat_download_cancel;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLING == status) {
                    statResID = R.string.as_appstat_installing;
                } else if (IdcPacket_AppStatus.STATUS_INSTALLED == status) {
                    // no status text for this state
                } else if (IdcPacket_AppStatus.STATUS_INSTALL_FAILED == status) {
                    statResID = R.string.as_appstat_installfailed;
                } else if (IdcPacket_AppStatus.STATUS_UNINSTALLED == status) {
                    statResID = R.string.as_appstat_uninstalled;
                } else if (IdcPacket_AppStatus.STATUS_INVALIED == status) {
                    statResID = R.string.as_appstat_invalid;
                } else if (IdcPacket_AppStatus.STATUS_WAIT_UPDATE == status) {
                    // STATUS_WAIT_UPDATE marks the cell updateable and sets no status text, so the
                    // app name stays visible.
                    view.setUpdateable();
                }

                // Only one of statResID and statStr is ever set by the branches above, which the
                // assertion checks before the resource is resolved.
                if (statResID > 0) {
                    AssertEx.logic(false == StrUtil.isValidStr(statStr));
                    statStr = getString(statResID);
                }

                // A status text replaces the app name. STATUS_INSTALLED, STATUS_WAIT_UPDATE and
                // any unmatched status leave the name showing.
                if (StrUtil.isValidStr(statStr)) {
                    view.setStatInfo(statStr);
                    view.hideAppName();
                }
            }

        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only one action popup at a time. The app is captured by position from the provider
            // list at click time and kept in mPopupApp for the action listener.
            if (null == mAppActionPopup) {
                AssertEx.logic(null == mPopupApp);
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

    private IPopupActionListener mPopupActionListener = new IPopupActionListener() {

        @Override
        public void onPopupShow() {
        }

        @Override
        public void onPopupDismiss(int result) {
            // Clearing both fields here lets the next grid click open a new popup.
            mPopupApp = null;
            mAppActionPopup = null;
        }

    };

    private IAppActionListener mAppActionListener = new IAppActionListener() {

        @Override
        public void onAppAction(AsAppAction emAction) {
            LogEx.i(tag(), "action: " + emAction);

            // Open and update mark the app pending before sending, so the cell shows the waiting
            // icon at once and the response can be matched by action.
            if (AsAppAction.open == emAction) {
                addPendingApp(mPopupApp, emAction);
                AppstoreModule.getInst().doOpenByPackageName(mPopupApp.packageName, mOpenAppCb);
            } else if (AsAppAction.update == emAction) {
                addPendingApp(mPopupApp, emAction);
                AppstoreModule.getInst().doUpdate(mPopupApp.packageName, mUpdateAppCb);
            } else if (AsAppAction.uninstall == emAction) {
                // The app travels inside the confirm popup, because mPopupApp is cleared at the
                // end of this method before the user confirms.
                if (null == mConfirmUninstallPopup) {
                    mConfirmUninstallPopup = new AsPopup_ConfirmUninstall(getActivity());
                    mConfirmUninstallPopup.setUninstallApp(mPopupApp);
                    mConfirmUninstallPopup.setConfirmListener(mConfirmUninstallListener);
                    mConfirmUninstallPopup.prepare();
                    mConfirmUninstallPopup.show();
                } else {
                    LogEx.w(tag(), "duplicated launch, discard");
                }
            } else if (AsAppAction.cancelDownload == emAction) {
                // Cancelling a download adds no pending mark and passes no callback, so nothing
                // waits for a response.
                AppstoreModule.getInst().doCancelDownload(mPopupApp.packageName);
            } else {
                AssertEx.logic(false);
            }

            // Cleared for every action, including ignored duplicates, so stale selections never
            // carry into the next popup.
            mPopupApp = null;
        }

    };

    private IOnConfirmUninstall mConfirmUninstallListener = new IOnConfirmUninstall() {

        @Override
        public void onConfirm(boolean bConfirm) {
            LogEx.i(tag(), "confirm uninstall: " + bConfirm);

            if (bConfirm) {
                // The app comes from the popup set up in onAppAction. It is marked pending before
                // doDeletePackage so the uninstall callback can match it.
                final AppInfo ai = mConfirmUninstallPopup.getUninstallApp();
                addPendingApp(ai, AsAppAction.uninstall);
                AppstoreModule.getInst().doDeletePackage(ai.packageName, mUninstallAppCb);
            }

            // Cleared whether or not the user confirmed, allowing another uninstall popup later.
            mConfirmUninstallPopup = null;
        }

    };

    private IFetchMyAppsListener mFetchMyAppsListener = new IFetchMyAppsListener() {

        @Override
        public void onComplete() {
            LogEx.i(tag(), "hit, app count: " + mAdapter.getCount());

            // After the first fetch, an empty list shows the empty layer with the no-apps text;
            // otherwise the grid layer is shown.
            if (mAdapter.isEmpty()) {
                mLayerLayout.showOneLayer(1);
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

            // Only switches to the grid when apps exist. An emptied list stays on whatever layer
            // is current, and the adapter just renders no cells.
            if (false == mAdapter.isEmpty()) {
                mLayerLayout.showLayer(0);
            }

            mAdapter.notifyDataSetChanged();
        }

    };

    private RequestCallback.OpenAppCallback mOpenAppCb = new OpenAppCallback() {

        @Override
        public void onRequestDone(IdcPacket_OpenAppResponse response) {
            LogEx.i(tag(), "open app: " + response.packageName + ", result: " + response.result);

            boolean bSucc = false;

            // The toast appears only when this package was pending for open. Responses for
            // unknown, non-pending or differently-pending packages are logged and ignored.
            final boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.open);
            LogEx.i(tag(), "check result: " + bRet);
            if (bRet) {
                // Open counts as successful only when result is 1.
                if (1 != response.result) {
                    LogEx.w(tag(), "open app failed");
                } else {
                    bSucc = true;
                }

                // The name for the toast comes from the provider lookup with true as the second
                // argument, while checkAndRemovePendingApp uses false.
                final AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                final String msg = getResources().getString(bSucc ? R.string.as_open_app_succ : R.string.as_open_app_failed, ai.appName);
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

            final boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.update);
            LogEx.i(tag(), "check result: " + bRet);
            if (bRet) {
                // Unlike open and uninstall, update counts as successful when result is 0.
                if (0 != response.result) {
                    LogEx.w(tag(), "update app failed");
                } else {
                    bSucc = true;
                }

                final AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                final String msg = getResources().getString(bSucc ? R.string.as_update_succ : R.string.as_update_failed, ai.appName);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);
            }
        }
    };

    private DeleteCallback mUninstallAppCb = new DeleteCallback() {

        @Override
        public void onRequestDone(IdcPacket_UninstallResponse response) {
            LogEx.i(tag(), "uninstall app: " + response.packageName + ", result: " + response.result);

            boolean bSucc = false;

            final boolean bRet = checkAndRemovePendingApp(response.packageName, AsAppAction.uninstall);
            LogEx.i(tag(), "check result: " + bRet);
            if (bRet) {
                // Uninstall counts as successful only when result is 1, as with open.
                if (1 != response.result) {
                    LogEx.w(tag(), "uninstall app failed");
                } else {
                    bSucc = true;
                }

                final AppInfo ai = MyAppsProvider.getAppInfoByPackageName(response.packageName, true);
                final String msg = getResources().getString(bSucc ? R.string.as_uninstall_succ : R.string.as_uninstall_failed, ai.appName);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                LogEx.i(tag(), "Toast: " + msg);
            }
        }

    };
    
    private IAppStatusListener mAppStatusListener = new IAppStatusListener() {

        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus packet) {
            // Only STATUS_UNINSTALLED is handled. Once a package is gone, the provider lookup used
            // by checkAndRemovePendingApp finds no app, so its pending entry is removed here by
            // package name instead. This happens whatever action it was pending for.
            if (IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status) {
                LogEx.i(tag(), "package " + packet.packageName + " has been uninstalled");
                
                final boolean bRet = checkAndRemoveUninstalledPendingApp(packet.packageName);
                LogEx.i(tag(), "check result: " + bRet);
            }
        }

    };

    private void addPendingApp(AppInfo ai, AsAppAction emAction) {
        // Requires a non-null app with a valid package name. It asserts that the app was not
        // already pending, although put still replaces any earlier action.
        AssertEx.logic(null != ai && StrUtil.isValidStr(ai.packageName));
        LogEx.i(tag(), "package: " + ai.packageName + ", action: " + emAction);

        final AsAppAction existed = mPendingApps.put(ai, emAction);
        AssertEx.logic(null == existed);

        // update ui
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true and removes the mark only when the package name is valid, the provider returns
     * its AppInfo and that key is pending for exactly emAction. For example, if an app is pending
     * for update and an open response arrives, this returns false and the update mark stays.
     */
    private boolean checkAndRemovePendingApp(String packageName, AsAppAction emAction) {
        AssertEx.logic(null != emAction);

        boolean bSucc = false;

        // options and result check
        if (false == StrUtil.isValidStr(packageName)) {
            LogEx.w(tag(), "null package name");
        } else {
            // The provider's AppInfo is used as the map key, so this relies on it matching the
            // instance stored by addPendingApp under equals/hashCode.
            final AppInfo ai = MyAppsProvider.getAppInfoByPackageName(packageName, false);
            if (null == ai) {
                LogEx.w(tag(), "unexisted package: " + packageName);
            } else {
                final AsAppAction emExistedAction = mPendingApps.get(ai);

                if (null == emExistedAction) {
                    LogEx.w(tag(), "package " + packageName + " is not pending");
                } else if (emExistedAction != emAction) {
                    LogEx.w(tag(), "package " + packageName + " is pending for " + emExistedAction + ", not for " + emAction);
                } else {
                    // hit, remove from pending
                    mPendingApps.remove(ai);
                    LogEx.i(tag(), "remove package " + packageName + " from pending for " + emAction);

                    // update ui
                    mAdapter.notifyDataSetChanged();
                    bSucc = true;
                }
            }
        }
        
        return bSucc;
    }

    /**
     * Handles packages the provider no longer lists, which the assertion expects. It scans the
     * pending keys for a case-insensitive package-name match and removes the first one found. It
     * returns false for an invalid name or no match. Unlike checkAndRemovePendingApp, it does not
     * refresh the adapter.
     */
    private boolean checkAndRemoveUninstalledPendingApp(String packageName) {
        boolean bSucc = false;
        boolean bFound = false;

        // options and result check
        if (false == StrUtil.isValidStr(packageName)) {
            LogEx.w(tag(), "null package name");
            return bSucc;
        } else {
            AppInfo ai = MyAppsProvider.getAppInfoByPackageName(packageName, false);
            AssertEx.logic(null == ai);
        }
        
        // find the pending entry by package name
        AppInfo pendingApp = null;
        // A linear scan is needed because a map key cannot be rebuilt from the package name once
        // the provider lookup returns nothing.
        for (AppInfo appInfo : mPendingApps.keySet()) {
            if (appInfo.packageName.equalsIgnoreCase(packageName)) {
                pendingApp = appInfo;
                bFound = true;
                break;
            }
        }
        
        if (false == bFound) {
            LogEx.w(tag(), packageName + " is not pending app");
        } else {
            // hit, remove from pending
            final AsAppAction existed = mPendingApps.remove(pendingApp);
            AssertEx.logic(null != existed);
            LogEx.i(tag(), packageName + " is pending for " + existed);
            
            bSucc = true;
        }
        
        return bSucc;
    }
    
    /**
     * Uses the same AppInfo-keyed lookup as the pending map, so it depends on the provider
     * returning matching AppInfo objects.
     */
    private boolean checkIsPending(AppInfo ai) {
        return mPendingApps.containsKey(ai);
    }

}
