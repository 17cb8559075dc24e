/*
 * Stand-in for the YunOS account open API (stubs/): a small local HTTP server that answers the
 * methods the old program's account client posts (form fields "method", "app_key" and the
 * method's parameters; com/yunos/account/client/YunosAccountClient) from the account table in its
 * data file, account_data.json beside this class. Every answer is {"status", "message", "data"},
 * status 200 and message "SUCCESS" when it succeeds:
 *
 * - account.checkforlogin (login_identifier): whether the account exists (else LOGINID_NOT_EXIST).
 * - account.login (login_identifier, plain_password): a fresh access and refresh token for the
 *   account (data.accessTokenInfo); a wrong password LOGIN_PASSWORD_ERROR, an unknown account
 *   LOGINID_NOT_EXIST; an account not yet opened ("opened": false) LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS
 *   with a ticket as data, which account.active (ticket) takes to open it and sign it in.
 * - account.get_loginid_by_access_token (access_token): the token's account's kp.
 * - account.refresh_access_token (refresh_token): a new token pair in place of the one refreshed.
 * - token.apply_Tao_Ssotoken (accessToken): a fresh SSO token for the token's account.
 * - token.get_loginid_by_Tao_Ssotoken (ssoToken): the account an SSO token it issued was issued
 *   to (loginId and kp), once: the cloud's exchange of the token for a session asks it.
 * - tv.receive (code, token): the TV showing that code is signed in to the token's account.
 * An access token counts while it is the newest one issued for its sign-in and younger than the
 * data's "expireIn" seconds; any other token is refused with status 75001 (the callers' token
 * error). Other refusals: status 400; an unknown method 404.
 *
 * Start: AccountStubServer.start(port) from a test (port 0 picks a free one), or main() with the
 * port as argument (default 18093). The system property "account.server.data" names another data
 * file. The app finds the server through the system property "tvhelper.account.url" (url()).
 */
package accountserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mtopserver.MtopStubServer;

public class AccountStubServer {
    public static final String DATA_PROP = "account.server.data";
    public static final int DEFAULT_PORT = 18093;
    public static final int OK = 200;
    public static final int REFUSED = 400;
    public static final int UNKNOWN_METHOD = 404;
    public static final int TOKEN_ERROR = 75001;

    private final HttpServer mServer;
    private final JSONObject mData;
    /** access token -> its sign-in: {loginId, accessToken, refreshToken, issued (ms)} */
    private final Map<String, Map<String, Object>> mByAccess = new HashMap<>();
    private final Map<String, Map<String, Object>> mByRefresh = new HashMap<>();
    /** activation ticket -> account */
    private final Map<String, String> mTickets = new HashMap<>();
    /** code a TV showed -> the account it was signed in to */
    private final Map<String, String> mTvs = new HashMap<>();
    /** SSO token not yet exchanged -> the account it was issued to */
    private final Map<String, String> mSsoTokens = new HashMap<>();

