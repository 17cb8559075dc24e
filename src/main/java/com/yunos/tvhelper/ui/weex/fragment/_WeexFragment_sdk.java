/*
 * Each time its view is created the fragment makes a new WXSDKInstance, registers its render
 * listener and records it in the static map, and takes it out of the map when the view is
 * destroyed. render loads the url into the instance; the listener then puts the rendered root into
 * the fragment's FrameLayout and reports success or failure to subclasses only while the view
 * exists.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.HashMap;

/**
 * Holds the Weex instance of one page: made with the view, rendered by render(WeexParams), given
 * the fragment's resume and pause, destroyed with the view. The rendered view fills the
 * fragment's view. Live fragments are found by their instance (see forInstance).
 */
public class _WeexFragment_sdk extends BaseFragment {

    private static final HashMap<WXSDKInstance, _WeexFragment_sdk> sLiveFragments = new HashMap<>();

    /**
     * The fragment whose view shows the instance, or null once its view is gone.
     */
    @Nullable
    public static _WeexFragment_sdk forInstance(WXSDKInstance instance) {
        return null == instance ? null : sLiveFragments.get(instance);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    protected WXSDKInstance mWXSDKInstance;
    private WeexParams mParams;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A plain container; the Weex root view is added to it once rendered.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWXSDKInstance = new WXSDKInstance(activity());
        mWXSDKInstance.registerRenderListener(mRenderListener);
        sLiveFragments.put(mWXSDKInstance, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taken out before the instance is destroyed, so module calls from it no longer find this
        // fragment.
        sLiveFragments.remove(mWXSDKInstance);
        // kept until the next view: subclasses remove their listeners after this, and a destroyed
        // instance has no root component, so what they hear then goes nowhere
        mWXSDKInstance.onActivityDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragment lifecycle runs onViewCreated before onResume, so the instance exists here.
        mWXSDKInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    /**
     * Renders the page; needs the view.
     */
    public void render(WeexParams params) {
        AssertEx.logic(null != params);
        AssertEx.logic(stat().haveView());
        LogEx.i(tag(), "render: " + params);
        // Kept before rendering, so params() is set even if rendering later fails;
        // StdWeexPageFragment relies on this to render only once.
        mParams = params;
        // The url serves as both page name and script url; options and initial data are null, and
        // the viewport is the view's current width and height.
        mWXSDKInstance.renderByUrl(params.mUrl, params.mUrl, null, null,
                view().getWidth(), view().getHeight());
    }

    @Nullable
    public WeexParams params() {
        return mParams;
    }

    protected void onWeexRenderSuccess() {
    }

    /**
     * Subclasses override this to react; the base only logs.
     */
    protected void onWeexRenderFailed(String errCode, String msg) {
        LogEx.e(tag(), "render failed, code: " + errCode + ", msg: " + msg);
    }

    private IWXRenderListener mRenderListener = new IWXRenderListener() {
        @Override
        public void onViewCreated(WXSDKInstance instance, View view) {
            // The instance may still report after this fragment's view is destroyed; nothing is
            // added then.
            if (!stat().haveView()) {
                return;
            }
            ViewGroup container = (ViewGroup) view();
            // Any earlier rendered root is removed so only the newest fills the container.
            container.removeAllViews();
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            if (stat().haveView()) {
                onWeexRenderSuccess();
            }
        }

        @Override
        public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        }

        @Override
        public void onException(WXSDKInstance instance, String errCode, String msg) {
            if (stat().haveView()) {
                onWeexRenderFailed(errCode, msg);
            }
        }
    };
}
