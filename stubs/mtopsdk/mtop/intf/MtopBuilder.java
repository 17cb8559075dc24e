/*
 * Stand-in for the mtop SDK's request builder (stubs/). Sends the request over HTTP to
 * Mtop.serverUrl() + "/gw/<api>/<version>/" with the form fields data, ttid, appKey, deviceId, t
 * and, when the request needs a session, sid and uid (the session's user). asyncRequest runs on a
 * worker thread and hands the response to each MtopFinishListener on that thread.
 */
package mtopsdk.mtop.intf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.SDKUtils;
import mtopsdk.xstate.XState;

public class MtopBuilder {
    private static final String TAG = "mtopsdk.MtopBuilder";
    private static final int TIMEOUT_MS = 10000;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mtop-worker");
        t.setDaemon(true);
        return t;
    });

    private final Mtop mMtop;
    private final MtopRequest mRequest;
    private final String mTtid;
    private MethodEnum mMethod = MethodEnum.POST;
    private Object mReqContext;
    private final List<MtopListener> mListeners = new ArrayList<>();
    private String[] mCustomDomains;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        mMtop = mtop;
        mRequest = request;
        mTtid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        if (method != null) {
            mMethod = method;
        }
        return this;
    }

    /**
     * The hosts the API lives on in each environment; sent as the header X-Mtop-Domain for the
     * current one, the address itself always comes from Mtop.serverUrl().
     */
    public MtopBuilder setCustomDomain(String online, String pre, String daily) {
        mCustomDomains = new String[]{online, pre, daily};
        return this;
    }

    public MtopBuilder reqContext(Object reqContext) {
        mReqContext = reqContext;
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
        return this;
    }

    public void asyncRequest() {
        sExecutor.execute(() -> {
            MtopResponse resp = syncRequest();
            MtopFinishEvent event = new MtopFinishEvent(resp);
            for (MtopListener listener : mListeners) {
                if (listener instanceof MtopCallback.MtopFinishListener) {
                    ((MtopCallback.MtopFinishListener) listener).onFinished(event, mReqContext);
                }
            }
        });
    }

    public MtopResponse syncRequest() {
        if (mRequest == null || !mRequest.isLegalRequest()) {
            return new MtopResponse(mRequest == null ? null : mRequest.getApiName(),
                    mRequest == null ? null : mRequest.getVersion(),
                    MtopResponse.RET_CLIENT_ILLEGAL_REQUEST, "no api name or version");
        }

        String api = mRequest.getApiName();
        String ver = mRequest.getVersion();
        MtopResponse resp = new MtopResponse(api, ver, null, null);
        HttpURLConnection conn = null;
        try {
            // No signature goes into this form. The mtop SDK, by contrast, signs each request's
            // parameters before sending it.
            String form = formBody();
            String urlStr = Mtop.serverUrl() + "/gw/" + enc(api) + "/" + enc(ver) + "/";
            if (MethodEnum.GET == mMethod) {
                urlStr += "?" + form;
            }
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(mMethod.getMethod());
            if (mCustomDomains != null) {
                int idx = mMtop.getMtopConfig().envMode.getEnvMode();
                if (idx < mCustomDomains.length && mCustomDomains[idx] != null) {
                    conn.setRequestProperty("X-Mtop-Domain", mCustomDomains[idx]);
                }
            }
            if (MethodEnum.POST == mMethod) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = conn.getResponseCode();
            resp.setResponseCode(code);
            InputStream is = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
            resp.setBytedata(is == null ? new byte[0] : readAll(is));
            resp.parseJsonByte();
        } catch (IOException e) {
            TBSdkLog.w(TAG, "request " + api + " failed: " + e);
            resp.setRetCode(MtopResponse.RET_CLIENT_NETWORK_ERROR);
            resp.setRetMsg(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }

    private String formBody() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("data", mRequest.getData() == null ? "{}" : mRequest.getData());
        params.put("ttid", StringUtils.isNotBlank(mTtid) ? mTtid : XState.getTtid());
        params.put("appKey", XState.getAppkey());
        params.put("deviceId", XState.getDeviceId());
        params.put("t", String.valueOf(SDKUtils.getCorrectionTime()));
        if ((mRequest.isNeedSession() || mRequest.isNeedEcode()) && StringUtils.isNotBlank(XState.getSid())) {
            params.put("sid", XState.getSid());
            params.put("uid", XState.getValue(XState.KEY_UID));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    private static String enc(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }
}
