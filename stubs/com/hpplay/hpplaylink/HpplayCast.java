/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.HpplayCast from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;

import com.hpplay.hpplaylink.bean.HpplayCastDevice;
import com.hpplay.hpplaylink.mirr.ScreenCastService;
import com.hpplay.hpplaylink.util.HpplayLog;
import com.hpplay.hpplaylink.util.HpplayUtil;
import com.hpplay.link.ALiSearchDevice;

/**
 * Mirrors the phone screen to a cast receiver: asks for screen capture, then starts
 * ScreenCastService and, once the service listens for it, tells it and the app the mirror started
 * (broadcast ...startmirror); stop ends it (broadcast ...disconnectdevice).
 */
public class HpplayCast {
    public static final int REQUEST_CAPTURE = 1;
    public static final String ACTION_START = "com.hpplaysdk.happycast.startmirror";
    public static final String ACTION_DISCONNECT = "com.hpplaysdk.happycast.disconnectdevice";
    public static final String ACTION_CONNECT_FAIL = "com.hpplaysdk.happycast.connectfail";

    private Context context;
    private HpplayCastDevice device;

    public HpplayCast(Context context, HpplayCastDevice device) {
        this.context = context;
        this.device = device;
    }

    /** info: the receiver's address, as ALiSearchDevice reports it. */
    public HpplayCast(Context context, String info) {
        this(context, deviceOf(info));
        start(false);
    }

    private static HpplayCastDevice deviceOf(String address) {
        HpplayCastDevice d = new HpplayCastDevice();
        d.setDeviceIp(address);
        return d;
    }

    public void start(Context context, HpplayCastDevice device) {
        this.context = context;
        this.device = device;
        start(false);
    }

    /** Asks for screen capture; the result comes back through handleActivityResult. */
    public void start(boolean audio) {
        if (device == null || device.getDeviceIp() == null) {
            broadcast(ACTION_CONNECT_FAIL);
            return;
        }
        if (!(context instanceof Activity) || !HpplayUtil.isMirrorSupported()) {
            broadcast(ACTION_CONNECT_FAIL);
            return;
        }
        MediaProjectionManager mpm = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ALiSearchDevice.getInstance().startMirror();
        ((Activity) context).startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || data == null) {
            ALiSearchDevice.getInstance().failMirror();
            broadcast(ACTION_CONNECT_FAIL);
            return;
        }
        MediaProjectionManager mpm = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            HpplayUtil.projection = mpm.getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            HpplayLog.log("HpplayCast", "no screen capture: " + e);
            HpplayUtil.projection = null;
        }
        // the service registers for the start on this context (in its onStart, after startService
        // returned): the start is broadcast then, so that its receiver starts the encoder
        HpplayUtil.context = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                Intent sticky = super.registerReceiver(receiver, filter);
                if (filter.hasAction(ACTION_START)) {
                    broadcast(ACTION_START);
                }
                return sticky;
            }
        };
        if (device.getWidth() > 0 && device.getHeight() > 0) {
            HpplayUtil.width = device.getWidth();
            HpplayUtil.height = device.getHeight();
        }
        context.startService(new Intent(context, ScreenCastService.class));
        HpplayLog.log("HpplayCast", "mirroring to " + device.getDeviceIp());
        ALiSearchDevice.getInstance().successMirror();
    }

    public void stop() {
        if (HpplayUtil.context != null) {
            HpplayUtil.context.stopService(new Intent(HpplayUtil.context, ScreenCastService.class));
        }
        HpplayUtil.isOpenMirr = false;
        ALiSearchDevice.getInstance().stopMirror();
        broadcast(ACTION_DISCONNECT);
    }

    private void broadcast(String action) {
        if (context != null) {
            Intent i = new Intent(action);
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);
        }
    }
}
