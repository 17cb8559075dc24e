/*
 * Hosts each screen's own layout inside a shared base layout with an optional title bar and an
 * optional "now bar", and reports page resume and pause to UiUserTracker. A subclass calls
 * setTvhelperContentView once, passing a TvhelperContentCfg built with chained request calls. That
 * call inflates the base TvhelperLayout, puts the subclass layout into its content container and
 * installs the requested bars. titlebar() and nowbar() then return the installed controllers.
 * showNowbar and hideNowbar pass straight to the base layout's animation.
 */
package com.yunos.tvhelper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.immersive.ImmersiveCommon;
import com.yunos.tvhelper.immersive.ui.NowbarFragment;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.view.titlebar.TitleBarCommon;
import com.yunos.tvhelper.view.titlebar.TitlebarView;

public abstract class TvhelperActivity extends FragmentActivity {

    /**
     * Options holder for setTvhelperContentView: both flags start false, and each request call
     * only sets one to true and returns the same object, so options can be chained but never
     * cleared.
     */
    public static class TvhelperContentCfg {

        private boolean mNeedTitleBar;
        private boolean mNeedNowBar;

        public TvhelperContentCfg requestTitleBar() {
            mNeedTitleBar = true;
            return this;
        }

        public TvhelperContentCfg requestNowBar() {
            mNeedNowBar = true;
            return this;
        }

        @Override
        public String toString() {
            return "[title bar: " + mNeedTitleBar + ", now bar: " + mNeedNowBar + "]";
        }
    }


    private String tag() {
        return LogEx.tag(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogEx.i(tag(), "hit: " + this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogEx.i(tag(), "hit: " + this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogEx.i(tag(), "hit: " + this.getClass().getSimpleName());

        // Tracking happens only when StrUtil.isValidStr accepts the subclass's name, and onPause
        // checks the same name, so resume and pause events stay paired per page.
        String utName = getActivityNameForUsertrack();
        if (StrUtil.isValidStr(utName)) {
            UiUserTracker.onResumePage(utName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogEx.i(tag(), "hit: " + this.getClass().getSimpleName());

        String utName = getActivityNameForUsertrack();
        if (StrUtil.isValidStr(utName)) {
            UiUserTracker.onPausePage(utName);
        }
    }


    /**
     * Must be called at most once per activity, with a non-null cfg; the second assertion catches
     * a repeat call by checking that mContentView is still unset.
     */
    @SuppressLint("InflateParams")
    public void setTvhelperContentView(int layoutResID, TvhelperContentCfg cfg) {
        AssertEx.logic(null != cfg);
        AssertEx.logic("duplicated called", null == mContentView);

        // The base layout is inflated with no parent and becomes the root content view, so its own
        // layout attributes come from the layout file alone.
        mContentView = (TvhelperLayout)LayoutInflater.from(this)
                .inflate(R.layout.activity_tvhelper_base, null);
        this.setContentView(mContentView);

        // Runs after the base layout is attached so the caller's layout is added as a child of
        // content_container, which TvhelperLayout later resizes through its bottom margin.
        LayoutInflater.from(this)
                .inflate(layoutResID, (ViewGroup)mContentView.findViewById(R.id.content_container));

        if (cfg.mNeedTitleBar) {
            installTitleBar();
        }

        if (cfg.mNeedNowBar) {
            installNowBar();
        }
    }

    /**
     * Valid only after setTvhelperContentView ran with requestTitleBar; otherwise the controller
     * is still null and the assertion fails.
     */
    public TitleBarCommon.ITitlebarController titlebar() {
        AssertEx.logic("have you request title bar?", null != mTitlebarController);
        return mTitlebarController;
    }

    public ImmersiveCommon.INowbarController nowbar() {
        AssertEx.logic("have you request now bar?", null != mNowbarController);
        return mNowbarController;
    }

    /**
     * Depends on setTvhelperContentView having run first, because mContentView is null until then.
     */
    public void showNowbar(boolean bSmoothly) {
        mContentView.showNowbar(bSmoothly);
    }

    public void hideNowbar(boolean bSmoothly) {
        mContentView.hideNowbar(bSmoothly);
    }


    @SuppressLint("InflateParams")
    private void installTitleBar() {
        ViewGroup container = (ViewGroup)this.findViewById(R.id.titlebar_container);
        LayoutInflater.from(this).inflate(R.layout.tvhelper_titlebar_view, container);

        // Assumes titlebar_container starts empty, so the inflated title bar view is its first
        // child at index 0.
        TitlebarView titlebarView = (TitlebarView)container.getChildAt(0);

        AssertEx.logic(null == mTitlebarController);
        mTitlebarController = titlebarView;
    }

    private void installNowBar() {
        NowbarFragment fragment = NowbarFragment.create();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.nowbar_container, fragment);
        // The commit is asynchronous, so the fragment is kept as the controller at once, but its
        // view only reaches nowbar_container later.
        ft.commit();

        mNowbarController = fragment;
    }

    /**
     * A null or invalid name turns off usage tracking for the subclass.
     */
    protected abstract String getActivityNameForUsertrack();

    private TvhelperLayout mContentView;
    private TitleBarCommon.ITitlebarController mTitlebarController;
    private NowbarFragment mNowbarController;

}
