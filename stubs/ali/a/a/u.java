/*
 * Stand-in for the conferencing SDK's call setup messages (stubs/, obfuscated names kept):
 * f is the setup-call request (call id, caller, callee, relay and conference server addresses,
 * call token, caller's camera state), g the callee's response (call id, code, camera state).
 */
package ali.a.a;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each message writes its fields in a fixed order through MsgIo, and f's parseFrom reads them back
 * in that same order. An address writes its host, port and kind ordinal. A null address is written
 * as a null host, port 0 and IPV4, and an unknown kind number reads back as IPV4. A null response
 * code is written as 0. The request builder copies its fields into a fresh message on build, so
 * setters called afterwards leave built messages unchanged.
 */
public final class u {
    private u() {
    }

    /** A server address and its kind. */
    public static final class c {
        public enum d { IPV4, IPV6, DOMAIN }

        private final String host;
        private final int port;
        private final d type;

        public c(String host, int port, d type) {
            this.host = host;
            this.port = port;
            this.type = type;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public d getType() {
            return type;
        }

        void write(DataOutputStream out) throws IOException {
            MsgIo.writeStr(out, host);
            out.writeInt(port);
            out.writeInt(type == null ? 0 : type.ordinal());
        }

        static c read(DataInputStream in) throws IOException {
            String host = MsgIo.readStr(in);
            int port = in.readInt();
            int type = in.readInt();
            d[] types = d.values();
            return new c(host, port, type >= 0 && type < types.length ? types[type] : d.IPV4);
        }
    }

    /** The setup-call request a callee receives (a caller builds it). */
    public static final class f implements a.a.a.q {
        private String callId;
        private String callerId;
        private String calleeId;
        private c rsAddr;
        private c csAddr;
        private String callToken;
        private int cameraStatus;

        public String getCallId() { return callId; }
        public String getCallerId() { return callerId; }
        public String getCalleeId() { return calleeId; }
        public c getRsAddr() { return rsAddr; }
        public c getCsAddr() { return csAddr; }
        public String getCallToken() { return callToken; }
        public int getCameraStatus() { return cameraStatus; }

        public static f parseFrom(byte[] data) throws IOException {
            DataInputStream in = MsgIo.in(data);
            f m = new f();
            m.callId = MsgIo.readStr(in);
            m.callerId = MsgIo.readStr(in);
            m.calleeId = MsgIo.readStr(in);
            m.rsAddr = c.read(in);
            m.csAddr = c.read(in);
            m.callToken = MsgIo.readStr(in);
            m.cameraStatus = in.readInt();
            return m;
        }

        @Override
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = MsgIo.out(bytes);
                MsgIo.writeStr(out, callId);
                MsgIo.writeStr(out, callerId);
                MsgIo.writeStr(out, calleeId);
                (rsAddr == null ? new c(null, 0, c.d.IPV4) : rsAddr).write(out);
                (csAddr == null ? new c(null, 0, c.d.IPV4) : csAddr).write(out);
                MsgIo.writeStr(out, callToken);
                out.writeInt(cameraStatus);
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static e newBuilder() {
            return new e();
        }

        /** Builder of a setup-call request. */
        public static final class e {
            private final f m = new f();

            public e setCallId(String v) { m.callId = v; return this; }
            public e setCallerId(String v) { m.callerId = v; return this; }
            public e setCalleeId(String v) { m.calleeId = v; return this; }
            public e setRsAddr(c v) { m.rsAddr = v; return this; }
            public e setCsAddr(c v) { m.csAddr = v; return this; }
            public e setCallToken(String v) { m.callToken = v; return this; }
            public e setCameraStatus(int v) { m.cameraStatus = v; return this; }

            public f build() {
                f copy = new f();
                copy.callId = m.callId;
                copy.callerId = m.callerId;
                copy.calleeId = m.calleeId;
                copy.rsAddr = m.rsAddr;
                copy.csAddr = m.csAddr;
                copy.callToken = m.callToken;
                copy.cameraStatus = m.cameraStatus;
                return copy;
            }
        }
    }

    /** The callee's response to a setup-call request. */
    public static final class g implements a.a.a.q {
        private final String callId;
        private final y.a_2 code;
        private final int cameraStatus;

        private g(String callId, y.a_2 code, int cameraStatus) {
            this.callId = callId;
            this.code = code;
            this.cameraStatus = cameraStatus;
        }

        public String getCallId() { return callId; }
        public y.a_2 getCode() { return code; }
        public int getCameraStatus() { return cameraStatus; }

        @Override
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = MsgIo.out(bytes);
                MsgIo.writeStr(out, callId);
                out.writeInt(code == null ? 0 : code.getNumber());
                out.writeInt(cameraStatus);
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static b newBuilder() {
            return new b();
        }

        @Override
        public String toString() {
            return "setupCallResponse{callId=" + callId + ", code=" + code + ", camera=" + cameraStatus + "}";
        }

        /** Builder of a response. */
        public static final class b {
            private String callId;
            private y.a_2 code = y.a_2.OK;
            private int cameraStatus;

            public b setCallId(String v) {
                callId = v;
                return this;
            }

            public b setCode(y.a_2 v) {
                code = v;
                return this;
            }

            public b setCameraStatus(int v) {
                cameraStatus = v;
                return this;
            }

            public g build() {
                return new g(callId, code, cameraStatus);
            }
        }
    }
}
