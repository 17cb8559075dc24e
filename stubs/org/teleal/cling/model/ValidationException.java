/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.ValidationException for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model;

public class ValidationException extends Exception {
    public ValidationException(String msg) {
        super(msg);
    }
}
