/*
 * Connects a screen-mirroring SDK to the app's device connection and analytics. On bundle creation
 * it registers a callback with the SDK singleton, and it clears that callback on destroy. Through
 * the callback, the SDK asks for the connected device's address, hands device searching to the
 * app's device picker, and reports mirroring lifecycle changes as analytics events. open() starts
 * the mirroring activity by intent and passes the same device address.
 */
package com.yunos.tvhelper.ui.lebo;

import android.app.Activity;
import android.content.Intent;

import com.hpplay.link.ALiSearchDevice;
import com.hpplay.link.InSideCallBack;
import com.hpplay.link.OutSideCallBack;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_lebo;
import com.yunos.tvhelper.ui.api.UiApiBu;

import java.util.Properties;

class UiLeboBu extends LegoBundle implements IUiApi_lebo {

    @Override
    protected void onBundleCreate() {
        initMirror();
    }

    @Override
    protected void onBundleDestroy() {
        uninitMirror();
    }

    private void initMirror() {
        ALiSearchDevice.getInstance().setOutSideCallBack(mLeboApiListener);
    }

    private void uninitMirror() {
        // Clearing the callback stops the singleton from calling into this bundle after it is
        // destroyed.
        ALiSearchDevice.getInstance().setOutSideCallBack(null);
    }

    @Override
    public void open(Activity activity) {
        openLebo(activity);
    }

    private void openLebo(Activity activity) {
        Intent intent = new Intent("hhplaycast.intent.action.MIRR");

        // When no device connection is established, the extra is null, so the activity receives no
        // address.
        String ip = IdcApiBu.api().idcComm().isEstablished() ?
                IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevAddr : null;

        intent.putExtra("device_address", ip);
        activity.startActivity(intent);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private OutSideCallBack mLeboApiListener = new OutSideCallBack() {


        @Override
        public void searchDevice(Activity activity, InSideCallBack inSideCallBack) {
            UiApiBu.trunk().openDevpicker(activity);
        }

        @Override
        public String getDeviceIp() {
            return IdcApiBu.api().idcComm().isEstablished() ?
                    IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevAddr : null;
        }

        @Override
        public void mirrorStartAction() {
            uploadMirrorEvent(MIRROR_LEBO.START.name());
        }

        @Override
        public void mirrorStopAction() {
            uploadMirrorEvent(MIRROR_LEBO.STOP.name());
        }

        @Override
        public void mirrorFailAction() {
            uploadMirrorEvent(MIRROR_LEBO.FAIL.name());
        }

        @Override
        public void mirrorSuccessAction() {
            uploadMirrorEvent(MIRROR_LEBO.SUCCESS.name());
        }

    };

    private void uploadMirrorEvent(final String status) {
        // Posting moves the analytics commit onto the handler's thread rather than running it on
        // the SDK's calling thread.
        LegoApp.handler().post(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                // For example, a success callback commits the event mirror_status_change with
                // mirror_status=SUCCESS.
                properties.put("mirror_status", status);
                SupportApiBu.api().ut().commitEvt("mirror_status_change", properties);
            }
        });
    }

    /**
     * The constant names are the values that get reported, so renaming one changes the recorded
     * status.
     */
    private enum MIRROR_LEBO {
        START, SUCCESS, FAIL, STOP
    }
}
