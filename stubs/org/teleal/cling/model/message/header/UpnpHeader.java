/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.message.header.UpnpHeader for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.message.header;

/** A search target. */
public abstract class UpnpHeader<T> {
    private final T value;

    protected UpnpHeader(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
