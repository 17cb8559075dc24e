/* Stand-in for the network SDK's remote settings source (stubs/). */
package anetwork.channel.config;

public interface IRemoteConfig {
    void register();

    void unRegister();

    String getConfig(String... args);

    void onConfigUpdate(String namespace);
}
