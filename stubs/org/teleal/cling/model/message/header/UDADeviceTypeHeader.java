/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.message.header.UDADeviceTypeHeader for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

/** Search target: devices of a type. */
public class UDADeviceTypeHeader extends UpnpHeader<DeviceType> {
    public UDADeviceTypeHeader(DeviceType type) {
        super(type);
    }
}
