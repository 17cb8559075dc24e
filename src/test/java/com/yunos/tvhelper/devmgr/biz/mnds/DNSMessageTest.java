/*
 * Checks DNSMessage both ways: the mDNS query it serializes for MDNSConstants.SERVICE_NAME, and
 * the DnsDevInfo it reads from answers. Packet writes DNS wire format by hand, as two-byte
 * big-endian fields, length-prefixed labels and resource records, and tvAnswer uses it for a
 * four-record answer whose PTR data ends in a name compression pointer. The tests parse that
 * answer from inside a larger buffer, an answer for another service and a packet cut short, to
 * show what getNsdDevInfo returns in each case.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The mDNS query the app sends and the TV answers it reads. */
public class DNSMessageTest {

    /** Writes big-endian DNS fields for a hand-made answer packet. */
    private static class Packet {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Packet s(int v) {
            // High byte, then low byte; write keeps only the low eight bits of its argument, so
            // 13510 becomes 0x34 then 0xC6.
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        Packet name(String name) {
            // Each dot-separated label goes out as a length byte and its UTF-8 bytes, and a zero
            // byte ends the name.
            for (String label : name.split("\\.")) {
                byte[] b = label.getBytes(StandardCharsets.UTF_8);
                out.write(b.length);
                out.write(b, 0, b.length);
            }
            out.write(0);
            return this;
        }

        Packet raw(int... bytes) {
            for (int b : bytes) {
                out.write(b);
            }
            return this;
        }

        Packet rr(String name, int type, byte[] rdata) {
            // Class 1 (IN), then the 32-bit TTL as two shorts, 0 and 120, giving 120 seconds, then
            // the data length.
            name(name).s(type).s(1).s(0).s(120).s(rdata.length);
            out.write(rdata, 0, rdata.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /**
     * TXT data: each entry is a length byte followed by its UTF-8 bytes.
     */
    private static byte[] txt(String... entries) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String e : entries) {
            byte[] s = e.getBytes(StandardCharsets.UTF_8);
            b.write(s.length);
            b.write(s, 0, s.length);
        }
        return b.toByteArray();
    }

    /** A TV's answer: PTR (its name compressed against the first record), SRV, TXT and A. */
    private static byte[] tvAnswer(String ptrInstance) {
        Packet ptrData = new Packet();
        byte[] inst = ptrInstance.getBytes(StandardCharsets.UTF_8);
        // The whole instance name, spaces included, is one label, so the parser must not split it.
        ptrData.raw(inst.length);
        ptrData.out.write(inst, 0, inst.length);
        ptrData.raw(0xc0, 12); // the rest of the name is the record name at offset 12

        // SRV data: priority 0, weight 0, port 13510 and target tv.local, which the A record below
        // resolves.
        Packet srv = new Packet().s(0).s(0).s(13510).name("tv.local");
        // Header: ID 0, flags 0x8400 (response, authoritative), no questions, four answers, no
        // authority or additional records; it is 12 bytes, so the first record's name starts at
        // offset 12, where the PTR pointer aims.
        return new Packet()
                .s(0).s(0x8400).s(0).s(4).s(0).s(0)
                .rr(MDNSConstants.SERVICE_NAME, 12, ptrData.bytes())
                .rr(ptrInstance + "." + MDNSConstants.SERVICE_NAME, 33, srv.bytes())
                .rr(ptrInstance + "." + MDNSConstants.SERVICE_NAME, 16,
                        txt("deviceid=0a:1b:2c:3d:4e:5f", "projectionPort=13520"))
                .rr("tv.local", 1, new byte[]{(byte) 192, (byte) 168, 1, 5})
                .bytes();
    }

    @Test
    public void queryAsksForAnyRecordOfTheService() {
        byte[] q = new DNSMessage(MDNSConstants.SERVICE_NAME).serialize();

        byte[] expectedName = new Packet().name(MDNSConstants.SERVICE_NAME).bytes();
        // The question and answer counts are the low bytes of the header's fourth and fifth...
        // rather, of bytes 4–5 and 6–7; counts this small fit in the low byte.
        assertEquals(1, q[5]); // one question
        assertEquals(0, q[7]); // no answers
        assertArrayEquals(expectedName, Arrays.copyOfRange(q, 12, 12 + expectedName.length));
        // The question's type and class follow its name directly.
        int at = 12 + expectedName.length;
        assertEquals(255, ((q[at] & 0xff) << 8) | (q[at + 1] & 0xff)); // ANY
        assertEquals(1, ((q[at + 2] & 0xff) << 8) | (q[at + 3] & 0xff)); // IN
        // A query carries no answer, so reading one back gives no device.
        assertNull(new DNSMessage(q).getNsdDevInfo());
    }

    @Test
    public void tvAnswerGivesNamePortsMacAndAddress() {
        byte[] p = tvAnswer("Living Room");
        // The answer sits at offset 4 with four spare bytes on each side, so the parser must keep
        // to the given offset and length.
        byte[] framed = new byte[p.length + 8];
        System.arraycopy(p, 0, framed, 4, p.length);

        DnsDevInfo dev = new DNSMessage(framed, 4, p.length, "10.0.0.9").getNsdDevInfo();

        assertNotNull(dev);
        assertEquals("Living Room", dev.getName());
        assertEquals(13510, dev.getPort());
        assertEquals("0a:1b:2c:3d:4e:5f", dev.getMac());
        assertEquals(13520, dev.getProjectionPort());
        // The A record replaces the packet's source address.
        assertEquals("192.168.1.5", dev.getIp());
    }

    @Test
    public void answerForAnotherServiceGivesNoDevice() {
        // A well-formed PTR answer whose record name is not SERVICE_NAME.
        byte[] p = new Packet()
                .s(0).s(0x8400).s(0).s(1).s(0).s(0)
                .rr("_printer._tcp.local", 12, new Packet().name("Printer._printer._tcp.local").bytes())
                .bytes();

        assertNull(new DNSMessage(p, 0, p.length, "10.0.0.9").getNsdDevInfo());
    }

    @Test
    public void truncatedAnswerIsSkippedWithoutNamingADevice() {
        byte[] p = tvAnswer("Tv1");
        // Cutting at 60 bytes ends the packet within its records.
        byte[] cut = Arrays.copyOf(p, 60);

        // The cut records are skipped as invalid, so no name is read and the receiver drops it.
        DnsDevInfo dev = new DNSMessage(cut, 0, cut.length, "10.0.0.9").getNsdDevInfo();
        // Passes whether no device is returned or one without a name.
        assertNull(null == dev ? null : dev.getName());
    }
}
