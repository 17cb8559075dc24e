/*
 * Returns the list of readable storage paths. It starts from the mounted volumes and falls back to
 * the internal volumes when none are mounted. Each readable path is replaced by its absolute form,
 * unreadable paths are dropped, and duplicates are removed.
 */
package com.yunos.projection.image;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SDKStorageDeviceManager extends BaseStorageDeviceManager {
    private static final String TAG = "Storage Manager";

    public SDKStorageDeviceManager(Context ctx) {
        super(ctx);
    }

    public ArrayList<String> getMountedDevices() {
        ArrayList<String> devices = getMountedVolumes();
        ArrayList<String> notReadableDevices = new ArrayList<String>();
        ArrayList<String> internal = getInternalVolumes();

        // The fallback applies only to an empty list; a null list is returned as null.
        if (devices != null && devices.size() == 0) {
            devices.addAll(internal);
        }
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                String device = devices.get(i);
                File deviceFile = new File(device);
                if (deviceFile.canRead()) {
                    device = deviceFile.getAbsolutePath();
                    devices.set(i, device);
                } else {
                    Log.w(TAG, "Storage Manager:can not read " + device);
                    // Unreadable entries are collected and removed after the loop, so removing
                    // them never shifts the indices still being walked.
                    notReadableDevices.add(device);
                }
            }
            devices.removeAll(notReadableDevices);
        }
        // remove duplicate entries
        if (devices != null) {
            // Passing the list through a HashSet removes duplicates but loses the original order.
            HashSet<String> h = new HashSet<String>(devices);
            devices.clear();
            devices.addAll(h);
        }
        return devices;
    }
}
