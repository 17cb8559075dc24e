/*
 * Stand-in for the app's update server and its config center (stubs/): a small local HTTP server
 * that answers from its own data file, update_data.json beside this class.
 *
 * - GET /appCheckUpdate.htm?curVer=&appId=&os= (the update check of the settings row and of the old
 *   program's updater): the newest release the data holds for that app and os. When it is newer
 *   than curVer the answer offers it: "needUpdate" ("mustUpdate" when curVer is below the release's
 *   "minVer"), its version, intro, download address, the SHA-1 of the package served there and the
 *   signature the app checks (the MD5 of address + version + SHA-1, encrypted with the private key
 *   updater_key.pk8 beside this class; the app holds its public half in the security guard's
 *   assets/secguard_static.properties, "extra.UPDATER_PUBLIC_KEY"). Otherwise "latest" with an
 *   empty version. An unknown app: 404.
 * - GET /apk/<appId>/<ver>.apk: that release's package (a placeholder made from the release's
 *   entry, not an installable program).
 * - GET /configCenter/<stage>/<channel>/<app> (the privacy-terms config the program fetches at each
 *   start; channel "official" or "gray" by the app's environment): that config from the data, its
 *   links made addresses of this server; /terms/<name>.html: the terms page a link names.
 *
 * Start: UpdateStubServer.start(port) from a test (port 0 picks a free one), or main() with the
 * port as argument (default 18092). The system property "update.server.data" names another data
 * file. The app finds the server through the system properties "tvhelper.update.url" (checkUrl())
 * and "tvhelper.configcenter.url" (configUrl()).
 */
package updateserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import mtopserver.MtopStubServer;

public class UpdateStubServer {
    public static final String DATA_PROP = "update.server.data";
    public static final int DEFAULT_PORT = 18092;

    private final HttpServer mServer;
    private final JSONObject mData;
    private final PrivateKey mKey;

