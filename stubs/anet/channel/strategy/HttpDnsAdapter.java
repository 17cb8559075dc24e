// Stub: HTTP-DNS lookups of the maker's networking SDK (not served); with no HTTP-DNS server here
// a host has no HTTP-DNS origins.
package anet.channel.strategy;

import java.util.ArrayList;

public class HttpDnsAdapter {
    public static class HttpDnsOrigin {
        private final String originIP;

        public HttpDnsOrigin(String originIP) {
            this.originIP = originIP;
        }

        public String getOriginIP() {
            return originIP;
        }
    }

    public static ArrayList<HttpDnsOrigin> getOriginsByHttpDns(String host) {
        return new ArrayList<HttpDnsOrigin>();
    }
}
