/*
 * Fragment counterpart of the activity base: it tracks whether the app-store module is online and
 * forwards changes to subclass hooks. Its listener is registered in onViewCreated and removed in
 * onDestroyView, so hooks fire only while the fragment has a view. Environment-check events are
 * ignored and no error popup is shown. Resume and pause are reported to the user tracking helper.
 */
package com.yunos.tvhelper.appstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.AppStoreModule;
import com.yunos.tvhelper.util.UserTrackHelper;

abstract class AsBaseFragment extends Fragment {

    private boolean mIsOnline;

    /**
     * Kept in a field so the same instance can be unregistered in onDestroyView.
     */
    private AppStoreModule.ASModuleStatusChangedListener mModuleStautsListener = new AppStoreModule.ASModuleStatusChangedListener() {
        @Override
        public void onStartCheckEnv() {
        }

        @Override
        public void onEnvCheckResult(boolean bSucc) {
        }

        @Override
        public void onModuleOnline() {
            LogEx.i(tag(), "hit, module online: " + AsBaseFragment.this.getClass().getSimpleName());

            // Asserts that online is not reported twice without an offline in between.
            AssertEx.logic(!mIsOnline);
            mIsOnline = true;

            AsBaseFragment.this.onAsModuleOnline();
        }

        @Override
        public void onModuleOffline(boolean bOfflineForErr) {
            LogEx.i(tag(), "hit, module offline: " + AsBaseFragment.this.getClass().getSimpleName()
                    + ", for error: " + bOfflineForErr + ", is online: " + mIsOnline);

            // Offline is forwarded only after an online, so a subclass never gets
            // onAsModuleOffline without an earlier onAsModuleOnline. For example, a second offline
            // in a row is logged and then dropped.
            if (mIsOnline) {
                mIsOnline = false;
                AsBaseFragment.this.onAsModuleOffline(bOfflineForErr);
            }
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    protected abstract void onAsModuleOnline();

    protected abstract void onAsModuleOffline(boolean isOfflineForErr);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
        super.onViewCreated(view, savedInstanceState);
        AppStoreModule.registerModuleStatusListener(mModuleStautsListener);
    }

    @Override
    public void onDestroyView() {
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
        super.onDestroyView();
        AppStoreModule.unRegisterModuleStatusListener(mModuleStautsListener);
    }

    @Override
    public void onResume() {
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
        super.onResume();
        UserTrackHelper.onResumePage(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
        super.onPause();
        UserTrackHelper.onPausePage(getClass().getSimpleName());
    }

    public boolean isOnline() {
        return mIsOnline;
    }

}
