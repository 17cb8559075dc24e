/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.DefaultServiceManager for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

/** Makes one instance of the implementation class on first use. */
public class DefaultServiceManager<T> implements ServiceManager<T> {
    private final LocalService<T> service;
    private final Class<T> serviceClass;
    private T implementation;

    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }

    public LocalService<T> getService() {
        return service;
    }

    @Override
    public synchronized T getImplementation() {
        if (implementation == null) {
            try {
                // This needs a public no-argument constructor, and it sets up no property change
                // listening, unlike Cling.
                implementation = serviceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("can't create " + serviceClass, e);
            }
        }
        return implementation;
    }
}
