/*
 * A LegoBundle subclass whose create and destroy callbacks add no work of their own.
 */
package com.yunos.tvhelper.ui.weex;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;

class UiWeexBu extends LegoBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {

    }

    @Override
    protected void onBundleDestroy() {

    }
}
