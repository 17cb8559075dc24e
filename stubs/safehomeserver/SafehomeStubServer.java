/*
 * Stand-in for the home monitor's device manager server (stubs/): a small HTTPS server on this
 * machine that answers the manager client's GET requests (all fields in the query, "action" naming
 * the request) from its own tables: the devices TV boxes registered, and which accounts each box
 * granted. Its key and certificate are safehome.p12 beside this class; the app trusts that
 * certificate through assets/verisign.cer, and finds the server through the system property
 * "tvhelper.safehome.host" (the port stays 443, the one port the client speaks HTTPS on).
 *
 * Account tokens are a sign-in service's: the server accepts an account's token once acceptToken()
 * was told it, or when the account service it was given (accountService(), the old YunOS account's
 * open API, e.g. the stand-in stubs/accountserver) answers that the token is that account's
 * (account.get_loginid_by_access_token gives the token's kp, the old program's account id); any
 * other token is refused.
 *
 * Start: new SafehomeStubServer(host, port).start() from a test, or main() with [host] [port]
 * [account service URL] (default 127.0.0.1 443, none; a port below 1024 needs the right to bind it).
 */
package safehomeserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import accountserver.AccountStubServer;
import mtopserver.MtopStubServer;

public class SafehomeStubServer {
    public static final int DEFAULT_PORT = 443;
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    // status codes of the manager's answers (homesafe.yunos.com.ConstCode)
    private static final int OK = 0;
    private static final int NO_CONTENT = -101;
    private static final int TOKEN_VERIFY_FAILED = -203;
    private static final int ACTION_NOT_SUPPORT = -201;
    private static final int INVALID_REQUEST = -400;

    private final HttpsServer mServer;
    /** device id -> its fields as registered */
    private final Map<String, Map<String, String>> mDevices = new LinkedHashMap<>();
    /** account -> ids of the devices that granted it */
    private final Map<String, Set<String>> mGrants = new HashMap<>();
    /** account -> the token its sign-in issued */
    private final Map<String, String> mTokens = new HashMap<>();
    /** the account service that tells a token's account, or null */
    private String mAccountUrl;

    public SafehomeStubServer(String host, int port) throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/", this::handle);
        mServer.setExecutor(MtopStubServer.daemonThreads("safehome-stub-server"));
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(MtopStubServer.readBeside(SafehomeStubServer.class, "safehome.p12", null)),
                KEY_PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public SafehomeStubServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The account's sign-in issued this token: the server accepts it for that account. */
    public synchronized void acceptToken(String taobaoId, String token) {
        mTokens.put(taobaoId, token);
    }

    /** Tokens this account service (its open API's URL) issued are accepted for their account. */
    public SafehomeStubServer accountService(String url) {
        mAccountUrl = url;
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(q);
        }
        answer.put("requestid", q.get("requestid"));
        System.out.println("safehome stand-in: " + q.get("action") + " -> " + answer.get("status"));
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        MtopStubServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private Map<String, Object> answer(Map<String, String> q) {
        String action = String.valueOf(q.get("action"));
        String devId = q.get("devid");
        String account = q.get("taobaoid");
        switch (action) {
            case "register":
                if (null == devId) {
                    return status(INVALID_REQUEST, "no devid");
                }
                Map<String, String> dev = new HashMap<>();
                dev.put("deviceid", devId);
                dev.put("devname", q.get("devname"));
                dev.put("raskey", q.get("raskey"));
                dev.put("extra", q.get("extra"));
                mDevices.put(devId, dev);
                return status(OK, "registered");
            case "grant":
                if (!mDevices.containsKey(devId) || null == account) {
                    return status(NO_CONTENT, "no such device");
                }
                mGrants.computeIfAbsent(account, k -> new LinkedHashSet<>()).add(devId);
                return status(OK, "granted");
            case "userunbinddev":
                if (!tokenValid(account, q.get("token"))) {
                    return status(TOKEN_VERIFY_FAILED, "token refused");
                }
                Set<String> granted = mGrants.get(account);
                if (null == granted || !granted.remove(devId)) {
                    return status(NO_CONTENT, "not granted");
                }
                return status(OK, "unbound");
            case "get_taobaoid_monitor_list": {
                if (!tokenValid(account, q.get("token"))) {
                    return status(TOKEN_VERIFY_FAILED, "token refused");
                }
                List<Map<String, String>> records = new ArrayList<>();
                Set<String> devs = mGrants.get(account);
                if (null != devs) {
                    for (String id : devs) {
                        records.add(mDevices.get(id));
                    }
                }
                Map<String, Object> ret = status(OK, "ok");
                ret.put("taobaoid", account);
                ret.put("kp", account);
                ret.put("records", records);
                ret.put("total", records.size());
                ret.put("pageNo", 1);
                ret.put("pageSize", records.size());
                return ret;
            }
            default:
                return status(ACTION_NOT_SUPPORT, "action not supported: " + action);
        }
    }

    private boolean tokenValid(String account, String token) {
        return null != account && null != token && (token.equals(mTokens.get(account)) || account.equals(AccountStubServer.ask(mAccountUrl,
                "account.get_loginid_by_access_token", "access_token", token, "kp")));
    }

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("status", status);
        ret.put("message", message);
        return ret;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (null != raw) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new SafehomeStubServer(host, port).accountService(args.length > 2 ? args[2] : null).start();
        System.out.println("safehome stand-in on https://" + host + ":" + port + "/");
    }
}
