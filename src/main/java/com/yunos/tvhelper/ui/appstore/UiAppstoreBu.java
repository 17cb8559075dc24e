/*
 * Runs the app store as a bundle. On create it builds the file helper and local app manager
 * singletons, then registers a connection listener and a handler for APP push messages; on destroy
 * it removes both and frees the singletons. When a connection is established it subscribes to
 * availability events, and MyAppsProvider is created while that component is available and freed
 * when it becomes unavailable, so getAppInfo returns null outside that window. The remaining
 * methods start screens by intent. addAppHistory depends on the singletons made in onBundleCreate.
 */
package com.yunos.tvhelper.ui.appstore;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.api.Pushmsg_app;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.ui.api.IUiApi_appstore;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.ui.appstore.activity.LocalAppActivity;
import com.yunos.tvhelper.ui.appstore.activity.MyAppsActivity;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppInfo;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppMgr;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;
import com.yunos.tvhelper.ui.appstore.util.AppFileHelper;
import com.yunos.tvhelper.ui.appstore.util.AsCfg;

class UiAppstoreBu extends LegoBundle implements IUiApi_appstore {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // addAppHistory later uses both instances created here, so it must not run before this
        // method.
        AppFileHelper.createInst(LegoApp.ctx());

        LocalAppMgr.createInst();

        // The availability listener is not registered here; it is only registered once a
        // connection is established.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);

        PushApiBu.api().mgr().registerMsgHandler(PushPublic.PushmsgType.APP, mPushmsgHandler);
    }

    @Override
    protected void onBundleDestroy() {
        // Handlers are removed before the singletons are freed, so no push or connection callback
        // runs against freed instances.
        PushApiBu.api().mgr().unregisterMsgHandlerIf(PushPublic.PushmsgType.APP);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        AppFileHelper.freeInst();
        LocalAppMgr.freeInst();
    }

    @Override
    public void open(Activity activity) {
        Intent intent = new Intent(activity, AppstoreActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void openDetail(Activity activity, String packageName) {
        Intent intent = new Intent(activity, AppDetailActivity.class);
        // Only packageName is set, so AppDetailActivity reads isInstalled as false and size and
        // version as null.
        intent.putExtra("packageName", packageName);
        activity.startActivity(intent);
    }

    @Override
    public void openMyAppsGame(Activity activity) {
    	MyAppsActivity.open(activity, AsCfg.MYAPPS_APP_GAME);
    }

    @Override
    public AppInfo getAppInfo(String packageName) {
    	// The provider exists only between onRpmAvailable and onRpmUnavailable; outside that, no
    	// lookup is done and null is returned.
    	if (!MyAppsProvider.haveInst()) {
            return null;
        }
    	return MyAppsProvider.getInst().getAppInfo(packageName);
    }

    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            RpmApiBu.api().observer().registerAvailListener(mRpmListner);
        }

        @Override
        public void onDisconnected() {
            RpmApiBu.api().observer().unregisterAvailListenerIf(mRpmListner);
        }
    };

    private RpmPublic.IRpmAvailListener mRpmListner = new RpmPublic.IRpmAvailListener() {

        @Override
        public int getRpmAvailableTimeout() {
            return 0;
        }

        @Override
        public void onRpmAvailableTimeout() {
        }

        @Override
        public void onRpmAvailable() {
            MyAppsProvider.createInst();
        }

        @Override
        public void onRpmUnavailable() {
            MyAppsProvider.freeInstIf();
        }
    };
    
    private PushPublic.IPushmsgHandler mPushmsgHandler = new PushPublic.IPushmsgHandler() {

        @Override
        public void openMsg(Activity activity, PushmsgBase msg) {
            // The cast holds because this handler is registered only for PushmsgType.APP.
            Pushmsg_app info = (Pushmsg_app) msg;
            openDetail(activity, info.pkg);
        }
    };

    @Override
    public void addAppHistory(String packageName) {
        // The history entry carries only the package name; no other field of LocalAppInfo is set.
        LocalAppInfo info = new LocalAppInfo();
        info.packageName = packageName;
        LocalAppMgr.getInst().addApp(info);
        AppFileHelper.getInst().setLocalAppChange();
    }

	@Override
	public void openMyAppsAll(Activity activity) {
		MyAppsActivity.open(activity, AsCfg.MYAPPS_APP_ALL);
	}

    @Override
    public void openLocalAppMgr(Activity activity) {
        // because start activity need runtime permission
        LocalAppActivity.open((BaseActivity) activity);
    }
}
