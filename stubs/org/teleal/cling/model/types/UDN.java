/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.types.UDN for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.types;

public class UDN {
    private final String identifier;

    public UDN(String identifier) {
        this.identifier = identifier;
    }

    public static UDN valueOf(String s) {
        return new UDN(s.startsWith("uuid:") ? s.substring(5) : s);
    }

    /** A stable id for this machine and the given salt. */
    public static UDN uniqueSystemIdentifier(String salt) {
        String base = android.os.Build.MODEL + android.os.Build.MANUFACTURER + salt;
        return new UDN(java.util.UUID.nameUUIDFromBytes(base.getBytes()).toString());
    }

    public String getIdentifierString() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UDN) && identifier.equals(((UDN) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifier;
    }
}
