/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.registry.RegistryImpl for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The known devices and subscriptions; listeners hear of each change. */
public class RegistryImpl implements Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<UDN, LocalDevice>();
    /**
     * Remote devices stay here until removed; Cling's registry also expires them when their max
     * age passes.
     */
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
    private final Map<String, GENASubscription> subscriptions = new LinkedHashMap<String, GENASubscription>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        List<Device> all = new ArrayList<Device>(localDevices.values());
        all.addAll(remoteDevices.values());
        return all;
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(remoteDevices.values());
    }

    /**
     * rootOnly is ignored and only top-level UDNs are found; Cling can also return embedded
     * devices when it is false.
     */
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        Device d = localDevices.get(udn);
        return (d != null) ? d : remoteDevices.get(udn);
    }

    public void addDevice(LocalDevice device) {
        synchronized (this) {
            if (localDevices.put(device.getIdentity().getUdn(), device) != null) {
                return;
            }
        }
        // Listeners run on the calling thread after the lock is released; Cling hands these
        // notifications to a listener executor.
        for (RegistryListener l : listeners) {
            l.localDeviceAdded(this, device);
        }
    }

    public void addDevice(RemoteDevice device) {
        boolean known;
        synchronized (this) {
            known = remoteDevices.put(device.getIdentity().getUdn(), device) != null;
        }
        for (RegistryListener l : listeners) {
            if (known) {
                l.remoteDeviceUpdated(this, device);
            } else {
                l.remoteDeviceAdded(this, device);
            }
        }
    }

    public boolean removeDevice(LocalDevice device) {
        synchronized (this) {
            if (localDevices.remove(device.getIdentity().getUdn()) == null) {
                return false;
            }
        }
        for (RegistryListener l : listeners) {
            l.localDeviceRemoved(this, device);
        }
        return true;
    }

    public boolean removeDevice(RemoteDevice device) {
        synchronized (this) {
            if (remoteDevices.remove(device.getIdentity().getUdn()) == null) {
                return false;
            }
        }
        for (RegistryListener l : listeners) {
            l.remoteDeviceRemoved(this, device);
        }
        return true;
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice d : getRemoteDevices()) {
            removeDevice(d);
        }
    }

    public void removeAllLocalDevices() {
        List<LocalDevice> all;
        synchronized (this) {
            all = new ArrayList<LocalDevice>(localDevices.values());
        }
        for (LocalDevice d : all) {
            removeDevice(d);
        }
    }

    public synchronized GENASubscription getRemoteSubscription(String subscriptionId) {
        return subscriptions.get(subscriptionId);
    }

    public synchronized void addRemoteSubscription(GENASubscription subscription) {
        subscriptions.put(subscription.getSubscriptionId(), subscription);
    }

    public synchronized void removeRemoteSubscription(GENASubscription subscription) {
        subscriptions.remove(subscription.getSubscriptionId());
    }

    public void shutdown() {
        for (RegistryListener l : listeners) {
            l.beforeShutdown(this);
        }
        removeAllRemoteDevices();
        removeAllLocalDevices();
        for (RegistryListener l : listeners) {
            l.afterShutdown();
        }
        listeners.clear();
    }
}
