/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.ServiceManager for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model;

/** Holds the object that implements a local service. */
public interface ServiceManager<T> {
    /**
     * Only this method exists here; Cling's interface has more.
     */
    T getImplementation();
}
