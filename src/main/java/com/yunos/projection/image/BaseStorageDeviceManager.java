/*
 * Lists storage volumes by calling StorageManager's getVolumePaths and getVolumeState through
 * reflection. The constructor looks up both methods, then fills the cached list of all volumes and
 * the list of internal volumes. Getters return copies of these caches. getMountedVolumes filters
 * the cached list by querying each volume's state. The sdcard, USB and SATA queries here report
 * false or null, so those answers come only from subclasses that override them.
 */
package com.yunos.projection.image;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

abstract class BaseStorageDeviceManager implements StorageManagerInterface {

    StorageManager mStorageManager;

    ArrayList<String> mAllVolumes;
    ArrayList<String> mInternalVolumes;

    Context mContext;

    public BaseStorageDeviceManager(Context ctx) {
        this.mContext = ctx;

        this.mStorageManager = (StorageManager) this.mContext
                .getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> smPeer = this.mStorageManager.getClass();

            // If getVolumePaths is missing, the exception skips the getVolumeState lookup as well,
            // and both Method fields stay null.
            mMethod_getVolumePaths = smPeer.getMethod("getVolumePaths");
            mMethod_getVolumeState = smPeer.getMethod("getVolumeState", new Class<?>[] {
                String.class
            });

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The return value is ignored; the call only fills mAllVolumes. If the paths cannot be
        // read, the cache stays null and getAllVolumes retries on the next call.
        getAllVolumes();
        this.mInternalVolumes = _getInternalVolumes();
    }

    /**
     * These fields have no initializers, so the values assigned in the constructor survive even
     * though the fields are declared below it.
     */
    Method mMethod_getVolumePaths;
    Method mMethod_getVolumeState;

    /**
     * Returns null when the method was not found or the reflective call fails.
     */
    String[] getVolumePaths() {
        String[] volumes = null;

        try {
            if (this.mMethod_getVolumePaths != null) {
                Object oVolumes = this.mMethod_getVolumePaths.invoke(this.mStorageManager);
                volumes = (String[]) oVolumes;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return volumes;
    }

    String getVolumeState(String volume) {
        String state = null;

        try {
            state = (String) this.mMethod_getVolumeState.invoke(this.mStorageManager, volume);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return state;
    }

    ArrayList<String> _getInternalVolumes() {
        ArrayList<String> volumes = new ArrayList<String>();

        // The primary external storage counts as internal only when it is not removable; otherwise
        // the list is empty.
        if (!Environment.isExternalStorageRemovable()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            volumes.add(path);
        }

        return volumes;
    }

    /**
     * Exact string match, so a trailing slash makes an otherwise identical path fail:
     * "/mnt/sdcard/" does not match "/mnt/sdcard".
     */
    public boolean isVolume(String volumePath) {
        if (volumePath == null || volumePath.length() == 0 || this.mAllVolumes == null
                || this.mAllVolumes.size() == 0) {
            return false;
        }

        boolean ret = false;
        for (String vol : this.mAllVolumes) {
            if (vol.equals(volumePath) ) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public boolean isInternalVolume(String device) {
        return this.mInternalVolumes.contains(device);
    }

    public boolean isSdcardVolume(String device) {
        return false;
    }

    public boolean isUsbVolume(String device) {
        return false;
    }

    public boolean isSataVolume(String device) {
        return false;
    }

    /**
     * Fills the cache once, then returns a shallow copy so that callers can edit the list without
     * changing the cache. Returns null while no paths can be read.
     */
    public ArrayList<String> getAllVolumes() {
        if (this.mAllVolumes == null) {
            String[] paths = getVolumePaths();
            if (paths == null) {
                return null;
            }
            this.mAllVolumes = new ArrayList<String>(Arrays.asList(paths));
        }
        return (ArrayList<String>) this.mAllVolumes.clone();
    }

    @Override
    public ArrayList<String> getMountedVolumes() {
        ArrayList<String> ret = new ArrayList<String>();
        ArrayList<String> allVolumes = getAllVolumes();

        try {
            if (allVolumes != null && allVolumes.size() != 0) {
                for (String volume : allVolumes) {
                    String sat = getVolumeState(volume);
                    // Any exception in the loop, such as a null state, ends it, and the volumes
                    // collected up to that point are returned.
                    if (sat.equals("mounted")) {
                        ret.add(volume);
                    }
                }
            }

        } catch (Exception e) {
        }

        return ret;
    }

    @Override
    public ArrayList<String> getSdcardVolumes() {
        return null;
    }

    @Override
    public ArrayList<String> getUsbVolumes() {
        return null;
    }

    @Override
    public ArrayList<String> getInternalVolumes() {
        return (ArrayList<String>) this.mInternalVolumes.clone();
    }

    @Override
    public ArrayList<String> getSataVolumes() {
        return null;
    }
}
