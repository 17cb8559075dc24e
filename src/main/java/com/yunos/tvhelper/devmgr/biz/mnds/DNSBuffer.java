/*
 * Wraps a window of a byte array with a single cursor used for both reading and writing. Every
 * access first calls checkRemaining, so running past the window throws IllegalArgumentException
 * instead of touching bytes outside it. Compression pointers are offsets from the window's start,
 * so a parsing buffer must begin at the start of the DNS message.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the big-endian fields and dot-separated names of a DNS message. Reading
 * follows name compression pointers (RFC 1035 4.1.4); writing never compresses.
 */
public class DNSBuffer {
    public final byte[] bytes;
    private final int start;
    private final int end;
    private int offset;

    public DNSBuffer(int size) {
        bytes = new byte[size];
        start = 0;
        end = size;
        offset = 0;
    }

    /**
     * Wraps the caller's array without copying; the cursor starts at position and may not pass
     * position + length.
     */
    public DNSBuffer(byte[] data, int position, int length) {
        bytes = data;
        start = position;
        end = position + length;
        offset = position;
    }

    /**
     * Bytes of a name's labels on the wire, a length byte each; the closing zero byte is not
     * counted.
     */
    public static int nameByteLength(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        int len = 0;
        // Empty labels, such as those from a trailing dot, are skipped; "_http._tcp.local" counts
        // 6 + 5 + 6 = 17 bytes.
        for (String label : name.split("\\.")) {
            if (!label.isEmpty()) {
                len += 1 + label.getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return len;
    }

    public void checkRemaining(int len) {
        if (offset + len > end) {
            throw new IllegalArgumentException("need " + len + " bytes, have " + (end - offset));
        }
    }

    public int position() {
        return offset;
    }

    public void skip(int len) {
        checkRemaining(len);
        offset += len;
    }

    public void writeShort(int v) {
        checkRemaining(2);
        bytes[offset++] = (byte) (v >> 8);
        bytes[offset++] = (byte) v;
    }

    public void writeName(String name) {
        // Checks room for the whole name plus its closing zero before writing any byte, so a
        // failed write leaves the buffer unchanged.
        checkRemaining(nameByteLength(name) + 1);
        if (name != null) {
            for (String label : name.split("\\.")) {
                if (label.isEmpty()) {
                    continue;
                }
                byte[] b = label.getBytes(StandardCharsets.UTF_8);
                bytes[offset++] = (byte) b.length;
                System.arraycopy(b, 0, bytes, offset, b.length);
                offset += b.length;
            }
        }
        bytes[offset++] = 0;
    }

    public byte readByte() {
        checkRemaining(1);
        return bytes[offset++];
    }

    public short readShort() {
        checkRemaining(2);
        // Returned as signed; callers mask with 0xffff to get an unsigned value.
        short v = (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
        offset += 2;
        return v;
    }

    public int readInt() {
        checkRemaining(4);
        int v = ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
        offset += 4;
        return v;
    }

    public byte[] readBytes(int len) {
        checkRemaining(len);
        byte[] out = new byte[len];
        System.arraycopy(bytes, offset, out, 0, len);
        offset += len;
        return out;
    }

    /**
     * Reads a name at the current offset and moves past it (past the pointer when compressed).
     */
    public String readName() {
        StringBuilder sb = new StringBuilder();
        int pos = offset;
        int after = -1;
        int jumps = 0;
        while (true) {
            if (pos >= end) {
                throw new IllegalArgumentException("name runs past the message");
            }
            int len = bytes[pos] & 0xff;
            if (len == 0) {
                pos++;
                break;
            }
            // When the top two bits are set the byte starts a pointer: its low 6 bits and the next
            // byte form a 14-bit offset, so C0 0C jumps to start + 12.
            if ((len & 0xc0) == 0xc0) {
                // More than 32 jumps is taken as a pointer loop and rejected.
                if (pos + 1 >= end || ++jumps > 32) {
                    throw new IllegalArgumentException("bad name pointer");
                }
                int target = start + (((len & 0x3f) << 8) | (bytes[pos + 1] & 0xff));
                // Only the first pointer sets the resume point, because for the caller the name
                // ends two bytes after it, however far the later jumps go.
                if (after < 0) {
                    after = pos + 2;
                }
                pos = target;
                continue;
            }
            if (pos + 1 + len > end) {
                throw new IllegalArgumentException("label runs past the message");
            }
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(new String(bytes, pos + 1, len, StandardCharsets.UTF_8));
            pos += 1 + len;
        }
        // Without a pointer, the cursor lands just past the closing zero byte.
        offset = after >= 0 ? after : pos;
        return sb.toString();
    }
}
