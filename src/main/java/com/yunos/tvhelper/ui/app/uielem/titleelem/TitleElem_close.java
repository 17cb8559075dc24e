/*
 * Title bar button that picks its close icon from the title bar style when its view is created,
 * then finishes the hosting activity on click. The click listener is registered once per view
 * creation, after the base class has set the view up.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;

/**
 * Close button. Its icon follows the titlebar style, and a click closes the whole page at once,
 * where back would first step back inside it.
 */
public class TitleElem_close extends TitleElem_imgbtn {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the DEFAULT and DARK styles have an icon; any other style reaches the assertion
        // below and no image is set.
        if (UiAppDef.TitlebarStyle.DEFAULT == titlebar().style()) {
            setImg(R.drawable.ic_close_selector);
        } else if (UiAppDef.TitlebarStyle.DARK == titlebar().style()) {
            setImg(R.drawable.ic_close_dark_selector);
        } else {
            AssertEx.logic(false);
        }

        // The listener is a field, so every view creation registers the same instance.
        setClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view is destroyed are ignored.
            if (stat().haveView()) {
                // Ends the whole activity rather than popping back inside it.
                activity().finish();
            }
        }
    };

}
