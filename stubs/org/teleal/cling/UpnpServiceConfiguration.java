/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.UpnpServiceConfiguration for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling;

/** Settings of the UPnP stack. */
public interface UpnpServiceConfiguration {
    int getRegistryMaintenanceIntervalMillis();
}
