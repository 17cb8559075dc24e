/*
 * Static facade over the app's LegoCfg: it exposes the Application context, environment and
 * per-key settings, caches this package's PackageInfo, and tracks the resumed and last paused
 * activity through lifecycle callbacks. init(cfg) must run first, because ctx() and the other
 * getters read mCfg. init2() then builds the config store and ArpTable and loads the bundles whose
 * manager init() created. freeIf() undoes both: bundles are unloaded before their manager is
 * freed, and the callbacks are unregistered while mCfg is still set.
 */
package com.yunos.lego;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.wireless.aliprivacyext.AliPrivacy;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.arp.ArpTable;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.AppcfgsBuilder;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WeakReferenceEx;

@SuppressLint("StaticFieldLeak")
public class LegoApp {
	// module variables
	private static LegoCfg mCfg = null;
	private static PackageInfo mPkgInfo = null;
	/**
	 * Bound to the looper of the thread that loads this class; handler() hands out this one
	 * instance.
	 */
	private static Handler mHandler = new Handler();
	private static Activity mTopActivity = null;
	private static WeakReferenceEx<Activity> mPreActivity = null;

	/**
	 * Only resume, pause and destroy matter here: mTopActivity is non-null only between an
	 * activity's resume and its pause, and the paused one is kept weakly as the previous activity.
	 */
	private static Application.ActivityLifecycleCallbacks mLifecycleCb = new Application.ActivityLifecycleCallbacks() {
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override public void onActivityStarted(Activity activity) {
		}

		@Override public void onActivityResumed(Activity activity) {
			mTopActivity = activity;
		}

		@Override public void onActivityPaused(Activity activity) {
			mTopActivity = null;
			mPreActivity = new WeakReferenceEx<Activity>(activity);
		}

		@Override public void onActivityStopped(Activity activity) {
		}

		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override public void onActivityDestroyed(Activity activity) {
			// Drops the previous-activity reference only when the destroyed activity is that same
			// one; otherwise a later pause has already replaced it.
			if (mPreActivity!=null && mPreActivity.get()==activity) {
				mPreActivity.clear();
				mPreActivity = null;
			}
		}
	};

	public static void init(LegoCfg cfg) {
		AssertEx.logic(cfg != null);
		LogEx.i("", "hit");

		mCfg = cfg;
		// ctx() reads mCfg, so the assignment above must come first; the bundle manager is only
		// created here and is loaded later by init2().
		ctx().registerActivityLifecycleCallbacks(mLifecycleCb);
		LegoBundleMgr.createInst();
	}

	public static void init2(){
		// a second start in a live process (launcher, notification click): already done
		if (Appcfgs.haveInst()) return;
		Appcfgs.createInst(new AppcfgsBuilder().setFilePath(Environment.getExternalStorageDirectory() + "/tvhelper_cfg.json"));
		ArpTable.createInst();
		// getInst() asserts that the manager exists, so init() must have run before this.
		LegoBundleMgr.getInst().load();

		AliPrivacy.init(ctx());
	}


	public static void freeIf() {
		LogEx.i("", "hit");
		if (LegoBundleMgr.haveInst()) {
			LegoBundleMgr.getInst().unload();
			LegoBundleMgr.freeInstIf();
		}
		// what init2() created
		ArpTable.freeInstIf();
		Appcfgs.freeInstIf();
		// Unregistering goes through ctx(), so it has to come before mCfg is cleared.
		ctx().unregisterActivityLifecycleCallbacks(mLifecycleCb);
		mCfg = null;
	}

	@NonNull public static Application ctx() {
		return mCfg.ctx();
	}

	private static @Nullable PackageInfo pkgInfo() {
		// Looked up lazily and cached; a failed lookup leaves null, so the next call tries again.
		if (mPkgInfo == null) {
			try {
				mPkgInfo = ctx().getPackageManager().
						getPackageInfo(ctx().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				LogEx.e("", "get package info failed: " + e.toString());
				mPkgInfo = null;
			}
		}

		return mPkgInfo;
	}


	public static int verCode() {
		PackageInfo pi = pkgInfo();
		return (pi != null) ? pi.versionCode : 2109988877;
	}

	public static String verName() {
		PackageInfo pi = pkgInfo();
		return (pi != null) ? pi.versionName : "NULL";
	}

	public static String appName() {
		return ctx().getPackageManager().
				getApplicationLabel(ctx().getApplicationInfo()).toString();
	}

	/**
	 * Substring test on the version name, e.g. "3.2.beta" counts as beta, while the fallback
	 * "NULL" does not.
	 */
	public static boolean isBetaVer() {
		return verName().contains(".beta");
	}

	public static int appIcon() {
		return ctx().getApplicationInfo().icon;
	}

	public static LegoAppDef.LegoAppEnv env() {
		return mCfg.env();
	}

	public static void forcePrepareEnv() {
		// Only ONLINE is switched to PREPARE; any other environment is left as it is.
		if (LegoAppDef.LegoAppEnv.ONLINE == mCfg.env()) {
			LogEx.i("", "force to prepare env");
			mCfg.setEnv(LegoAppDef.LegoAppEnv.PREPARE);
		}
	}

	public static String ttid() {
		return mCfg.ttid();
	}

	public static LegoAppDef.LegoModStat mstat(String moduleName) {
		return mCfg.mstat(moduleName);
	}

	public static String cfgAsStr(String key) {
		return mCfg.cfg(key, String.class);
	}

	public static int cfgAsInt(String key) {
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric value.
		return Integer.parseInt(mCfg.cfg(key, String.class));
	}

	public static Handler handler() {
		return mHandler;
	}

	public static boolean haveTopActivity() {
		return (mTopActivity != null);
	}

	public static @Nullable Activity topActivity() {
		return mTopActivity;
	}

	public static @Nullable Activity preActivity() {
		return (mPreActivity != null) ? mPreActivity.get() : null;
	}
}
