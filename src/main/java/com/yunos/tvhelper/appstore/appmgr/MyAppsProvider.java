/*
 * Keeps one process-wide list of app entries that mirrors the app store's list and keeps it
 * current from app status events. fetchMyAppsIf starts a single list request; the batches it
 * returns are merged into the list, and the waiting fetch listener is told when the last batch
 * arrives. Status events from AppstoreModule add, update or remove entries. A newly installed app
 * is added only after a follow-up info request. After each change the list is sorted and
 * app-change listeners are notified, and handled events are then passed on to status listeners.
 */
package com.yunos.tvhelper.appstore.appmgr;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.appstore.RequestCallback;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.ListIterator;

public class MyAppsProvider {

    private String tag() {
        return LogEx.tag(this);
    }

    private static MyAppsProvider mInst;

    public static void createInst() {
        // Only one instance may exist at a time, so freeInstIf must run before createInst is
        // called again.
        AssertEx.logic(null == mInst);
        mInst = new MyAppsProvider();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // mInst is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            MyAppsProvider bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static MyAppsProvider getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Field initializers run before this body, so mAppStatusChangeListener is already set when it
     * is registered here.
     */
    private MyAppsProvider() {
        LogEx.i(tag(), "hit");
        AppstoreModule.getInst().registerAppStatusChangedListener(this.mAppStatusChangeListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Unregistering first stops further status events, then pending list and info requests are
        // cancelled so their callbacks do not touch the cleared list.
        AppstoreModule.getInst().unRegisterAppStatusChangedListener(this.mAppStatusChangeListener);
        AppstoreModule.getInst().doCancelGetList();
        AppstoreModule.getInst().doCancelByCallback(this.mGetAppListCb);
        AppstoreModule.getInst().doCancelByCallback(this.mGetAppInfoForNewInstalledApp);
        mApps.clear();
        this.mFetchMyAppsListener = null;
        // Callers must unregister all their app-change and status listeners before freeing the
        // instance, or these assertions fail.
        AssertEx.logic(this.mAppChangeListeners.isEmpty());
        AssertEx.logic(this.mAppStatusListeners.isEmpty());
    }

    // belows for fetch my app list

    private static ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();

    private enum FetchMyAppsStat {
        idle,
        working,
        complete,
    }

    public interface IFetchMyAppsListener {

        void onComplete();
    }

    /**
     * The state moves from idle to working to complete and never goes back to idle in this class,
     * so the list is requested at most once per instance.
     */
    private FetchMyAppsStat mFetchStat = FetchMyAppsStat.idle;
    private IFetchMyAppsListener mFetchMyAppsListener;

    public void fetchMyAppsIf(IFetchMyAppsListener listener) {
        AssertEx.logic(null != listener);
        LogEx.i(tag(), "hit, fetch my apps stat: " + this.mFetchStat);
        // Only one fetch listener may wait at a time; a second call fails this assertion unless
        // the first listener was cleared or already notified by the callback.
        AssertEx.logic(null == this.mFetchMyAppsListener);
        this.mFetchMyAppsListener = listener;

        if (FetchMyAppsStat.idle == this.mFetchStat) {
            this.mFetchStat = FetchMyAppsStat.working;
            AppstoreModule.getInst().doGetAppList(6, this.mGetAppListCb);
        } else if (FetchMyAppsStat.working == this.mFetchStat) {
            AssertEx.logic(null != this.mFetchMyAppsListener);
        } else if (FetchMyAppsStat.complete == this.mFetchStat) {
            // In the complete state the listener is called at once but stays stored, so the next
            // call needs clearFetchMyAppListenerIf first or the earlier assertion fails.
            this.mFetchMyAppsListener.onComplete();
        }
    }

    public void clearFetchMyAppListenerIf() {
        LogEx.i(tag(), "hit");
        this.mFetchMyAppsListener = null;
    }

    public static ArrayList<AppInfo> getMyApps() {
        AssertEx.logic(null != mApps);
        return mApps;
    }

    /**
     * Matches the package name without regard to case and returns null when nothing matches,
     * unless bAssertValid is true, which makes a miss fail an assertion.
     */
    public static AppInfo getAppInfoByPackageName(String packageName, boolean bAssertValid) {
        AssertEx.logic(StrUtil.isValidStr(packageName));

        AppInfo ai = null;

        ListCouple couple = getListCoupleByPackageName(packageName);
        if (null != couple) {
            ai = couple.ai;
        }
        else {
            if (bAssertValid) {
                AssertEx.logic(false);
            }
        }

        return ai;
    }

    private RequestCallback.GetlistCallback mGetAppListCb = new RequestCallback.GetlistCallback() {

        @Override
        public void onRequestDone(IdcPacket_GetListResponse response) {
            LogEx.i(tag(), "hit");

            // Drops responses that arrive outside a running fetch, for example after the fetch has
            // already completed.
            if (MyAppsProvider.this.mFetchStat != FetchMyAppsStat.working) {
                LogEx.e(tag(), "abnormal, invalid fetch status, " + MyAppsProvider.this.mFetchStat);
                return;
            }

            if (response.isInterrupt) {
                LogEx.w(tag(), "interrupt packet");
                return;
            }

            // An empty batch leaves the state at working, so no completion is reported for this
            // response.
            if (null == response.appList || response.appList.isEmpty()) {
                LogEx.e(tag(), "null or empty app list");
                return;
            }

            // The list may arrive in several responses; each batch is merged with full updates,
            // and listeners are notified once per batch rather than once per entry.
            for (AppInfo iter : response.appList) {
                addAppInfo(iter, true);
            }
            notifyAppChange();

            LogEx.i(tag(), "is finished: " + response.isFinished);
            if (response.isFinished) {
                MyAppsProvider.this.mFetchStat = FetchMyAppsStat.complete;

                if (null == MyAppsProvider.this.mFetchMyAppsListener) {
                    LogEx.w(tag(), "no fetch listener");
                    return;
                }

                // The listener is cleared before it is called, so it may start a new fetch from
                // inside onComplete without failing the single-listener assertion.
                IFetchMyAppsListener listenerBak = MyAppsProvider.this.mFetchMyAppsListener;
                MyAppsProvider.this.mFetchMyAppsListener = null;
                listenerBak.onComplete();
            }
        }
    };

    // end of fetch my apps relevant

    // belows for observe app changes

    public interface IAppChangeListener {
        void onAppChanged();
    }

    private HashSet<IAppChangeListener> mAppChangeListeners = new HashSet<IAppChangeListener>();

    public void registerAppChangeListener(IAppChangeListener listener) {
        AssertEx.logic(null != listener);
        // Registering the same listener twice fails this assertion because the set already holds
        // it.
        boolean bRet = this.mAppChangeListeners.add(listener);
        AssertEx.logic(bRet);
    }

    public void unregisterAppChangeListenerIf(IAppChangeListener listener) {
        AssertEx.logic(null != listener);
        this.mAppChangeListeners.remove(listener);
    }

    // end of observe app change relevant

    // belows for observe app status change

    private HashSet<IAppStatusListener> mAppStatusListeners = new HashSet<IAppStatusListener>();

    public interface IAppStatusListener {

        void onAppStatusChanged(IdcPacket_AppStatus statusPacket);
    }

    /**
     * Unlike app-change listeners, null is not rejected here, and a duplicate registration fails
     * the assertion.
     */
    public void registerAppStatusListener(IAppStatusListener listener) {
        boolean bRet = this.mAppStatusListeners.add(listener);
        AssertEx.logic(bRet);
    }

    public void unregisterAppStatusListenerIf(IAppStatusListener listener) {
        this.mAppStatusListeners.remove(listener);
    }

    /**
     * An unknown package is appended without notifying anyone. For a known package, a full update
     * calls deepAssign on the incoming entry with the existing one, and a partial update copies
     * only status and progress onto the stored entry.
     */
    private void addAppInfo(AppInfo ai, boolean bFullUpdate) {
        AssertEx.logic(null != ai);
        ListCouple couple = getListCoupleByPackageName(ai.packageName);
        if (null == couple) {
            mApps.add(ai);
            return;
        }

        if (bFullUpdate) {
            LogEx.i(tag(), "duplicated added: " + ai.packageName + ", replace existed"
                    + ", new status: " + ai.status);
            ai.deepAssign(couple.ai);
        }
        else {
            LogEx.i(tag(), "duplicated added: " + ai.packageName + ", update status to " + ai.status
                    + ", update progress to " + ai.progress);
            couple.ai.status = ai.status;
            couple.ai.progress = ai.progress;
        }
    }

    private void notifyAppChange() {
        // Sorts by AppInfo's own ordering, so listeners always see the list in that order after a
        // change.
        Collections.sort(MyAppsProvider.mApps);
        // Listeners are copied to an array first, so a listener may unregister itself during the
        // callback without breaking the loop.
        Object[] listeners = this.mAppChangeListeners.toArray();
        for (Object iter : listeners) {
            ((IAppChangeListener)iter).onAppChanged();
        }
    }

    /**
     * Does a linear scan that ignores case and stops at the first match. The returned iterator
     * sits just past that entry, so iter.remove() deletes exactly it, as long as mApps is not
     * changed in between.
     */
    private static ListCouple getListCoupleByPackageName(String pkgName) {
        ListCouple couple = null;

        ListIterator<AppInfo> iter = mApps.listIterator();
        while (iter.hasNext()) {
            AppInfo ai = iter.next();
            if (ai.packageName.equalsIgnoreCase(pkgName)) {
                couple = new ListCouple();
                couple.iter = iter;
                couple.ai = ai;
                break;
            }
        }

        return couple;
    }

    private void notifyAppStatusChanged(IdcPacket_AppStatus packet) {
        Object[] listeners = this.mAppStatusListeners.toArray();
        for (Object iter : listeners) {
            ((IAppStatusListener)iter).onAppStatusChanged(packet);
        }
    }

    /**
     * Pairs a matched entry with the live iterator that found it, which allows removal without a
     * second search.
     */
    private static class ListCouple {

        ListIterator<AppInfo> iter;
        AppInfo ai;
    }

    private AppstoreModule.AppStatusChangedListener mAppStatusChangeListener = new AppstoreModule.AppStatusChangedListener() {

        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus packet) {
            LogEx.i(tag(), "status changed, package: " + packet.packageName + ", status: " + packet.status);

            // The entry list changes only for the in-progress and removal groups, while status
            // listeners hear about every status except unrecognised ones.
            boolean bNotifyAppChange = false;
            boolean bHandled = true;

            // statuses of apps that are still in progress: add or update them
            if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == packet.status
                    || IdcPacket_AppStatus.STATUS_DOWNLOAD_START == packet.status
                    || IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == packet.status
                    || IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == packet.status
                    || IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == packet.status
                    || IdcPacket_AppStatus.STATUS_INSTALLING == packet.status
                    || IdcPacket_AppStatus.STATUS_WAIT_UPDATE == packet.status) {
                this.addOrUpdateApp(packet);
                bNotifyAppChange = true;
            }
            else if (IdcPacket_AppStatus.STATUS_INSTALLED == packet.status) {
                // An installed app is not added yet; its full info is requested, and the list
                // change is reported later from mGetAppInfoForNewInstalledApp.
                this.processNewInstalledApp(packet.packageName);
            }
            // statuses of apps that leave the list
            else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_ERROR == packet.status
                    || IdcPacket_AppStatus.STATUS_DOWNLOAD_CANCEL == packet.status
                    || IdcPacket_AppStatus.STATUS_INSTALL_FAILED == packet.status
                    || IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status
                    || IdcPacket_AppStatus.STATUS_INVALIED == packet.status) {
                this.removeAppIf(packet);
                bNotifyAppChange = true;
            }
            else {
                LogEx.w(tag(), "unknown status: " + packet.status + ", package: " + packet.packageName);
                bHandled = false;
            }

            // App-change listeners run before status listeners, so a status listener already sees
            // the updated list.
            if (bNotifyAppChange) {
                notifyAppChange();
            }
            if (bHandled) {
                notifyAppStatusChanged(packet);
            }
        }

