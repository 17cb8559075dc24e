/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.link.DeviceConnector from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.hpplaylink.bean.HpplayCastDevice;
import com.hpplay.hpplaylink.util.HpplayDeviceListener;
import com.hpplay.hpplaylink.util.HpplayUtil;

/**
 * Connects to the cast receiver at an address. The receiver is a stand-in: it answers at once with
 * its description (the address given, the name given or "TV", the standard ports).
 */
public class DeviceConnector {
    private final String address;
    private final String name;
    private final HpplayDeviceListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    public DeviceConnector(Context ctx, String address, HpplayDeviceListener listener) {
        this(ctx, address, null, listener);
    }

    public DeviceConnector(Context ctx, String address, String name, HpplayDeviceListener listener) {
        this.address = address;
        this.name = name;
        this.listener = listener;
    }

    public void connect() {
        if (address == null || address.isEmpty()) {
            return;
        }
        HpplayUtil.isConnecting = true;
        final HpplayCastDevice device = new HpplayCastDevice();
        device.setDeviceIp(address);
        device.setHpplayName(name != null ? name : "TV");
        device.setRaopPort(7000);
        device.setHpplayPort(52266);
        device.setMirrorPort(7100);
        device.setWidth(1920);
        device.setHeight(1080);
        device.setRefreshRate(60f);
        handler.post(new Runnable() {
            @Override
            public void run() {
                HpplayUtil.isConnecting = false;
                connected = true;
                if (listener != null) {
                    listener.onHpplayDevice(device);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        HpplayUtil.isConnecting = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected() {
        return connected;
    }
}
