/*
 * Base class for app store screens that tracks whether AppstoreModule is online and forwards its
 * status callbacks to subclasses through protected hooks. The listener is registered in
 * onViewCreated and unregistered in onDestroyView, so callbacks arrive only while the subclass
 * view exists. mIsOnline changes only inside those callbacks and backs isOnline. Subclasses must
 * implement the online and offline hooks, and may build a standard back and remote-control
 * titlebar with initTitlebar.
 */
package com.yunos.tvhelper.appstore.fragment;

import android.os.Bundle;
import android.view.View;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperFragment;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_rc;

public abstract class AsBaseFragment extends TvhelperFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    public boolean isOnline() {
        // Starts false and reflects only the callbacks received while the listener is registered.
        return mIsOnline;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // register listener
        AppstoreModule.getInst().registerModuleStatusListener(mModuleStautsListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unregister listener
        AppstoreModule.getInst().unRegisterModuleStatusListener(mModuleStautsListener);
    }

    // titlebar setup for subclasses
    protected void initTitlebar(String title) {
        // init titlebar title
        AssertEx.logic(StrUtil.isValidStr(title));
        // The title must be a valid non-empty string.
        titlebar().setTitle(title);

        // init titlebar menu
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, R.layout.titlebar_elem_rc);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(tvhelperActivity());
        ((TitlebarElem_rc) titlebar().getRightView()).setActivity(tvhelperActivity());
    }

    // module status callbacks
    protected abstract void onAsModuleOnline();
    protected void onAsStartCheckEnv() {}
    protected void onAsEnvCheckResult(boolean bSucc) {}
    protected abstract void onAsModuleOffline(boolean bOfflineForErr);

    // member vars
    private boolean mIsOnline;

    // listener
    private AppstoreModule.ASModuleStatusChangedListener mModuleStautsListener =
            new AppstoreModule.ASModuleStatusChangedListener() {
                @Override
                public void onStartCheckEnv() {
                    LogEx.i(tag(), "hit");

                    AsBaseFragment.this.onAsStartCheckEnv();
                }

                @Override
                public void onEnvCheckResult(boolean bSucc) {
                    LogEx.i(tag(), "hit, bSucc=" + bSucc);

                    AsBaseFragment.this.onAsEnvCheckResult(bSucc);
                }

                @Override
                public void onModuleOnline() {
                    LogEx.i(tag(), "hit, module online: " + AsBaseFragment.this.getClass().getSimpleName());

                    // An online notification is expected only while this fragment considers the
                    // module offline.
                    AssertEx.logic(!mIsOnline);
                    mIsOnline = true;
                    AsBaseFragment.this.onAsModuleOnline();
                }

                @Override
                public void onModuleOffline(boolean bOfflineForErr) {
                    LogEx.i(tag(), "hit, module offline: " + AsBaseFragment.this.getClass().
                            getSimpleName() + ", for error: " + bOfflineForErr +
                            ", is online: " + mIsOnline);

                    // Offline is forwarded only after an online state, so a repeated offline
                    // notification does not call the subclass hook twice.
                    if (mIsOnline) {
                        mIsOnline = false;
                        AsBaseFragment.this.onAsModuleOffline(bOfflineForErr);
                    }
                }
            };
}
