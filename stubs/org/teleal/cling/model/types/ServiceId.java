/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.types.ServiceId for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.types;

public class ServiceId {
    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespace() { return namespace; }
    public String getId() { return id; }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ServiceId) && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":serviceId:" + id;
    }
}
