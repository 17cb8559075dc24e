/*
 * An image button that shows the delete icon. It sets no click listener itself, so the caller
 * attaches one through the inherited setClickListener.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class TitleElem_delete extends TitleElem_imgbtn {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super, so it replaces any image queued with setImg before the view
        // existed.
        setImg(R.drawable.ic_delete_selector);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
