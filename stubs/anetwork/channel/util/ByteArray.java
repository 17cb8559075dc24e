/*
 * Stand-in for the network SDK's pooled byte buffer (stubs/): ordered by capacity so
 * ByteArrayPool can find the smallest one that fits.
 */
package anetwork.channel.util;

public class ByteArray implements Comparable<ByteArray> {
    /** the buffer, null for a search key */
    public final byte[] bytes;
    /** the capacity */
    public int length;
    /** how many bytes are in use */
    public int dataLength;

    public ByteArray(byte[] bytes) {
        this.bytes = bytes;
        this.length = (bytes == null) ? 0 : bytes.length;
        this.dataLength = this.length;
    }

    public ByteArray(int len) {
        this(new byte[len]);
    }

    @Override
    public int compareTo(ByteArray other) {
        if (length != other.length) {
            return length < other.length ? -1 : 1;
        }
        if (this == other) {
            return 0;
        }
        // keep equal-sized buffers apart in the pool's set; the key without bytes sorts first
        if (bytes == null) {
            return -1;
        }
        if (other.bytes == null) {
            return 1;
        }
        return Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
    }
}
