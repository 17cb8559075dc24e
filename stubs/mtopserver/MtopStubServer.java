/*
 * Stand-in for the cloud API servers (stubs/): a small local HTTP server that answers the mtop
 * client's calls (POST or GET /gw/<api>/<version>/ with the form field "data" holding the
 * request's JSON parameters) from its own data file, data.json beside this class.
 *
 * data.json holds "tables" (named lists of records) and "apis" (one entry per API name, saying
 * which operation on which table answers it). Every answer is computed from the request: a look-up
 * by id, a filtered and paged list, a search by keyword, or a record the request stores or
 * removes. An API the file doesn't name answers FAIL_SYS_API_NOT_FOUND.
 *
 * The old engine's cloud protocol (api3): GET /rest/api3.do?api=&v=&data=&sid=&appKey=&t=&sign=,
 * answered from its own API table and data, api3_data.json beside this class, by the same
 * operations, and: op ssoLogin, a session (sid, ecode, login cookies, login time) for an SSO
 * token, of the account the account service (accountService(), e.g. stubs/accountserver) says the
 * token was issued to; op updates, how many of the matched records hold a "latest" above their
 * "seen". An API marked "session" is refused (FAIL_SYS_SESSION_EXPIRED) without a session it
 * gave; with one, the request's "_account" is the session's account. Answers are status 200.
 *
 * Start: MtopStubServer.start(port) from a test (port 0 picks a free one), or main() with the
 * port as argument or the system property "mtop.server.port" (default 18090), and the account
 * service's URL. The app's mtop client finds the server through the system property
 * "mtop.server.url", the old engine through "tvhelper.mtop.url" (api3Url()).
 */
package mtopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import accountserver.AccountStubServer;

public class MtopStubServer {
    public static final String PORT_PROP = "mtop.server.port";
    public static final String DATA_PROP = "mtop.server.data";
    public static final int DEFAULT_PORT = 18090;

    public static final String RET_SUCCESS = "SUCCESS";
    public static final String RET_API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUND";
    public static final String RET_PARAM_INVALID = "FAIL_SYS_PARAM_INVALID";
    public static final String RET_NOT_FOUND = "FAIL_BIZ_NOT_FOUND";
    public static final String RET_PARAM_MISSING = "FAIL_BIZ_PARAM_MISSING";

    private final HttpServer mServer;
    private final JSONObject mApis;
    private final Map<String, JSONArray> mTables = new HashMap<>();

    private MtopStubServer(HttpServer server, JSONObject data) {
        mServer = server;
        mApis = data.getJSONObject("apis");
        JSONObject tables = data.getJSONObject("tables");
        for (String name : tables.keySet()) {
            mTables.put(name, tables.getJSONArray(name));
        }
    }

