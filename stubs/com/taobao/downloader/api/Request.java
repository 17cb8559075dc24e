// Stub: small working replacement for the maker's downloader SDK (not served). One file to fetch through the request queue.
package com.taobao.downloader.api;

import com.taobao.downloader.impl.DefaultEnLoaderListener;

public class Request {
    public enum Network {
        MOBILE, WIFI
    }

    public String url;
    public String name;
    public String cachePath;
    public Network network = Network.MOBILE;
    public DefaultEnLoaderListener listener;

    public static class Build {
        private final Request r = new Request();

        public Build setUrl(String url) {
            r.url = url;
            return this;
        }

        public Build setName(String name) {
            r.name = name;
            return this;
        }

        public Build setCachePath(String path) {
            r.cachePath = path;
            return this;
        }

        public Build setNetwork(Network network) {
            r.network = network;
            return this;
        }

        public Build setListener(DefaultEnLoaderListener listener) {
            r.listener = listener;
            return this;
        }

        public Request build() {
            return r;
        }
    }
}
