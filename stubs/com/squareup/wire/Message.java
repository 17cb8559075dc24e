// Stub: the base message class of the Wire protobuf runtime, in the 1.x shape the code uses
// (super(other) copy constructor, Datatype on the message); no served Wire version has it.
package com.squareup.wire;

public abstract class Message {

    public enum Datatype {
        INT32, INT64, UINT32, UINT64, SINT32, SINT64, BOOL, ENUM, STRING, BYTES, MESSAGE,
        FIXED32, SFIXED32, FIXED64, SFIXED64, FLOAT, DOUBLE
    }

    public enum Label {
        REQUIRED, OPTIONAL, REPEATED, PACKED
    }

    protected Message() {
    }

    /** Copies nothing of the other message by itself; subclasses copy their fields. */
    protected Message(Message other) {
    }

    protected boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
