// Stub: stand-in for the maker's Orange remote-config SDK (not served): its environments and
// index update modes.
package com.taobao.orange;

public class OConstant {
    public enum ENV {
        ONLINE(0),
        PREPARE(1),
        TEST(2);

        private final int mEnvMode;

        ENV(int envMode) {
            mEnvMode = envMode;
        }

        public int getEnvMode() {
            return mEnvMode;
        }
    }

    public enum SERVER {
        TAOBAO,
        YOUKU
    }

    public enum UPDMODE {
        O_XMD,
        O_ALL,
        O_EVENT
    }
}
