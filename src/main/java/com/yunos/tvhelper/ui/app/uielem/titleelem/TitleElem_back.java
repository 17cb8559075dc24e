/*
 * A back button for the title bar. Its icon is a page-supplied one if set, otherwise the icon that
 * matches the title bar's style. A click hands off to the activity's back handling. All icon
 * changes go through the image-button base class's setImg.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class TitleElem_back extends TitleElem_imgbtn {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A custom icon takes priority over the style icon. The superclass has already replayed
        // any queued image, and this call replaces it.
        if (-1 != mCustomizedBackImg) {
            setImg(mCustomizedBackImg);
        } else if (UiAppDef.TitlebarStyle.DEFAULT == titlebar().style()) {
            setImg(R.drawable.ic_back_selector);
        } else if (UiAppDef.TitlebarStyle.DARK == titlebar().style()) {
            setImg(R.drawable.ic_back_dark_selector);
        } else {
            // Only the DEFAULT and DARK styles have a back icon, so any other style trips the
            // assertion.
            AssertEx.logic(false);
        }

        setClickListener(mClickListener);
    }

    /**
     * An icon of the page's own in place of the style's back icon.
     */
    public void setCustomizedBackImg(int drawableResId) {
        // The field outlives the view, so onViewCreated puts the custom icon back whenever the
        // view is recreated.
        mCustomizedBackImg = drawableResId;
        setImg(drawableResId);
    }

    private int mCustomizedBackImg = -1;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // /////////////////////////////////////////////////////////////////////////

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view is gone are ignored.
            if (stat().haveView()) {
                activity().onBackPressed();
            }
        }
    };

}
