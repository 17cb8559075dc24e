/*
 * Exposes the screenshot screen as a bundle: open() casts the calling Activity to BaseActivity and
 * passes it to ScreenShotActivity, which checks permission before launching. The create and
 * destroy hooks keep no state.
 */
package com.yunos.tvhelper.ui.screenshot;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_screenshot;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.screenshot.activity.ScreenShotActivity;

class UiScreenshotBu extends LegoBundle implements IUiApi_screenshot {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void open(Activity caller) {
        // The cast throws ClassCastException if the caller is not a BaseActivity.
        ScreenShotActivity.open((BaseActivity)caller);
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }
}
