// Stub: stand-in for the maker's Orange remote-config SDK (not served): the settings init takes.
package com.taobao.orange;

public class OConfig {
    public final String appKey;
    public final String appVersion;
    public final int env;
    public final int indexUpdateMode;
    public final int serverType;

    private OConfig(Builder b) {
        appKey = b.mAppKey;
        appVersion = b.mAppVersion;
        env = b.mEnv;
        indexUpdateMode = b.mIndexUpdateMode;
        serverType = b.mServerType;
    }

    public static class Builder {
        private String mAppKey;
        private String mAppVersion;
        private int mEnv;
        private int mIndexUpdateMode;
        private int mServerType;

        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setEnv(int env) {
            mEnv = env;
            return this;
        }

        public Builder setIndexUpdateMode(int mode) {
            mIndexUpdateMode = mode;
            return this;
        }

        private String[] mProbeHosts;

        private String mDcHost;
        private String mAckHost;

        /** Host the configs are fetched from. */
        public Builder setDcHost(String host) {
            mDcHost = host;
            return this;
        }

        /** Host the fetches are acknowledged to. */
        public Builder setAckHost(String host) {
            mAckHost = host;
            return this;
        }

        /** Hosts the config client probes first. */
        public Builder setProbeHosts(String[] hosts) {
            mProbeHosts = hosts;
            return this;
        }

        public Builder setServerType(int serverType) {
            mServerType = serverType;
            return this;
        }

        public OConfig build() {
            return new OConfig(this);
        }
    }
}
