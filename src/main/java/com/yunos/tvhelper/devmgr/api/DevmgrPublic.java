/*
 * Shared device-manager types: a plain per-device record holding identity, network addresses,
 * model, byte-valued parameters and ports, plus a callback for changes.
 */
package com.yunos.tvhelper.devmgr.api;

import java.util.Map;

public class DevmgrPublic {

    public static class DevInfo {
        public String uuid;
        public String name;
        public String ip;
        public String mac;
        public String deviceModel;
        public Map<String, byte[]> ddhParams;
        public int loginMagicNumber;
        public int projectionPort;
        public boolean handworkUuid;
    }

    public static interface IDevMgrListener {
        void onDevChange();
    }
}
