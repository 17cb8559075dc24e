/*
 * One question entry of a DNS message, holding a name and a record type. It is either built
 * directly for outgoing queries or read from a DNSBuffer, and the class field is written as 1 and
 * skipped when read.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

public class DNSQuestion extends DNSComponent {

    public DNSComponent.Type type;
    public String name;

    public DNSQuestion(Type qt, String name) {
        this.type = qt;
        this.name = name;
    }

    public DNSQuestion(DNSBuffer buff) {
        parse(buff);
    }

    @Override
    public int length() {
        // Counts the encoded name plus five more bytes; DNSMessage.length adds this up to size the
        // buffer for serialization.
        return DNSBuffer.nameByteLength(name) + 2 + 1 + 1 + 1;
    }

    @Override
    public void serialize(DNSBuffer buffer) {
        // Checks the buffer's remaining room for the whole entry before anything is written.
        buffer.checkRemaining(length());

        buffer.writeName(name);
        buffer.writeShort(type.qtype);
        // Class 1 is the DNS Internet class.
        buffer.writeShort(1);
    }

    private void parse(DNSBuffer b) {
        name = b.readName();
        type = Type.getType(b.readShort());
        // The class field is read and discarded.
        b.readShort();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type.toString());
        sb.append("? ");
        sb.append(name);
        return sb.toString();
    }
}
