/*
 * Wraps the security SDK's manager as a process-wide singleton: createInst builds it once, getInst
 * hands it out, and freeInstIf drops it. Construction initializes the SDK with the app context and
 * then checks that an app key exists for the current environment. The component accessors fetch
 * the SDK manager anew on each call instead of keeping a reference.
 */
package com.yunos.tvhelper.utils.securityguard;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.datacollection.IDataCollectionComponent;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class SecurityGuard {
	// api

	public static void createInst() {
		AssertEx.logic(null == mInst);
		mInst = new SecurityGuard();
	}

	public static void freeInstIf() {
		if (null != mInst) {
			SecurityGuard bak = mInst;
			mInst = null; // null me firstly

			bak.closeObj();
		}
	}

	public static SecurityGuard getInst() {
		AssertEx.logic(null != mInst);
		return mInst;
	}

	public static boolean haveInst() {
		return null != mInst;
	}

	// implementation

	private String tag() {
		return LogEx.tag(this);
	}

	private SecurityGuard() {
		LogEx.i(tag(), "hit");

		int init = SecurityGuardManager.getInitializer().initialize(LegoApp.ctx());
		LogEx.i(tag(), "init security guard return " + init);

		String appKey = appKey();
		// An invalid key fails the assertion, while the init result above is only logged and never
		// checked.
		if (StrUtil.isValidStr(appKey)) {
			LogEx.i(tag(), "app key: " + appKey);
		} else {
			AssertEx.logic("can't get app key, check security guard failed", false);
		}
	}

	private void closeObj() {
		LogEx.i(tag(), "hit");
	}

	public String appKey() {
		int idx = -1;

		// The environment picks the key slot: DAILY reads index 2, PREPARE 1 and ONLINE 0, and any
		// other environment fails the assertion.
		if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
			idx = 2; // todo, hardcode, bad
		} else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
			idx = 1;
		} else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
			idx = 0;
		} else {
			AssertEx.logic(false);
		}

		return me().getStaticDataStoreComp().getAppKeyByIndex(idx);
	}

	public IStaticDataStoreComponent staticDataStore() {
		return me().getStaticDataStoreComp();
	}

	public IDynamicDataStoreComponent dynamicDataStore() {
		return me().getDynamicDataStoreComp();
	}

	public IDynamicDataEncryptComponent dynamicDataEncrypt() {
		return me().getDynamicDataEncryptComp();
	}

	public IDataCollectionComponent dataCollection() {
		return me().getDataCollectionComp();
	}

	/**
	 * Every accessor goes through here, so each call asks the SDK for its manager using the app
	 * context.
	 */
	private SecurityGuardManager me() {
		return SecurityGuardManager.getInstance(LegoApp.ctx());
	}

	// state & ctx

	private static SecurityGuard mInst;
}
