/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs;

public class AccsClientConfig {
    /** The channel's center hosts; a connection to one of them is the default channel (the stand-in channel is in-process). */
    public static final String[] DEFAULT_CENTER_HOSTS = {"localhost"};
    private String mAppKey;
    private String mTag;
    private int mConfigEnv;

    public String getAppKey() {
        return mAppKey;
    }

    public String getTag() {
        return mTag;
    }

    public int getConfigEnv() {
        return mConfigEnv;
    }

    public static class Builder {
        private final AccsClientConfig mConfig = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            mConfig.mAppKey = appKey;
            return this;
        }

        public Builder setTag(String tag) {
            mConfig.mTag = tag;
            return this;
        }

        public Builder setConfigEnv(int env) {
            mConfig.mConfigEnv = env;
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (null == mConfig.mTag || mConfig.mTag.isEmpty()) {
                throw new AccsException("no tag");
            }
            return mConfig;
        }
    }
}
