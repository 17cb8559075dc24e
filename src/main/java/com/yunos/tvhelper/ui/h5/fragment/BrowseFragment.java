/*
 * Shows a web page described by UiH5Opt in a WebViewPage, with a LayerLayout switching between
 * empty, waiting and content layers. create puts the options into the fragment arguments.
 * onViewCreated reads them back, sets up the title bar, adds the web view and registers for
 * connectivity changes; the page URL is loaded from that connectivity callback. Web view events
 * pick the visible layer and the title. After each page finishes, a close button is added or
 * removed depending on the web view's back history. onDestroyView detaches and destroys the web
 * view and unregisters both listeners.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_close;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.view.WebViewPage;

import java.lang.ref.WeakReference;

public class BrowseFragment extends PageFragment {

    private static final String EXTRA_H5_OPT = "opt";
    /**
     * Layer indices passed to LayerLayout.showOneLayer for the layers in fragment_browser.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    private LinearLayout mWebViwContainer;
    private WebViewPage mWebViewPage;
    private LayerLayout mLayerContainer;
    private UiH5Public.UiH5Opt mH5Opt;
    /**
     * True only while the connectivity listener is being registered; see onConnectivityChanged.
     */
    private boolean mIsOnlineCb;

    public static BrowseFragment create(UiH5Public.UiH5Opt opt) {
        AssertEx.logic(null != opt);

        BrowseFragment fragment = new BrowseFragment();
        // Fragment arguments are kept by the framework, so the options are still there if the
        // fragment is recreated.
        fragment.getArgumentsEx(true).putSerializable(EXTRA_H5_OPT, opt);

        return fragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_browser, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // mH5Opt is set in onViewCreated and cleared in onDestroyView, so this depends on the view
        // existing.
        return mH5Opt.mUtPage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mH5Opt = (UiH5Public.UiH5Opt) getArgumentsEx(false).getSerializable(EXTRA_H5_OPT);
        AssertEx.logic("null h5 opt", null != mH5Opt);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        mLayerContainer = (LayerLayout) view.findViewById(R.id.browser_layer);
        mWebViwContainer = (LinearLayout) view.findViewById(R.id.webview_container);

        // The reference is read immediately, so WebViewPage receives the context itself.
        WeakReference<Context> context = new WeakReference<Context>(getContext());

        mWebViewPage = new WebViewPage(context.get());
        mWebViewPage.registerWebViewListener(mWebViewListener);
        mWebViwContainer.addView(mWebViewPage.getWebView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only a NONE callback delivered during this registration call shows the empty layer and
        // the toast. A later loss of connectivity leaves the current page as it is.
        mIsOnlineCb = true;
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        mIsOnlineCb = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The web view is taken out of its container before it is destroyed, and the listener is
        // unregistered after that.
        mWebViwContainer.removeView(mWebViewPage.getWebView());
        mWebViewPage.getWebView().destroy();
        mWebViewPage.unregisterWebViewListener();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        mH5Opt = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean res;
        // While the page has back history, the back press is consumed by navigating within the web
        // view; otherwise the page's default handling decides.
        if (mWebViewPage.getWebView().canGoBack()) {
            mWebViewPage.getWebView().goBack();
            res = true;
        } else {
            res = super.onBackPressed();
        }
        return res;
    }

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connectivityType) {
            if ((connectivityType == ConnectivityMgr.ConnectivityType.NONE) && mIsOnlineCb) {
                mLayerContainer.showOneLayer(LAYER_EMPTY);
                Toast.makeText(getActivity(), getString(R.string.empty_no_network), Toast.LENGTH_SHORT).show();
            } else if (connectivityType != ConnectivityMgr.ConnectivityType.NONE) {
                mLayerContainer.showOneLayer(LAYER_CONTENT);
                mWebViewPage.getWebView().loadUrl(mH5Opt.mUrl);
            }
        }
    };

    private WebViewPage.WebViewListener mWebViewListener = new WebViewPage.WebViewListener() {
        @Override
        public void onReceiverError() {
            mLayerContainer.showOneLayer(LAYER_EMPTY);
        }

        @Override
        public void onPageStarted() {
            mLayerContainer.showOneLayer(LAYER_WAIT);
        }

        @Override
        public void onPageFinished() {
            mLayerContainer.showOneLayer(LAYER_CONTENT);
            // Checked here because a finished load is when the web view's back history may have
            // changed.
            checkClose();
        }

        @Override
        public void onPageTitle(String title) {
            titlebar().center(TitleElem_title.class).setTitle(title);
        }
    };

    /**
     * Keeps a close button in LEFT_2 exactly while the web view can go back. The haveElemAt checks
     * stop a second button from being added or a missing one from being removed.
     */
    private void checkClose() {
        if (mWebViewPage.getWebView().canGoBack() && !titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_2)) {
            titlebar().setElemAt(new TitleElem_close(), TitlebarDef.TitlebarRoomId.LEFT_2);
        } else if (!mWebViewPage.getWebView().canGoBack() && titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.LEFT_2)) {
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_2);
        }
    }
}
