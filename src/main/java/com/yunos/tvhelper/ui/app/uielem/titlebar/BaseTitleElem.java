/*
 * Base for fragments placed in titlebar slots. It reaches the page's titlebar and accepts a click
 * listener either before or after its view exists.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class BaseTitleElem extends BaseFragment {

    private View.OnClickListener mClickListener;

    private String tag() {
        return LogEx.tag(this);
    }

    protected TitlebarFragment titlebar() {
        return page().titlebar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A listener stored before the view existed is applied now and released, so it is attached
        // once.
        if (null != mClickListener) {
            setClickListener(mClickListener);
            mClickListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setClickListener(View.OnClickListener listener) {
        AssertEx.logic(null != listener);
        if (stat().haveView()) {
            view().setOnClickListener(listener);
        } else {
            mClickListener = listener;
        }
    }

}
