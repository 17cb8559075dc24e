/*
 * Stand-in for the conferencing SDK's push message header and enums (stubs/, obfuscated names
 * kept): q is the fixed 10-byte header (version short, type int, size int, big-endian), r the
 * message types, p the reasons a call is dropped.
 */
package ali.a.a;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class a_2 {
    private a_2() {
    }

    /** Why a call is dropped. */
    public enum p {
        NORMAL, BUSY, TIMEOUT, ERROR;

        public int getNumber() {
            return ordinal();
        }
    }

    /** Message types (the number the header carries). */
    public enum r {
        DROP_CALL_REQUEST(258),
        SETUP_CALL_REQUEST(1296),
        NOTIFY_SETUP_CALL_RESPONSE(1297);

        private final int number;

        r(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    /** The header before every message body. */
    public static final class q implements a.a.a.q {
        public static final int SIZE = 10;
        private static final short VERSION = 1;

        private final int msgType;
        private final int msgSize;

        private q(int msgType, int msgSize) {
            this.msgType = msgType;
            this.msgSize = msgSize;
        }

        public int getMsgType() {
            return msgType;
        }

        public int getMsgSize() {
            return msgSize;
        }

        public static q parseFrom(byte[] data) throws IOException {
            if (data == null || data.length < SIZE) {
                throw new IOException("header needs " + SIZE + " bytes");
            }
            DataInputStream in = MsgIo.in(data);
            in.readShort();
            return new q(in.readInt(), in.readInt());
        }

        @Override
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(SIZE);
                DataOutputStream out = MsgIo.out(bytes);
                out.writeShort(VERSION);
                out.writeInt(msgType);
                out.writeInt(msgSize);
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static a_3 newBuilder() {
            return new a_3();
        }

        @Override
        public String toString() {
            return "header{type=" + msgType + ", size=" + msgSize + "}";
        }

        /** Builder of a header. */
        public static final class a_3 {
            private int msgType;
            private int msgSize;

            public a_3 setMsgType(int v) {
                msgType = v;
                return this;
            }

            public a_3 setMsgSize(int v) {
                msgSize = v;
                return this;
            }

            public q build() {
                return new q(msgType, msgSize);
            }
        }
    }
}