        private void addOrUpdateApp(IdcPacket_AppStatus packet) {
            LogEx.i(tag(), "packet: " + packet.packageName + ", status: " + packet.status + ", progress: " + packet.progress);

            // A packet is applied only if it carries app info whose package and status agree with
            // the packet; for example, a progress packet whose info still holds an older status is
            // skipped.
            if (null == packet.mAppInfo) {
                LogEx.w(tag(), "null app info, packet status: " + packet.status);
                return;
            }

            if (!packet.packageName.equalsIgnoreCase(packet.mAppInfo.packageName)) {
                LogEx.w(tag(), "package name not equal");
                return;
            }

            if (packet.status != packet.mAppInfo.status) {
                LogEx.w(tag(), "status not equal");
                return;
            }

            // Uses a partial update, so an existing entry keeps its other fields and only its
            // status and progress follow the packet.
            addAppInfo(packet.mAppInfo, false);
        }

        private void processNewInstalledApp(String packageName) {
            LogEx.i(tag(), "new installed app: " + packageName);
            if (!StrUtil.isValidStr(packageName)) {
                LogEx.e(tag(), "null package name");
                return;
            }

            AppstoreModule.getInst().doGetAppInfo(packageName, MyAppsProvider.this.mGetAppInfoForNewInstalledApp);
        }

