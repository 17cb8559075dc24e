/*
 * Wraps one device list entry, built either from a UPnP registry device or from a DevInfo record,
 * and gives matching, display and IP lookup across both sources. Equality is loose (same UDN, same
 * DevInfo UUID, or same IP), so one device reached by two routes counts as one item and can be
 * merged through updateDeviceItem.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

/**
 * device list item一条device数据的信息
 * 
 */
public class DeviceItem {

    /**
     * Set only by the Device constructor or updateDeviceItem; stays null for items built from
     * DevInfo.
     */
    private Device<?, ?, ?>    dlnaDevice;
    private DevInfo devInfo;

    public DeviceItem(Device<?, ?, ?> device) {
        dlnaDevice = device;
    }

    public DeviceItem(DevInfo dev) {
        devInfo = dev;
    }

    public UDN getUdn() {
        // Null for DevInfo-only items, so callers must check for a DLNA device before comparing
        // UDNs.
        return dlnaDevice == null? null : dlnaDevice.getIdentity().getUdn();
    }

    public Device<?, ?, ?> getDLNADevice() {
        return dlnaDevice;
    }

    public DevInfo getDevInfo() {
        return devInfo;
    }
    
    public String getIP() {
        String tvip = null;
        
        // The host part of the device's descriptor URL is used as its IP; the DevInfo IP is read
        // only when this gives null.
        if(dlnaDevice != null) {
            tvip = ((RemoteDevice)dlnaDevice).getIdentity().getDescriptorURL().getHost();
        }
        
        if(tvip == null && devInfo != null) {
            tvip = devInfo.getIp();
        }
        return tvip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceItem that = (DeviceItem) o;

        // Tests run in order: UDN when both sides have a DLNA device, then DevInfo UUID, then IP.
        // A failed test falls through to the next one instead of returning false.
        if(dlnaDevice != null && that.getDLNADevice() != null) {
            if (getUdn().equals(that.getUdn())) {
                return true;
            }
        }
        
        DevInfo rDevInfo = that.getDevInfo();
        if(rDevInfo != null && devInfo != null
                && devInfo.mDevUUID != null && devInfo.mDevUUID.equals(rDevInfo.mDevUUID)) {
            return true;
        }
        
        if(that.getIP() != null && that.getIP().equals(getIP())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String display = null;
        
        if (dlnaDevice != null) {
            if (dlnaDevice.getDetails().getFriendlyName() != null) {
                display = dlnaDevice.getDetails().getFriendlyName();
           } else {
                display = dlnaDevice.getDisplayString();
            }
        }
        
        // When both sources are set, the DevInfo name overrides the DLNA friendly name.
        if(devInfo != null) {
            display = devInfo.mDevName;
        }
        return display;
    }

    public void updateDeviceItem(DeviceItem item) {
        // Takes at most one source from the incoming item, its DLNA device if present, otherwise
        // its DevInfo. The other field keeps its old value.
        if (item.getDLNADevice() != null) {
            dlnaDevice =  item.getDLNADevice();
        } else if (item.getDevInfo() != null) {
            devInfo = item.getDevInfo();
        }
    }
}
