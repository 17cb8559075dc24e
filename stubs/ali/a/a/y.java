/* Stand-in for the conferencing SDK's response codes (stubs/, obfuscated names kept). */
package ali.a.a;

public final class y {
    private y() {
    }

    public enum a_2 {
        OK, USER_ONLINE, USER_OFFLINE, BUSY, ERROR;

        public int getNumber() {
            return ordinal();
        }
    }
}
