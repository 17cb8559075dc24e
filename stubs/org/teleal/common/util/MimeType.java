/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.common.util.MimeType for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.common.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public static MimeType valueOf(String s) {
        int slash = (s != null) ? s.indexOf('/') : -1;
        if (slash < 0) {
            throw new IllegalArgumentException("not a mime type: " + s);
        }
        // Parameters after the subtype are not split off here and stay in the subtype string,
        // while the library's MimeType parses them separately.
        return new MimeType(s.substring(0, slash), s.substring(slash + 1));
    }

    public String getType() { return type; }
    public String getSubtype() { return subtype; }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