        private void removeAppIf(IdcPacket_AppStatus packet) {
            LogEx.i(tag(), "packet: " + packet.packageName + ", status: " + packet.status);

            // An event for a package that is not in the list is ignored, though the caller still
            // notifies listeners afterwards.
            ListCouple couple = getListCoupleByPackageName(packet.packageName);
            if (null == couple) {
                LogEx.w(tag(), "unexisted package, ignore");
                return;
            }

            couple.iter.remove();
        }
    };

    private RequestCallback.GetAppInfoCallback mGetAppInfoForNewInstalledApp = new RequestCallback.GetAppInfoCallback() {

        @Override
        public void onRequestDone(IdcPacket_GetAppInfoResponse response) {
            // Drops a response that is missing, marked as not existing, or lacks app info, so the
            // list changes only on a complete answer.
            if (null == response) {
                LogEx.w(tag(), "null response");
                return;
            }

            if (!response.appIsExist) {
                LogEx.w(tag(), "app not existed");
                return;
            }

            if (null == response.appInfo) {
                LogEx.w(tag(), "null app info");
                return;
            }

            LogEx.i(tag(), "installed app: " + response.packageName);
            // The full update with sorting and notification mirrors how list batches are merged,
            // so an installed app that is already listed gets the same treatment as a list entry.
            addAppInfo(response.appInfo, true);
            notifyAppChange();
        }
    };

}
