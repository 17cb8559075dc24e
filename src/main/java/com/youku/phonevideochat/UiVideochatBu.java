/*
 * A Lego bundle that ties the video-chat module to the bundle's lifetime. Creating the bundle
 * builds and initialises the AliRtcApplication singleton with the Lego context, destroying it
 * terminates that singleton, and open launches the phone home screen from the caller's activity.
 */
package com.youku.phonevideochat;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.phonevideochat.activity.PhoneHomeActivity;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_videochat;

class UiVideochatBu extends LegoBundle implements IUiApi_videochat{

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        AliRtcApplication.createInstance(LegoApp.ctx());
        AliRtcApplication.getInstance().onCreate();
    }

    @Override
    protected void onBundleDestroy() {
        // Relies on onBundleCreate having created the instance first.
        AliRtcApplication.getInstance().onTerminate();
    }


    @Override
    public void open(Activity activity) {
        Intent intent = new Intent(activity,PhoneHomeActivity.class);
        activity.startActivity(intent);
    }
}
