/*
 * Home page fragment that hosts a Weex child fragment inside a LayerLayout, where layer 0 is the
 * no-network view and layer 1 is the content. onViewCreated picks the first layer from the current
 * connectivity, registers a listener, and renders the Weex page from the URL that getUrl chooses.
 * onDestroyView unregisters the listener. The listener only moves to the content layer and never
 * back to layer 0.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;

public class MainpageFragment extends PageFragment {
    // ===========================================================
    // Field
    // ===========================================================

    private LayerLayout mLayerLayout;

    // ===========================================================
    // Ctor
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    // ===========================================================
    // Inner/Anon Class
    // ===========================================================

    private ConnectivityMgr.IConnectivityListener mConnetivityListener =
        new ConnectivityMgr.IConnectivityListener() {

            @Override
            public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {
                // A change to any type other than NONE shows content; losing the network leaves
                // the current layer as it is.
                if (newType != ConnectivityMgr.ConnectivityType.NONE) {
                    // layer 1: content
                    mLayerLayout.showOneLayer(1);
                }
            }
        };

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    public void onViewCreated(View view, Bundle data) {
        super.onViewCreated(view, data);

        // Must be assigned before the listener is registered, because the listener uses it.
        mLayerLayout = ((LayerLayout) view.findViewById(R.id.weex_main_page));

        // layer 0: no network, layer 1: content
        if (ConnectivityMgr.ConnectivityType.NONE
            == ConnectivityMgr.getInst().getCurrentConnectivity()) {
            mLayerLayout.showLayer(0);
        } else {
            mLayerLayout.showLayer(1);
        }
        // Registered after the first layer is chosen and paired with the unregister call in
        // onDestroyView, so no callback reaches a destroyed view.
        ConnectivityMgr.getInst().registerConnectivityListener(
            mConnetivityListener);

        // Found by id in this fragment's child fragment manager and rendered once per view
        // creation.
        final WeexFragment weexFragment =
            (WeexFragment) getChildFragmentManager().findFragmentById(
                R.id.mainpage_weex);
        final WeexParams weexParams = new WeexParams(getUrl());
        weexFragment.render(weexParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(
            mConnetivityListener);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageContentView) {
        super.onCreatePageContentView(inflater, pageContentView);
        inflater.inflate(R.layout.fragment_mainpage, pageContentView);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.HOME;
    }

    /**
     * Reads the MAINPAGE_URL config value. "online", "beta" and "debug" (any case) map to fixed
     * script addresses, and any other non-empty value is used as the URL itself. When the value is
     * empty, the build type decides.
     */
    private String getUrl(){
        String url = Appcfgs.getInst().getString( "MAINPAGE_URL", "" );
        if ( StrUtil.isValidStr(url) ) {
            if ( url.equalsIgnoreCase( "online" ) ) {
                url = "https://cdn.example/weex/page/home-android-online.js";
            } else if ( url.equalsIgnoreCase( "beta" ) ) {
                url =  "https://cdn.example/weex/page/home-android-daily.js" ;
            } else if ( url.equalsIgnoreCase( "debug" ) ) {
                url = "http://assets-daily.example/weex/page/home_new.js" ;
            }
        } else {

            // Beta builds get the daily script, all others the online one, which matches the
            // "beta" and "online" mappings above.
            if ( LegoApp.isBetaVer() ) {
                url = "https://cdn.example/weex/page/home-android-daily.js" ;
            } else {
                url = "https://cdn.example/weex/page/home-android-online.js";
            }
        }
        return url;
    }
}
