/* Stand-in for the conferencing SDK's drop-call message (stubs/, obfuscated names kept): call id, reason, sender. */
package ali.a.a;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The reason is written as its ordinal. parseFrom maps an out-of-range number to NORMAL. A null
 * reason is written as 0, which also reads back as NORMAL.
 */
public final class w {
    private w() {
    }

    public static final class b_2 implements a.a.a.q {
        private final String callId;
        private final ali.a.a.a_2.p reason;
        private final String selfId;

        private b_2(String callId, ali.a.a.a_2.p reason, String selfId) {
            this.callId = callId;
            this.reason = reason;
            this.selfId = selfId;
        }

        public String getCallId() {
            return callId;
        }

        public ali.a.a.a_2.p getReason() {
            return reason;
        }

        public String getSelfId() {
            return selfId;
        }

        public static b_2 parseFrom(byte[] data) throws IOException {
            DataInputStream in = MsgIo.in(data);
            String callId = MsgIo.readStr(in);
            int reason = in.readInt();
            String selfId = MsgIo.readStr(in);
            ali.a.a.a_2.p[] reasons = ali.a.a.a_2.p.values();
            return new b_2(callId, reason >= 0 && reason < reasons.length ? reasons[reason] : ali.a.a.a_2.p.NORMAL, selfId);
        }

        @Override
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = MsgIo.out(bytes);
                MsgIo.writeStr(out, callId);
                out.writeInt(reason == null ? 0 : reason.getNumber());
                MsgIo.writeStr(out, selfId);
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static a_2 newBuilder() {
            return new a_2();
        }

        @Override
        public String toString() {
            return "dropCall{callId=" + callId + ", reason=" + reason + ", selfId=" + selfId + "}";
        }

        /** Builder of a drop-call message. */
        public static final class a_2 {
            private String callId;
            private ali.a.a.a_2.p reason = ali.a.a.a_2.p.NORMAL;
            private String selfId;

            public a_2 setCallId(String v) {
                callId = v;
                return this;
            }

            public a_2 setReason(ali.a.a.a_2.p v) {
                reason = v;
                return this;
            }

            public a_2 setSelfId(String v) {
                selfId = v;
                return this;
            }

            public b_2 build() {
                return new b_2(callId, reason, selfId);
            }
        }
    }
}
