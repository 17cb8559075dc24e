/* Stand-in for the conferencing SDK's client factory (stubs/): hands out the stand-in client. */
package ali.mmpc.interfaces;

public class ClientFactory {
    public static ConferenceClient createClient(AppType appType) {
        return new StandinConferenceClient(appType);
    }
}
