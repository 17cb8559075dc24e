/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.types.ServiceType for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getNamespace() { return namespace; }
    public String getType() { return type; }
    public int getVersion() { return version; }

    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) return false;
        ServiceType s = (ServiceType) o;
        return namespace.equals(s.namespace) && type.equals(s.type) && version == s.version;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
