/*
 * Sets up a screen that inflates the game store layout with a title bar and now bar, fills the
 * title bar with back and rc elements tied to this activity, and shows one layer of its layer
 * container. It registers itself with the AppstoreModule singleton in onCreate and unregisters in
 * onDestroy, so module status callbacks arrive only between those two calls, and each callback
 * only writes a log line.
 */
package com.yunos.tvhelper.gamestore.activity;

import android.os.Bundle;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.LayerContainerLayout;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_rc;

public class GameStoreActivity extends TvhelperActivity implements AppstoreModule.ASModuleStatusChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view has to be set first, because the findViewById lookup below searches
        // this inflated layout.
        setTvhelperContentView(R.layout.game_store_activity, new TvhelperContentCfg().requestTitleBar()
                .requestNowBar());

        initTitlebar(getString(R.string.recommend_game_chinese));

        // The matching unregister in onDestroy keeps the singleton from holding this activity
        // after it is destroyed.
        AppstoreModule.getInst().registerModuleStatusListener(this);

        mContainerLayout = (LayerContainerLayout) findViewById(R.id.game_store_container_layout);
        // Selects a single layer of the container by its index.
        mContainerLayout.showOneLayer(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppstoreModule.getInst().unRegisterModuleStatusListener(this);
    }


    /* Init head titlebar */
    private void initTitlebar(String title) {

        // The title comes from a string resource, so this check only fails if that resource is
        // empty.
        AssertEx.logic(StrUtil.isValidStr(title));

        titlebar().setTitle(title);
        // The casts below rely on these two layouts inflating to TitlebarElem_back and
        // TitlebarElem_rc.
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, R.layout.titlebar_elem_rc);
        ((TitlebarElem_back)titlebar().getLeftView()).setActivity(this);
        ((TitlebarElem_rc)titlebar().getRightView()).setActivity(this);
    }

    @Override
    protected String getActivityNameForUsertrack() {
        // Null is returned as this activity's usertrack name.
        return null;
    }

    /**
     * The log tag is derived from this instance by LogEx.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onStartCheckEnv() {
        LogEx.v(tag(), "start check environment.");
    }

    @Override
    public void onEnvCheckResult(boolean bSucc) {
        LogEx.v(tag(), String.format("check environment result %s.", bSucc));
    }

    @Override
    public void onModuleOnline() {
        LogEx.v(tag(), "AppStore module is online.");
    }

    @Override
    public void onModuleOffline(boolean bOfflineForErr) {
        LogEx.w(tag(), "AppStore module is offline.");
    }

    private LayerContainerLayout mContainerLayout;

}
