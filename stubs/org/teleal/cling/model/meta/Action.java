/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.meta.Action for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.meta;

/** A named action of a service. */
public class Action<S extends Service> {
    /**
     * Holds only a name; Cling's actions also list their arguments.
     */
    private final String name;
    private S service;

    public Action(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public S getService() { return service; }
    void setService(S service) { this.service = service; }
}
