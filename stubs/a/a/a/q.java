/* Stand-in for the conferencing SDK's message base type (stubs/, obfuscated name kept): a message that serializes itself. */
package a.a.a;

public interface q {
    byte[] toByteArray();
}
