/* Part of the conferencing SDK's push message stand-ins (stubs/): field encoding shared by the message classes. */
package ali.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Strings are written as a presence flag, then writeUTF text if non-null.
 */
final class MsgIo {
    private MsgIo() {
    }

    static DataOutputStream out(ByteArrayOutputStream bytes) {
        return new DataOutputStream(bytes);
    }

    static DataInputStream in(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static void writeStr(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    static String readStr(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