    private UpdateStubServer(HttpServer server, JSONObject data, PrivateKey key) {
        mServer = server;
        mData = data;
        mKey = key;
    }

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static UpdateStubServer start(int port) throws IOException {
        PrivateKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    MtopStubServer.readBeside(UpdateStubServer.class, "updater_key.pk8", null)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        JSONObject data = JSON.parseObject(new String(MtopStubServer.readBeside(UpdateStubServer.class,
                "update_data.json", System.getProperty(DATA_PROP)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final UpdateStubServer inst = new UpdateStubServer(server, data, key);
        server.createContext("/appCheckUpdate.htm", exchange -> inst.handle(exchange));
        server.createContext("/apk/", exchange -> inst.handle(exchange));
        server.createContext("/configCenter/", exchange -> inst.handle(exchange));
        server.createContext("/terms/", exchange -> inst.handle(exchange));
        server.setExecutor(MtopStubServer.daemonThreads("update-stub-server"));
        server.start();
        return inst;
    }

    public static void main(String[] args) throws IOException {
        UpdateStubServer inst = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("update stub server, run the app with -Dtvhelper.update.url=" + inst.checkUrl()
                + " -Dtvhelper.configcenter.url=" + inst.configUrl());
    }

    /** The address to give the app in the system property "tvhelper.update.url". */
    public String checkUrl() {
        return base() + "/appCheckUpdate.htm";
    }

    /** The address to give the app in the system property "tvhelper.configcenter.url". */
    public String configUrl() {
        return base() + "/configCenter";
    }

    public void stop() {
        mServer.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = MtopStubServer.parseForm(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            Object answer;
            if (path.equals("/appCheckUpdate.htm")) {
                answer = check(query.get("appId"), query.get("os"), Integer.parseInt(String.valueOf(query.get("curVer"))));
            } else if (path.startsWith("/apk/")) {
                answer = apk(path.substring("/apk/".length()));
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/configCenter/")) {
                answer = config(path.substring("/configCenter/".length()));
            } else {
                answer = terms(path.substring("/terms/".length()));
                type = "text/html;charset=UTF-8";
            }
            if (null == answer) {
                status = 404;
                body = ("{\"error\":\"not found: " + path + "\"}").getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            } else {
                body = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NumberFormatException e) {
            status = 400;
            body = ("{\"error\":\"bad curVer\"}").getBytes(StandardCharsets.UTF_8);
        }
        MtopStubServer.send(exchange, status, type, body);
    }

    /** The update answer for a client of that app and os at version curVer; null for an unknown app. */
    private JSONObject check(String appId, String os, int curVer) {
        JSONObject app = null != appId ? mData.getJSONObject("apps").getJSONObject(appId) : null;
        if (null == app) {
            return null;
        }
        JSONObject newest = null;
        for (Object o : app.getJSONArray("releases")) {
            JSONObject rel = (JSONObject) o;
            if (rel.getString("os").equals(os) && (null == newest || rel.getIntValue("ver") > newest.getIntValue("ver"))) {
                newest = rel;
            }
        }
        JSONObject ret = new JSONObject(true);
        if (null == newest || newest.getIntValue("ver") <= curVer) {
            ret.put("curVerStatus", "latest");
            ret.put("ver", "");
            return ret;
        }
        int ver = newest.getIntValue("ver");
        String url = base() + "/apk/" + appId + "/" + ver + ".apk";
        String sha1 = hex(digest("SHA-1", apkBytes(appId, newest)));
        ret.put("curVerStatus", curVer < newest.getIntValue("minVer") ? "mustUpdate" : "needUpdate");
        ret.put("ver", String.valueOf(ver));
        ret.put("verName", newest.getString("verName"));
        ret.put("intro", newest.getString("intro"));
        ret.put("url", url);
        ret.put("sha1", sha1);
        ret.put("sign", sign(hex(digest("MD5", (url + ver + sha1).getBytes(StandardCharsets.UTF_8)))));
        return ret;
    }

    /** "<appId>/<ver>.apk": that release's package, or null. */
    private byte[] apk(String name) {
        String[] parts = name.split("/");
        JSONObject app = parts.length == 2 ? mData.getJSONObject("apps").getJSONObject(parts[0]) : null;
        if (null == app) {
            return null;
        }
        for (Object o : app.getJSONArray("releases")) {
            JSONObject rel = (JSONObject) o;
            if ((rel.getIntValue("ver") + ".apk").equals(parts[1])) {
                return apkBytes(parts[0], rel);
            }
        }
        return null;
    }

    private static byte[] apkBytes(String appId, JSONObject rel) {
        return ("package " + appId + " " + rel.getString("verName") + " (" + rel.getIntValue("ver") + ") for os "
                + rel.getString("os") + "\n" + rel.getString("intro") + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** "<stage>/<channel>/<app>": that config with its links made addresses of this server, or null. */
    private JSONObject config(String name) {
        JSONObject cfg = mData.getJSONObject("configs").getJSONObject(name);
        if (null == cfg) {
            return null;
        }
        JSONObject ret = new JSONObject(true);
        ret.putAll(cfg);
        for (String link : new String[] {"link1", "link2"}) {
            if (null != cfg.getString(link) && cfg.getString(link).startsWith("/")) {
                ret.put(link, base() + cfg.getString(link));
            }
        }
        return ret;
    }

    /** "<name>.html": that terms page, or null. */
    private String terms(String name) {
        JSONObject doc = name.endsWith(".html")
                ? mData.getJSONObject("terms").getJSONObject(name.substring(0, name.length() - ".html".length())) : null;
        if (null == doc) {
            return null;
        }
        return "<html><head><title>" + doc.getString("title") + "</title></head><body><h1>" + doc.getString("title")
                + "</h1><p>" + doc.getString("text") + "</p></body></html>";
    }

    private String sign(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algo, byte[] data) {
        try {
            return MessageDigest.getInstance(algo).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
