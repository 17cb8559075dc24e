/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.common.util.Exceptions for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.common.util;

public class Exceptions {
    /** The innermost cause of t. */
    public static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        // A null argument gives null here, while the library throws IllegalArgumentException.
        while (cur != null && cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur;
    }
}
