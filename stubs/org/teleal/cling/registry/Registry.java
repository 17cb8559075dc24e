/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.registry.Registry for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.util.Collection;

public interface Registry {
    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<Device> getDevices();

    Collection<RemoteDevice> getRemoteDevices();

    Device getDevice(UDN udn, boolean rootOnly);

    void addDevice(LocalDevice device);

    void addDevice(RemoteDevice device);

    boolean removeDevice(LocalDevice device);

    boolean removeDevice(RemoteDevice device);

    void removeAllRemoteDevices();

    void removeAllLocalDevices();

    GENASubscription getRemoteSubscription(String subscriptionId);

    void addRemoteSubscription(GENASubscription subscription);

    void removeRemoteSubscription(GENASubscription subscription);

    void shutdown();
}
