// Stub: stand-in for the maker's conferencing engine (MMPC, not in the tree): who this client is
// and how it signs in to the relay service.
package ali.mmpc.session;

import ali.mmpc.interfaces.ConferenceClientType;

public class AppInfo {
    public final String selfId;
    public final String token1;
    public final String token2;
    public final String uuid;
    public final String osVersion;
    public final String rtmpAppType;
    public final int authAppType;
    public final ConferenceClientType clientType;
    public final boolean serverInTestEnv;
    public final String appVersion;
    public final String rtmpAddress;
    public final boolean avEngineLibDelayLoad;
    public final ali.mmpc.session.p2p.PsCallback psCallback;

    private AppInfo(AppInfoBulider b) {
        selfId = b.selfId;
        token1 = b.token1;
        token2 = b.token2;
        uuid = b.uuid;
        osVersion = b.osVersion;
        rtmpAppType = b.rtmpAppType;
        authAppType = b.authAppType;
        clientType = b.clientType;
        serverInTestEnv = b.serverInTestEnv;
        appVersion = b.appVersion;
        rtmpAddress = b.rtmpAddress;
        avEngineLibDelayLoad = b.avEngineLibDelayLoad;
        psCallback = b.psCallback;
    }

    public static class AppInfoBulider {
        private String selfId;
        private String token1;
        private String token2;
        private String uuid;
        private String osVersion;
        private String rtmpAppType;
        private int authAppType;
        private ConferenceClientType clientType = ConferenceClientType.UnKnown;
        private boolean serverInTestEnv;
        private String appVersion;
        private String rtmpAddress;
        private boolean avEngineLibDelayLoad;
        private ali.mmpc.session.p2p.PsCallback psCallback;

        public AppInfoBulider setPsCallback(ali.mmpc.session.p2p.PsCallback v) {
            psCallback = v;
            return this;
        }

        public AppInfoBulider setAppVersion(String v) {
            appVersion = v;
            return this;
        }

        public AppInfoBulider setRtmpAddress(String v) {
            rtmpAddress = v;
            return this;
        }

        public AppInfoBulider setAvEngineLibDelayLoad(boolean v) {
            avEngineLibDelayLoad = v;
            return this;
        }

        public AppInfoBulider setSelfId(String v) {
            selfId = v;
            return this;
        }

        public AppInfoBulider setToken1(String v) {
            token1 = v;
            return this;
        }

        public AppInfoBulider setToken2(String v) {
            token2 = v;
            return this;
        }

        public AppInfoBulider setUuid(String v) {
            uuid = v;
            return this;
        }

        public AppInfoBulider setOsVersion(String v) {
            osVersion = v;
            return this;
        }

        public AppInfoBulider setRtmpAppType(String v) {
            rtmpAppType = v;
            return this;
        }

        public AppInfoBulider setAuthAppType(int v) {
            authAppType = v;
            return this;
        }

        public AppInfoBulider setConferenceClientType(ConferenceClientType v) {
            clientType = v;
            return this;
        }

        public AppInfoBulider setServerInTestEnv(boolean v) {
            serverInTestEnv = v;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
