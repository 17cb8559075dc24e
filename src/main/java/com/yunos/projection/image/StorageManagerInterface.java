/*
 * Declares storage-volume queries: whether a path is an SD card, USB, SATA or any volume, and
 * lists of the USB, internal, SD card, SATA and mounted volume paths.
 */
package com.yunos.projection.image;

import java.util.ArrayList;

public interface StorageManagerInterface {
    public boolean isSdcardVolume(String volume);

    public boolean isUsbVolume(String volume);

    public boolean isSataVolume(String volume);

    public boolean isVolume(String volume);

    public ArrayList<String> getUsbVolumes();

    public ArrayList<String> getInternalVolumes();

    public ArrayList<String> getSdcardVolumes();

    public ArrayList<String> getSataVolumes();

    public ArrayList<String> getMountedVolumes();
}
