/*
 * Stand-in for the mtop SDK's entry point (stubs/). Every request goes over HTTP to the server
 * named by the system property "mtop.server.url" (default http://127.0.0.1:18090, the local
 * stand-in server in stubs/mtopserver).
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.xstate.XState;

public class Mtop {
    public static final String SERVER_URL_PROP = "mtop.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18090";
    public static final String DEFAULT_INST_ID = "INNER";

    private static final Map<String, Mtop> sInsts = new HashMap<>();

    private final MtopConfig mConfig;

    private Mtop(String instanceId, Context ctx) {
        mConfig = new MtopConfig(instanceId);
        mConfig.context = ctx;
    }

    public static Mtop instance(Context ctx) {
        return instance(DEFAULT_INST_ID, ctx);
    }

    public static synchronized Mtop instance(String instanceId, Context ctx) {
        String id = (instanceId == null || instanceId.isEmpty()) ? DEFAULT_INST_ID : instanceId;
        Mtop inst = sInsts.get(id);
        if (inst == null) {
            inst = new Mtop(id, ctx);
            sInsts.put(id, inst);
            if (XState.getContext() == null) {
                XState.init(ctx);
            }
        } else if (inst.mConfig.context == null) {
            inst.mConfig.context = ctx;
        }
        return inst;
    }

    /** The server's base address, read at each request so tests can point it elsewhere. */
    public static String serverUrl() {
        String url = System.getProperty(SERVER_URL_PROP);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public MtopConfig getMtopConfig() {
        return mConfig;
    }

    /** The device id the requests carry (XState's deviceId). */
    public String getUtdid() {
        return XState.getDeviceId();
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }

    /** The session that requests needing one carry from now on. */
    public void registerSessionInfo(String sid, String userId) {
        XState.setValue(XState.KEY_SID, sid);
        XState.setValue(XState.KEY_UID, userId);
    }

    public void logout() {
        XState.removeKey(XState.KEY_SID);
        XState.removeKey(XState.KEY_UID);
        XState.removeKey(XState.KEY_ECODE);
    }
}
