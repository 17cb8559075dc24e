/*
 * Reads one resource record from a DNSBuffer positioned at its start and leaves the buffer at the
 * next record, so records are parsed one after another. Truncated data makes reading fail; the
 * constructor turns that into errorCode -1 and keeps the fields read so far.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import java.util.HashMap;
import java.util.Map;

/**
 * A resource record. extraData holds what DNSMessage reads from it: the Integer port of an SRV,
 * the address text of an A or AAAA, the target name of a PTR; txtRecord the key=value strings of a
 * TXT. errorCode is -1 for a record that could not be read.
 */
public class DNSAnswer extends DNSComponent {

    public String name;
    public DNSComponent.Type type;
    public int aclass;
    public int ttl;
    public Object extraData;
    public Map<String, String> txtRecord;
    public int errorCode;
    private int rdLength;

    public DNSAnswer(DNSBuffer buffer) {
        try {
            parse(buffer);
        } catch (IllegalArgumentException e) {
            errorCode = -1;
        }
    }

    @Override
    public int length() {
        // The name's labels, its closing zero byte, then ten bytes of type, class, TTL and data
        // length. For "a.local" that is 8 + 1 + 10 = 19, plus rdLength.
        return DNSBuffer.nameByteLength(name) + 1 + 10 + rdLength;
    }

    /**
     * Only the fixed part is written, with an empty data section; the app sends no answers.
     */
    @Override
    public void serialize(DNSBuffer buffer) {
        buffer.writeName(name);
        buffer.writeShort(type.qtype);
        buffer.writeShort(aclass);
        // The 32-bit TTL goes out as two shorts, high half first. writeShort keeps only the low 16
        // bits, so 120 becomes 00 00 then 00 78.
        buffer.writeShort(ttl >> 16);
        buffer.writeShort(ttl);
        buffer.writeShort(0);
    }

    private void parse(DNSBuffer b) {
        name = b.readName();
        type = Type.getType(b.readShort());
        // Masked so the class reads as unsigned: 0x8001 gives 32769 instead of a negative short.
        aclass = b.readShort() & 0xffff;
        ttl = b.readInt();
        rdLength = b.readShort() & 0xffff;
        int dataStart = b.position();
        b.checkRemaining(rdLength);

        switch (type) {
            case A: {
                if (rdLength == 4) {
                    byte[] a = b.readBytes(4);
                    extraData = (a[0] & 0xff) + "." + (a[1] & 0xff) + "." + (a[2] & 0xff) + "." + (a[3] & 0xff);
                }
                break;
            }
            case AAAA: {
                if (rdLength == 16) {
                    byte[] a = b.readBytes(16);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 16; i += 2) {
                        if (i > 0) {
                            sb.append(':');
                        }
                        // Groups are printed without leading zeros and without shortening zero
                        // runs, as in "fe80:0:0:0:0:0:0:1".
                        sb.append(Integer.toHexString(((a[i] & 0xff) << 8) | (a[i + 1] & 0xff)));
                    }
                    extraData = sb.toString();
                }
                break;
            }
            case PTR:
                extraData = b.readName();
                break;
            case SRV: {
                // Priority and weight are read only to step past them; the target name after the
                // port is left to the skip below.
                b.readShort(); // priority
                b.readShort(); // weight
                extraData = b.readShort() & 0xffff;
                break;
            }
            case TXT: {
                txtRecord = new HashMap<>();
                int endPos = dataStart + rdLength;
                while (b.position() < endPos) {
                    int len = b.readByte() & 0xff;
                    String entry = new String(b.readBytes(len), java.nio.charset.StandardCharsets.UTF_8);
                    int eq = entry.indexOf('=');
                    // Splits at the first '=': "path=/x" stores path as "/x" and "flag" stores
                    // flag as "". A later duplicate key wins, and an entry starting with '=' is
                    // kept whole with an empty value.
                    if (eq > 0) {
                        txtRecord.put(entry.substring(0, eq), entry.substring(eq + 1));
                    } else if (!entry.isEmpty()) {
                        txtRecord.put(entry, "");
                    }
                }
                break;
            }
            default:
                break;
        }
        // Whatever the type, the next record starts right after this one's data.
        int consumed = b.position() - dataStart;
        if (consumed < rdLength) {
            b.skip(rdLength - consumed);
        }
    }
}