    private AccountStubServer(HttpServer server, JSONObject data) {
        mServer = server;
        mData = data;
    }

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static AccountStubServer start(int port) throws IOException {
        JSONObject data = JSON.parseObject(new String(MtopStubServer.readBeside(AccountStubServer.class,
                "account_data.json", System.getProperty(DATA_PROP)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AccountStubServer inst = new AccountStubServer(server, data);
        server.createContext("/openapi", exchange -> inst.handle(exchange));
        server.setExecutor(MtopStubServer.daemonThreads("account-stub-server"));
        server.start();
        return inst;
    }

    public static void main(String[] args) throws IOException {
        AccountStubServer inst = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("account stub server, run the app with -Dtvhelper.account.url=" + inst.url());
    }

    /** The address to give the app in the system property "tvhelper.account.url". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/openapi";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Asks the account service at url (its open API) method with one parameter; the field of the
     * answer's data, or null without a service or value, when refused or when it can't be reached.
     */
    public static String ask(String url, String method, String param, String value, String field) {
        if (null == url || null == value) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(("method=" + method + "&" + param + "=" + URLEncoder.encode(value, "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream is = conn.getInputStream()) {
                JSONObject ret = JSON.parseObject(new String(MtopStubServer.readAll(is), StandardCharsets.UTF_8));
                return OK == ret.getIntValue("status") ? ret.getJSONObject("data").getString(field) : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The account the TV that showed this code was signed in to, or null. */
    public synchronized String tvAccount(String code) {
        return mTvs.get(code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = MtopStubServer.parseForm(
                new String(MtopStubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JSONObject answer;
        synchronized (this) {
            answer = answer(String.valueOf(form.get("method")), form);
        }
        System.out.println("account stand-in: " + form.get("method") + " -> " + answer.get("status"));
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        MtopStubServer.send(exchange, 200, "application/json;charset=UTF-8", body);
    }

    private JSONObject answer(String method, Map<String, String> q) {
        Map<String, Object> session = mByAccess.get(q.get("access_token"));
        switch (method) {
            case "account.checkforlogin":
                return null == account(q.get("login_identifier")) ? reply(REFUSED, "LOGINID_NOT_EXIST", "")
                        : reply(OK, "SUCCESS", "");
            case "account.login": {
                JSONObject acct = account(q.get("login_identifier"));
                if (null == acct) {
                    return reply(REFUSED, "LOGINID_NOT_EXIST", "");
                }
                if (!acct.getString("password").equals(q.get("plain_password"))) {
                    return reply(REFUSED, "LOGIN_PASSWORD_ERROR", "");
                }
                if (Boolean.FALSE.equals(acct.getBoolean("opened"))) {
                    String ticket = UUID.randomUUID().toString();
                    mTickets.put(ticket, acct.getString("loginId"));
                    return reply(REFUSED, "LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS", ticket);
                }
                JSONObject data = new JSONObject();
                data.put("accessTokenInfo", tokenInfo(issue(acct.getString("loginId"))));
                return reply(OK, "SUCCESS", data);
            }
            case "account.active": {
                String loginId = mTickets.remove(String.valueOf(q.get("ticket")));
                if (null == loginId) {
                    return reply(REFUSED, "LOGIN_FAIL", "");
                }
                account(loginId).put("opened", true);
                JSONObject data = new JSONObject();
                data.put("loginId", loginId);
                data.put("accessTokenInfo", tokenInfo(issue(loginId)));
                return reply(OK, "SUCCESS", data);
            }
            case "account.get_loginid_by_access_token": {
                if (!valid(session)) {
                    return reply(TOKEN_ERROR, "LOGIN_TIMEOUT_OR_NOT_LOGIN", "");
                }
                JSONObject data = new JSONObject();
                data.put("kp", account((String) session.get("loginId")).getString("kp"));
                return reply(OK, "SUCCESS", data);
            }
            case "account.refresh_access_token": {
                Map<String, Object> old = mByRefresh.remove(String.valueOf(q.get("refresh_token")));
                if (null == old) {
                    return reply(TOKEN_ERROR, "LOGIN_TIMEOUT_OR_NOT_LOGIN", "");
                }
                mByAccess.remove(old.get("accessToken"));
                JSONObject data = tokenInfo(issue((String) old.get("loginId")));
                data.put("username", old.get("loginId"));
                return reply(OK, "SUCCESS", data);
            }
            case "token.apply_Tao_Ssotoken": {
                session = mByAccess.get(q.get("accessToken"));
                if (!valid(session)) {
                    return reply(TOKEN_ERROR, "LOGIN_TIMEOUT_OR_NOT_LOGIN", "");
                }
                JSONObject data = new JSONObject();
                data.put("ssoToken", "sso-" + session.get("loginId") + "-" + UUID.randomUUID());
                mSsoTokens.put(data.getString("ssoToken"), (String) session.get("loginId"));
                return reply(OK, "SUCCESS", data);
            }
            case "token.get_loginid_by_Tao_Ssotoken": {
                JSONObject acct = account(mSsoTokens.remove(String.valueOf(q.get("ssoToken"))));
                if (null == acct) {
                    return reply(TOKEN_ERROR, "LOGIN_TIMEOUT_OR_NOT_LOGIN", "");
                }
                JSONObject data = new JSONObject();
                data.put("loginId", acct.getString("loginId"));
                data.put("kp", acct.getString("kp"));
                return reply(OK, "SUCCESS", data);
            }
            case "tv.receive":
                session = mByAccess.get(q.get("token"));
                if (!valid(session)) {
                    return reply(TOKEN_ERROR, "LOGIN_TIMEOUT_OR_NOT_LOGIN", "");
                }
                if (null == q.get("code") || q.get("code").isEmpty()) {
                    return reply(REFUSED, "LOGIN_FAIL", "no code");
                }
                mTvs.put(q.get("code"), (String) session.get("loginId"));
                return reply(OK, "SUCCESS", "");
            default:
                return reply(UNKNOWN_METHOD, "METHOD_NOT_FOUND", method);
        }
    }

    private JSONObject account(String loginId) {
        for (Object o : mData.getJSONArray("accounts")) {
            JSONObject acct = (JSONObject) o;
            if (acct.getString("loginId").equals(loginId)) {
                return acct;
            }
        }
        return null;
    }

    /** A new sign-in of the account: its token pair. */
    private Map<String, Object> issue(String loginId) {
        Map<String, Object> session = new HashMap<>();
        session.put("loginId", loginId);
        session.put("accessToken", "at-" + UUID.randomUUID());
        session.put("refreshToken", "rt-" + UUID.randomUUID());
        session.put("issued", System.currentTimeMillis());
        mByAccess.put((String) session.get("accessToken"), session);
        mByRefresh.put((String) session.get("refreshToken"), session);
        return session;
    }

    private boolean valid(Map<String, Object> session) {
        return null != session
                && System.currentTimeMillis() - (Long) session.get("issued") < mData.getLongValue("expireIn") * 1000;
    }

    private JSONObject tokenInfo(Map<String, Object> session) {
        JSONObject info = new JSONObject();
        info.put("accessToken", session.get("accessToken"));
        info.put("refreshToken", session.get("refreshToken"));
        info.put("expireIn", mData.getLongValue("expireIn"));
        return info;
    }

    private static JSONObject reply(int status, String message, Object data) {
        JSONObject ret = new JSONObject(true);
        ret.put("status", status);
        ret.put("message", message);
        ret.put("data", data);
        return ret;
    }
}
