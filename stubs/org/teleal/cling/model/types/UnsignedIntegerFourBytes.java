/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.types.UnsignedIntegerFourBytes for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {
    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new NumberFormatException("out of range: " + value);
        }
        this.value = value;
    }

    public UnsignedIntegerFourBytes(String s) {
        this(Long.parseLong(s.trim()));
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UnsignedIntegerFourBytes) && ((UnsignedIntegerFourBytes) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
