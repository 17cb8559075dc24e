// Stub: small working replacement for the maker's downloader SDK (not served). Settings of the request queue.
package com.taobao.downloader.api;

public class QueueConfig {
    public boolean allowStop;
    public boolean autoResumeLimitReq;
    public Request.Network network = Request.Network.MOBILE;

    public static class Build {
        private final QueueConfig c = new QueueConfig();

        public Build setAllowStop(boolean allowStop) {
            c.allowStop = allowStop;
            return this;
        }

        public Build setAutoResumeLimitReq(boolean resume) {
            c.autoResumeLimitReq = resume;
            return this;
        }

        public Build setNetwork(Request.Network network) {
            c.network = network;
            return this;
        }

        public QueueConfig build() {
            return c;
        }
    }
}
