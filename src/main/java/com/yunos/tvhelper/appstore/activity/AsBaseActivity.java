/*
 * Base activity for app-store screens that tracks whether the app-store module is online and
 * passes status changes to subclass hooks. A listener registered in onPostCreate and removed in
 * onDestroy sets the online flag, calls the hooks and opens or closes the error popup. Resume and
 * pause are reported to the user tracking helper.
 */
package com.yunos.tvhelper.appstore.activity;

import android.app.Activity;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.AppStoreModule;
import com.yunos.tvhelper.interdevicecommunicator.popup.IdcErrPopup;
import com.yunos.tvhelper.util.UserTrackHelper;

public abstract class AsBaseActivity extends Activity {

    /**
     * Written only by the listener; false until the first online event and read through isOnline.
     */
    private boolean mIsOnline;

    /**
     * Held in a field so the instance passed to register is the same one later passed to
     * unregister.
     */
    private AppStoreModule.ASModuleStatusChangedListener mModuleStautsListener = new AppStoreModule.ASModuleStatusChangedListener() {
        @Override
        public void onStartCheckEnv() {
            AsBaseActivity.this.onAsStartCheckEnv();
        }

        @Override
        public void onEnvCheckResult(boolean bSucc) {
            AsBaseActivity.this.onAsEnvCheckResult(bSucc);
        }

        @Override
        public void onModuleOnline() {
            LogEx.i(tag(), "hit, module online: " + AsBaseActivity.this.getClass().getSimpleName());

            // Asserts that online is not reported twice without an offline in between.
            AssertEx.logic(!mIsOnline);
            mIsOnline = true;

            AsBaseActivity.this.onAsModuleOnline();
            // Closes the error popup, if one is open, now that the module is back online.
            IdcErrPopup.closeIdcErrPopupIf();
        }

        @Override
        public void onModuleOffline(boolean bOfflineForErr) {
            LogEx.i(tag(), "hit, module offline: " + AsBaseActivity.this.getClass().getSimpleName() +
                    ", for error: " + bOfflineForErr);

            // Cleared without checking the previous state, so the subclass hook runs on every
            // offline event, even a repeated one.
            mIsOnline = false;

            AsBaseActivity.this.onAsModuleOffline(bOfflineForErr);

            // An offline caused by an error shows the popup over this activity; a normal offline
            // closes it.
            if (bOfflineForErr) {
                IdcErrPopup.showIdcErrPopup(AsBaseActivity.this);
            } else {
                IdcErrPopup.closeIdcErrPopupIf();
            }
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    protected abstract void onAsModuleOnline();

    protected abstract void onAsModuleOffline(boolean isOfflineForErr);

    protected void onAsStartCheckEnv() {
    }

    protected void onAsEnvCheckResult(boolean bSucc) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogEx.i(tag(), "hit: " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        LogEx.i(tag(), "hit: " + getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
        // Registered only after creation has finished, so a subclass's onCreate runs before any
        // status callback can reach its hooks.
        AppStoreModule.registerModuleStatusListener(mModuleStautsListener);
    }

    @Override
    protected void onDestroy() {
        LogEx.i(tag(), "hit: " + getClass().getSimpleName());
        super.onDestroy();
        AppStoreModule.unRegisterModuleStatusListener(mModuleStautsListener);
    }

    @Override
    protected void onResume() {
        LogEx.i(tag(), "hit: " + getClass().getSimpleName());
        super.onResume();
        UserTrackHelper.onResumePage(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        LogEx.i(tag(), "hit: " + getClass().getSimpleName());
        super.onPause();
        UserTrackHelper.onPausePage(getClass().getSimpleName());
    }

    public boolean isOnline() {
        return mIsOnline;
    }

}