    /** Starts on 127.0.0.1:port (0: any free port) with a fresh copy of the data file. */
    public static MtopStubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final MtopStubServer inst = new MtopStubServer(server, loadData(DATA_PROP, "data.json"));
        inst.mApi3 = new MtopStubServer(server, loadData(API3_DATA_PROP, "api3_data.json"));
        server.createContext("/gw/", exchange -> inst.handle(exchange));
        server.createContext("/rest/api3.do", exchange -> inst.mApi3.handleApi3(exchange));
        server.setExecutor(daemonThreads("mtop-stub-server"));
        server.start();
        return inst;
    }

    /** Answers the exchange with status, content type and body. */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A pool of daemon threads, each named name, for a stand-in server that must not keep the JVM running. */
    public static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROP, DEFAULT_PORT);
        MtopStubServer inst = start(port);
        inst.accountService(args.length > 1 ? args[1] : null);
        System.out.println("mtop stub server on " + inst.url() + " (run the app with -Dmtop.server.url=" + inst.url() + ")");
        System.out.println("old engine: -Dtvhelper.mtop.url=" + inst.api3Url());
    }

    /** The address to give the client in the system property "mtop.server.url". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JSONObject loadData(String prop, String name) throws IOException {
        return JSON.parseObject(new String(readBeside(MtopStubServer.class, name, System.getProperty(prop)),
                StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** A file beside class c (or in stubs/<c's package>/), or the file at path when one is given. */
    public static byte[] readBeside(Class<?> c, String name, String path) throws IOException {
        InputStream is = null == path ? c.getResourceAsStream(name) : null;
        if (null == is) {
            is = new FileInputStream(new File(null != path ? path
                    : "stubs/" + c.getPackage().getName().replace('.', '/') + "/" + name));
        }
        try (InputStream in = is) {
            return readAll(in);
        }
    }

    // -- HTTP --

    private void handle(HttpExchange exchange) throws IOException {
        String api = "";
        String ver = "";
        int status = 200;
        JSONObject body;
        try {
            // /gw/<api>/<version>/
            String[] parts = exchange.getRequestURI().getPath().split("/");
            api = parts.length > 2 ? parts[2] : "";
            ver = parts.length > 3 ? parts[3] : "";
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            JSONObject spec = mApis.getJSONObject(api);
            if (spec == null) {
                status = 404;
                body = envelope(api, ver, RET_API_NOT_FOUND, "no such api", null);
            } else {
                JSONObject params;
                try {
                    String data = form.get("data");
                    params = (data == null || data.isEmpty()) ? new JSONObject() : JSON.parseObject(data);
                } catch (JSONException e) {
                    params = null;
                }
                if (params == null) {
                    status = 400;
                    body = envelope(api, ver, RET_PARAM_INVALID, "data is not a JSON object", null);
                } else {
                    if (form.get("sid") != null) {
                        params.put("_sid", form.get("sid"));
                    }
                    if (form.get("uid") != null) {
                        params.put("_uid", form.get("uid"));
                    }
                    body = answer(api, ver, spec, params);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = envelope(api, ver, "FAIL_SYS_INTERNAL", String.valueOf(e), null);
        }
        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        send(exchange, status, "application/json;charset=UTF-8", bytes);
    }

    private static JSONObject envelope(String api, String ver, String code, String msg, Object data) {
        JSONObject ret = new JSONObject(true);
        ret.put("api", api);
        ret.put("v", ver);
        JSONArray retArr = new JSONArray();
        retArr.add(code + "::" + msg);
        ret.put("ret", retArr);
        ret.put("data", data == null ? new JSONObject() : data);
        return ret;
    }

    public static Map<String, String> parseForm(String str) {
        Map<String, String> form = new HashMap<>();
        if (str == null || str.isEmpty()) {
            return form;
        }
        for (String pair : str.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(key, val);
            } catch (IOException | IllegalArgumentException e) {
                // a broken pair is left out
            }
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // -- the old engine's protocol (api3) --

    public static final String API3_DATA_PROP = "mtop.server.api3data";
    public static final String RET_SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";
    public static final String RET_TOKEN_INVALID = "FAIL_BIZ_SSO_TOKEN_INVALID";

    /** the api3 protocol's own tables and API table, served on this server's port */
    private MtopStubServer mApi3;
    /** (api3) session id -> the account it was given to */
    private final Map<String, String> mSessions = new HashMap<>();
    /** (api3) the account service that tells whose an SSO token is, or null */
    private String mAccountUrl;

    /** The address to give the old engine in the system property "tvhelper.mtop.url". */
    public String api3Url() {
        return url() + "/rest/api3.do";
    }

    /** SSO tokens this account service (its open API's URL) issued are exchanged for sessions of their account. */
    public MtopStubServer accountService(String url) {
        mApi3.mAccountUrl = url;
        return this;
    }

    /** The account of the api3 session sid, or null. */
    public String sessionAccount(String sid) {
        synchronized (mApi3) {
            return mApi3.mSessions.get(sid);
        }
    }

    /** The account a scan code was confirmed for (api3 table "scan_logins"), or null. */
    public String scanAccount(String code) {
        synchronized (mApi3) {
            JSONObject rec = find(mApi3.table("scan_logins"), "code", code);
            return null == rec ? null : rec.getString("account");
        }
    }

    private void handleApi3(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseForm(exchange.getRequestURI().getRawQuery());
        String api = String.valueOf(q.get("api"));
        String ver = String.valueOf(q.get("v"));
        JSONObject body;
        try {
            JSONObject spec = mApis.getJSONObject(api);
            JSONObject params;
            try {
                params = JSON.parseObject(q.containsKey("data") ? q.get("data") : "{}");
            } catch (JSONException e) {
                params = null;
            }
            if (spec == null) {
                body = envelope(api, ver, RET_API_NOT_FOUND, "no such api", null);
            } else if (params == null) {
                body = envelope(api, ver, RET_PARAM_INVALID, "data is not a JSON object", null);
            } else {
                body = answerApi3(api, ver, spec, params, q.get("sid"));
            }
        } catch (RuntimeException e) {
            body = envelope(api, ver, "FAIL_SYS_INTERNAL", String.valueOf(e), null);
        }
        send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answerApi3(String api, String ver, JSONObject spec, JSONObject params, String sid) {
        String account;
        synchronized (this) {
            account = null == sid ? null : mSessions.get(sid);
        }
        if (spec.getBooleanValue("session") && null == account) {
            return envelope(api, ver, RET_SESSION_EXPIRED, "no session", null);
        }
        if (null != account) {
            params.put("_account", account);
        }
        if ("ssoLogin".equals(spec.getString("op"))) {
            return ssoLogin(api, ver, spec, params);
        } else if ("updates".equals(spec.getString("op"))) {
            return updates(api, ver, spec, params);
        }
        return answer(api, ver, spec, params);
    }

    /** A new session for the account the SSO token was issued to; cookieDomain, cookieMaxAge: its cookies'. */
    private JSONObject ssoLogin(String api, String ver, JSONObject spec, JSONObject params) {
        String account = AccountStubServer.ask(mAccountUrl, "token.get_loginid_by_Tao_Ssotoken", "ssoToken",
                params.getString("ssoToken"), "loginId");
        if (null == account) {
            return envelope(api, ver, RET_TOKEN_INVALID, "sso token refused", null);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        String attrs = "; Domain=" + spec.getString("cookieDomain") + "; Path=/; Max-Age=" + spec.getString("cookieMaxAge");
        JSONArray cookies = new JSONArray();
        cookies.add("_nk_=" + account + attrs);
        cookies.add("cookie2=" + sid + attrs);
        JSONObject data = new JSONObject(true);
        data.put("sid", sid);
        data.put("ecode", UUID.randomUUID().toString().replace("-", ""));
        data.put("loginCookie", cookies);
        data.put("loginTime", String.valueOf(System.currentTimeMillis() / 1000));
        synchronized (this) {
            mSessions.put(sid, account);
        }
        return envelope(api, ver, RET_SUCCESS, "ok", data);
    }

    /** How many of the matched records of table hold a higher "latest" field than "seen" field, under out. */
    private synchronized JSONObject updates(String api, String ver, JSONObject spec, JSONObject params) {
        int count = 0;
        for (JSONObject r : filter(table(spec.getString("table")), spec.getJSONObject("match"), params)) {
            if (r.getLongValue(spec.getString("latest")) > r.getLongValue(spec.getString("seen"))) {
                count++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put(spec.getString("out"), count);
        return envelope(api, ver, RET_SUCCESS, "ok", data);
    }

    // -- answers --

    /**
     * spec members:
     * op: get | list | search | put | delete | exists
     * table: the records' table
     * key, param: (get) the record field and the request parameter that pick one record
     * orKey, orParam: (get) the same, for a request whose key/param pick none
     * match: {record field: request parameter}: the records that agree on every given parameter
     *   (a parameter the request leaves out or empty doesn't filter)
     * all: {record field: value}: (list, search) the match parameter's value that asks for every
     *   record (doesn't filter)
     * keyword, fields: (search) the parameter holding the keyword and the fields it is sought in
     * page, size, pageBase, defSize: (list, search) paging parameters
     * out: the answer member that carries the record or the list (get without out: the record's
     *   members themselves)
     * pageOut: {total|curPage|totalPage|hasNext|pageSize: answer member}
     * ok, okInt: (put, delete, exists) the answer member that says yes, as boolean or 1/0
     * required: request parameters without which the answer is FAIL_BIZ_PARAM_MISSING
     * gen: {record field: "uuid" | "now"}: (put) values made for the stored record
 * set: {answer member: value}: settings of the answer that aren't records (a success code, a
 *   layout ratio)
 * init: {record field: value}: (put, update) fields the stored record starts with or is given
 * pick: {answer member: record field}: (get) the answer members taken from the record
 * multi: [specs]: an answer made of several parts, each its own spec
 * (a match or paging parameter "=x" is the constant x)
 * op progress: match, start, durationMs: how far the matched stored job has got
 * op newer: key, param: the record whose key is the highest above the request's
 * reject: {param, words, set}: (put) a request whose parameter holds one of the words is not
 *   stored and answers set instead
     * op room: key, param: the room the request names, else a new one (its key made, or the one
     *   asked for when no record holds it) that holds, under members.out, the records of
     *   members.table whose members.key is one of the request's members.param; the answer is the
     *   room with init, gen and fill added
     * fill: {answer member: request parameter}: (room) answer members taken from the request
     * echo: [record fields]: (put, room) members of the stored record the answer repeats
     * wrap: the answer member ("a.b": nested) the answer, or this part of it, is put in
     */
    private synchronized JSONObject answer(String api, String ver, JSONObject spec, JSONObject params) {
        JSONArray required = spec.getJSONArray("required");
        if (required != null) {
            for (Object p : required) {
                if (isEmpty(param(params, (String) p))) {
                    return envelope(api, ver, RET_PARAM_MISSING, "missing " + p, null);
                }
            }
        }

        JSONObject data = new JSONObject(true);
        JSONArray parts = spec.getJSONArray("multi");
        if (parts == null) {
            parts = new JSONArray();
            parts.add(spec);
        }
        for (Object part : parts) {
            JSONObject partData = answerPart((JSONObject) part, params);
            if (partData.containsKey(FAIL)) {
                return envelope(api, ver, partData.getString(FAIL), partData.getString(FAIL_MSG), null);
            }
            merge(data, partData);
        }
        if (spec.containsKey("set") && !data.containsKey(REJECTED)) {
            data.putAll(spec.getJSONObject("set"));
        }
        data.remove(REJECTED);
        // a copy taken while the tables can't change
        return envelope(api, ver, RET_SUCCESS, "ok", JSON.parseObject(JSON.toJSONString(data), Feature.OrderedField));
    }

    /** Members of from go into to; objects under the same name are merged in turn. */
    private static void merge(JSONObject to, JSONObject from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object have = to.get(e.getKey());
            if (have instanceof JSONObject && e.getValue() instanceof JSONObject) {
                // a copy, so no stored record is changed
                JSONObject copy = new JSONObject(true);
                copy.putAll((JSONObject) have);
                merge(copy, (JSONObject) e.getValue());
                to.put(e.getKey(), copy);
            } else {
                to.put(e.getKey(), e.getValue());
            }
        }
    }

    private static final String FAIL = "_fail";
    private static final String FAIL_MSG = "_failMsg";
    private static final String REJECTED = "_rejected";

    private static JSONObject fail(String code, String msg) {
        JSONObject ret = new JSONObject();
        ret.put(FAIL, code);
        ret.put(FAIL_MSG, msg);
        return ret;
    }

    private JSONObject answerPart(JSONObject spec, JSONObject params) {
        String op = spec.getString("op");
        JSONArray table = table(spec.getString("table"));
        JSONObject data = new JSONObject(true);
        switch (op) {
            case "get": {
                JSONObject rec = null;
                String val = str(param(params, spec.getString("param")));
                for (Object iter : table) {
                    JSONObject r = (JSONObject) iter;
                    if (val != null && val.equals(str(r.get(spec.getString("key"))))) {
                        rec = r;
                        break;
                    }
                }
                if (rec == null && !isEmpty(param(params, spec.getString("orParam")))) {
                    rec = find(table, spec.getString("orKey"), str(param(params, spec.getString("orParam"))));
                }
                if (rec == null && spec.containsKey("fallback")) {
                    rec = find(table, spec.getString("key"), spec.getString("fallback"));
                }
                if (rec == null) {
                    return fail(RET_NOT_FOUND, "no record " + val);
                }
                if (spec.containsKey("pick")) {
                    JSONObject pick = spec.getJSONObject("pick");
                    for (String name : pick.keySet()) {
                        data.put(name, rec.get(pick.getString(name)));
                    }
                } else if (spec.containsKey("out")) {
                    data.put(spec.getString("out"), rec);
                } else {
                    data.putAll(rec);
                }
                break;
            }
            case "list":
            case "search": {
                List<JSONObject> hits = filter(table, listMatch(spec, params), params);
                if ("search".equals(op)) {
                    String kw = str(param(params, spec.getString("keyword")));
                    if (kw != null && !kw.isEmpty()) {
                        kw = kw.toLowerCase(Locale.ROOT);
                        for (Iterator<JSONObject> it = hits.iterator(); it.hasNext(); ) {
                            JSONObject r = it.next();
                            boolean found = false;
                            for (Object f : spec.getJSONArray("fields")) {
                                String v = str(r.get(f));
                                if (v != null && v.toLowerCase(Locale.ROOT).contains(kw)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                it.remove();
                            }
                        }
                    }
                }
                page(spec, params, hits, data);
                break;
            }
            case "put": {
                JSONObject reject = spec.getJSONObject("reject");
                if (reject != null && contains(str(param(params, reject.getString("param"))), reject.getJSONArray("words"))) {
                    data.putAll(reject.getJSONObject("set"));
                    data.put(REJECTED, true);
                    break;
                }
                JSONObject rec = new JSONObject(true);
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (!e.getKey().startsWith("_")) {
                        rec.put(e.getKey(), e.getValue());
                    }
                }
                JSONObject match = spec.getJSONObject("match");
                if (match != null) {
                    for (String f : match.keySet()) {
                        rec.put(f, param(params, match.getString(f)));
                    }
                    table.removeAll(filter(table, match, params));
                }
                if (spec.containsKey("init")) {
                    rec.putAll(spec.getJSONObject("init"));
                }
                JSONObject join = spec.getJSONObject("join");
                if (join != null && rec.get(join.getString("on")) != null) {
                    // the stored record carries the record of another table it names, and that
                    // record's fields listed under "copy"
                    JSONObject other = find(table(join.getString("table")), join.getString("on"), str(rec.get(join.getString("on"))));
                    if (other != null) {
                        rec.put(join.getString("into"), other);
                        for (Object f : join.getJSONArray("copy")) {
                            rec.put((String) f, other.get(f));
                        }
                    }
                }
                JSONObject gen = spec.getJSONObject("gen");
                if (gen != null) {
                    for (String f : gen.keySet()) {
                        rec.put(f, "now".equals(gen.getString(f)) ? (Object) System.currentTimeMillis()
                                : UUID.randomUUID().toString().replace("-", ""));
                    }
                }
                table.add(0, rec);
                JSONArray echo = spec.getJSONArray("echo");
                if (echo != null) {
                    for (Object f : echo) {
                        data.put((String) f, rec.get(f));
                    }
                }
                putOk(spec, data, true);
                break;
            }
            case "room": {
                String id = str(param(params, spec.getString("param")));
                JSONObject room = isEmpty(id) ? null : find(table, spec.getString("key"), id);
                if (room == null) {
                    room = new JSONObject(true);
                    room.put(spec.getString("key"), isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id);
                    JSONObject members = spec.getJSONObject("members");
                    JSONObject match = new JSONObject();
                    match.put(members.getString("key"), members.getString("param"));
                    room.put(members.getString("out"), isEmpty(param(params, members.getString("param")))
                            ? new JSONArray() : new JSONArray(new ArrayList<>(filter(table(members.getString("table")), match, params))));
                    table.add(0, room);
                }
                JSONObject rec = new JSONObject(true);
                rec.putAll(room);
                rec.putAll(spec.getJSONObject("init"));
                JSONObject fill = spec.getJSONObject("fill");
                for (String f : fill.keySet()) {
                    rec.put(f, param(params, fill.getString(f)));
                }
                JSONObject gen = spec.getJSONObject("gen");
                for (String f : gen.keySet()) {
                    rec.put(f, "now".equals(gen.getString(f)) ? (Object) System.currentTimeMillis()
                            : UUID.randomUUID().toString().replace("-", ""));
                }
                for (Object f : spec.getJSONArray("echo")) {
                    data.put((String) f, rec.get(f));
                }
                break;
            }
            case "update": {
                List<JSONObject> hits = filter(table, spec.getJSONObject("match"), params);
                for (JSONObject r : hits) {
                    r.putAll(spec.getJSONObject("init"));
                }
                putOk(spec, data, !hits.isEmpty());
                break;
            }
            case "progress": {
                // how far a stored job (put with gen "now" in its start field) has got
                List<JSONObject> hits = filter(table, spec.getJSONObject("match"), params);
                if (hits.isEmpty()) {
                    return fail(RET_NOT_FOUND, "no job");
                }
                long duration = spec.getLongValue("durationMs");
                long elapsed = System.currentTimeMillis() - hits.get(0).getLongValue(spec.getString("start"));
                long left = Math.max(0, duration - elapsed);
                data.put("percent", (int) Math.min(100, elapsed * 100 / Math.max(1, duration)));
                data.put("remaining", (int) (left / 1000));
                break;
            }
            case "newer": {
                // the record with the highest key above the request's, none: an empty answer
                String key = spec.getString("key");
                long have = toInt(param(params, spec.getString("param")), 0);
                JSONObject best = null;
                for (Object iter : table) {
                    JSONObject r = (JSONObject) iter;
                    if (r.getLongValue(key) > have && (best == null || r.getLongValue(key) > best.getLongValue(key))) {
                        best = r;
                    }
                }
                if (best != null) {
                    data.putAll(best);
                }
                break;
            }
            case "delete": {
                List<JSONObject> hits = filter(table, spec.getJSONObject("match"), params);
                table.removeAll(hits);
                putOk(spec, data, !hits.isEmpty());
                break;
            }
            case "exists": {
                putOk(spec, data, !filter(table, spec.getJSONObject("match"), params).isEmpty());
                break;
            }
            default:
                return fail("FAIL_SYS_INTERNAL", "bad op " + op);
        }
        String wrap = spec.getString("wrap");
        if (wrap != null) {
            // "a.b": the part's answer goes in {"a": {"b": ...}}
            String[] names = wrap.split("\\.");
            for (int i = names.length - 1; i >= 0; i--) {
                JSONObject wrapped = new JSONObject(true);
                wrapped.put(names[i], data);
                data = wrapped;
            }
        }
        return data;
    }

    /** The live rows of one table, made empty when missing; tests change them to set the cloud's answers. */
    public JSONArray table(String name) {
        if (name == null) {
            return new JSONArray();
        }
        JSONArray t = mTables.get(name);
        if (t == null) {
            t = new JSONArray();
            mTables.put(name, t);
        }
        return t;
    }

    private static JSONObject find(JSONArray table, String key, String val) {
        for (Object iter : table) {
            JSONObject r = (JSONObject) iter;
            if (val.equals(str(r.get(key)))) {
                return r;
            }
        }
        return null;
    }

    /** The spec's match without the fields whose parameter holds the value that means all. */
    private static JSONObject listMatch(JSONObject spec, JSONObject params) {
        JSONObject match = spec.getJSONObject("match");
        JSONObject all = spec.getJSONObject("all");
        if (match == null || all == null) {
            return match;
        }
        JSONObject ret = new JSONObject(new HashMap<>(match));
        for (String f : all.keySet()) {
            if (all.getString(f).equals(str(param(params, match.getString(f))))) {
                ret.remove(f);
            }
        }
        return ret;
    }

    private static List<JSONObject> filter(JSONArray table, JSONObject match, JSONObject params) {
        List<JSONObject> hits = new ArrayList<>();
        for (Object iter : table) {
            JSONObject r = (JSONObject) iter;
            boolean ok = true;
            if (match != null) {
                for (String f : match.keySet()) {
                    String want = str(param(params, match.getString(f)));
                    if (want == null || want.isEmpty()) {
                        continue;
                    }
                    // "a,b", "a|b" or ["a","b"] matches a record holding either
                    List<String> wants = want.startsWith("[") ? strList(want) : Arrays.asList(want.split("[,|]"));
                    Object have = r.get(f);
                    if (have instanceof JSONArray) {
                        ok = ((JSONArray) have).stream().anyMatch(x -> wants.contains(str(x)));
                    } else {
                        ok = wants.contains(str(have));
                    }
                    if (!ok) {
                        break;
                    }
                }
            }
            if (ok) {
                hits.add(r);
            }
        }
        return hits;
    }

    private static void page(JSONObject spec, JSONObject params, List<JSONObject> hits, JSONObject data) {
        int base = spec.getIntValue("pageBase");
        int defSize = spec.containsKey("defSize") ? spec.getIntValue("defSize") : 20;
        int page = toInt(param(params, spec.getString("page")), base);
        int size = toInt(param(params, spec.getString("size")), defSize);
        if (size <= 0) {
            size = defSize;
        }
        int idx = Math.max(0, page - base);
        int from = Math.min(hits.size(), idx * size);
        int to = Math.min(hits.size(), from + size);
        int total = hits.size();
        int totalPage = (total + size - 1) / size;

        data.put(spec.containsKey("out") ? spec.getString("out") : "result", new JSONArray(new ArrayList<>(hits.subList(from, to))));
        JSONObject pageOut = spec.getJSONObject("pageOut");
        if (pageOut != null) {
            putIf(data, pageOut, "total", total, spec);
            putIf(data, pageOut, "curPage", page, spec);
            putIf(data, pageOut, "totalPage", totalPage, spec);
            putIf(data, pageOut, "pageSize", size, spec);
            putIf(data, pageOut, "hasNext", to < total, spec);
        }
    }

    private static void putIf(JSONObject data, JSONObject pageOut, String what, Object val, JSONObject spec) {
        String name = pageOut.getString(what);
        if (name != null) {
            data.put(name, spec.getBooleanValue("pageAsStr") ? String.valueOf(val) : val);
        }
    }

    private static void putOk(JSONObject spec, JSONObject data, boolean yes) {
        if (spec.containsKey("ok")) {
            data.put(spec.getString("ok"), yes);
        }
        if (spec.containsKey("okInt")) {
            data.put(spec.getString("okInt"), yes ? 1 : 0);
        }
    }

    /**
     * A request parameter by path ("a.b"); a member that holds JSON text is looked into. "=x" is
     * the constant x.
     */
    private static Object param(JSONObject params, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("=")) {
            return path.substring(1);
        }
        Object cur = params;
        for (String part : path.split("\\.")) {
            if (cur instanceof String) {
                try {
                    cur = JSON.parse((String) cur);
                } catch (JSONException e) {
                    return null;
                }
            }
            if (!(cur instanceof JSONObject)) {
                return null;
            }
            cur = ((JSONObject) cur).get(part);
        }
        return cur;
    }

    private static List<String> strList(String jsonArr) {
        List<String> ret = new ArrayList<>();
        try {
            for (Object x : JSON.parseArray(jsonArr)) {
                ret.add(str(x));
            }
        } catch (JSONException e) {
            ret.add(jsonArr);
        }
        return ret;
    }

    private static boolean contains(String text, JSONArray words) {
        if (text == null || words == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (Object w : words) {
            if (lower.contains(String.valueOf(w).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(Object val) {
        return val == null || String.valueOf(val).isEmpty();
    }

    private static String str(Object val) {
        return val == null ? null : String.valueOf(val);
    }

    private static int toInt(Object val, int def) {
        try {
            return val == null ? def : Integer.parseInt(String.valueOf(val).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
