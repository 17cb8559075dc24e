/*
 * Base of the question and answer records of a DNS message: each subclass reports its encoded size
 * through length and writes itself into a DNSBuffer through serialize. Type maps the 16-bit record
 * type numbers to names.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

/**
 * A question or answer record of a DNS message.
 */
public abstract class DNSComponent {

    public enum Type {
        A(1),
        NS(2),
        CNAME(5),
        PTR(12),
        TXT(16),
        AAAA(28),
        SRV(33),
        NSEC(47),
        ANY(255),
        UNKNOWN(0);

        public final int qtype;

        Type(int qtype) {
            this.qtype = qtype;
        }

        /**
         * The type of a wire value; one not listed gives UNKNOWN.
         */
        public static Type getType(int qtype) {
            // Only the low 16 bits count, so getType(0x10021) masks to 0x21 = 33 and gives SRV,
            // and any number not listed gives UNKNOWN.
            int v = qtype & 0xffff;
            for (Type t : values()) {
                if (t.qtype == v) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    public abstract int length();

    public abstract void serialize(DNSBuffer buffer);
}
