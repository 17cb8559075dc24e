/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.LocalDevice for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

/** A device this program offers on the network. */
public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {
    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService service)
            throws ValidationException {
        super(identity, type, details, new LocalService[]{service});
        // Checks only identity, UDN and type, after the service is already attached; Cling
        // validates the whole device.
        if (identity == null || identity.getUdn() == null || type == null) {
            throw new ValidationException("a device needs an identity and a type");
        }
    }
}
