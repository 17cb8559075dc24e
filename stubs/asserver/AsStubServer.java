/*
 * Stand-in for the old app store's own HTTP API (stubs/): a small local HTTP server that answers
 * the store's calls (POST, form field "reqData" holding the request's JSON: "method" and "params")
 * from its own data file, as_data.json beside this class: the categories, the category pages and
 * the apps. Every answer is computed from the request: a page's categories, a category's apps in
 * pages, an app's detail, a keyword search, related apps, the phone pads an app supports and the
 * apps of one pad; on /v2/as.htm (result code beside the result) the info of installed packages.
 * An unknown method, category or app answers a result code other than 1000.
 *
 * Start: AsStubServer.start(port) from a test (port 0 picks a free one), or main() with the port
 * as argument. The app's store finds the server through the system property
 * "tvhelper.appstore.url" (the address url() gives).
 */
package asserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import mtopserver.MtopStubServer;

/**
 * Each POST to /as.htm or /v2/as.htm goes through handle, which takes the form field's JSON apart
 * into method and params, appends the method to a thread-safe list that methods() copies, and has
 * answer build the result from the data loaded once at start, which no handler changes. Lookups go
 * through category and app, which scan the lists in order; app matches the appId exactly or the
 * package name ignoring case. Lists are cut by page, which defaults to page 1 and 24 items: with
 * 25 items and 10 per page, page 3 gives items 20 to 24 and page 4 an empty list. Logo addresses
 * point back at this server, whose /logo/ handler draws a 64-pixel square coloured from a hash of
 * the request path.
 */
public class AsStubServer {
    public static final int RESULT_OK = 1000;
    public static final int RESULT_BAD_METHOD = 1001;
    public static final int RESULT_NOT_FOUND = 1002;

    private final HttpServer mServer;
    private final JSONObject mData;
    private final List<String> mMethods = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AsStubServer(HttpServer server, JSONObject data) {
        mServer = server;
        mData = data;
    }

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static AsStubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AsStubServer inst = new AsStubServer(server, loadData());
        server.createContext("/as.htm", exchange -> inst.handle(exchange));
        server.createContext("/v2/as.htm", exchange -> inst.handle(exchange));
        server.createContext("/logo/", exchange -> inst.logo(exchange));
        server.setExecutor(MtopStubServer.daemonThreads("as-stub-server"));
        server.start();
        return inst;
    }

    public static void main(String[] args) throws IOException {
        AsStubServer inst = start(args.length > 0 ? Integer.parseInt(args[0]) : 18091);
        System.out.println("app store stub server, run the app with -Dtvhelper.appstore.url=" + inst.url());
    }

    /** The address to give the app in the system property "tvhelper.appstore.url". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/as.htm";
    }

    /** The methods asked so far, in order. */
    public List<String> methods() {
        return new ArrayList<>(mMethods);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JSONObject loadData() throws IOException {
        return JSON.parseObject(new String(MtopStubServer.readBeside(AsStubServer.class, "as_data.json", null),
                StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reqData = MtopStubServer.parseForm(
                new String(MtopStubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("reqData");
        JSONObject req = null == reqData ? new JSONObject() : JSON.parseObject(reqData);
        JSONObject params = null != req.getJSONObject("params") ? req.getJSONObject("params") : new JSONObject();
        String method = String.valueOf(req.getString("method"));
        mMethods.add(method);
        String logoBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/logo/";
        JSONObject result = answer(method, params, logoBase);
        JSONObject body = new JSONObject();
        body.put("id", req.getIntValue("id"));
        body.put("result", result);
        if (exchange.getRequestURI().getPath().startsWith("/v2/")) {
            // the v2 API gives its result code beside the result
            body.put("resultCode", result.getIntValue("resultCode"));
            body.put("resultMsg", result.getString("resultMsg"));
        }
        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        MtopStubServer.send(exchange, 200, "application/json;charset=UTF-8", bytes);
    }

    private JSONObject answer(String method, JSONObject params, String logoBase) {
        JSONObject ret = new JSONObject();
        switch (method) {
            case "querySecCategoryPage": {
                JSONArray codes = mData.getJSONObject("pages").getJSONArray(params.getString("type"));
                if (null == codes) {
                    return fail(RESULT_NOT_FOUND, "no page " + params.getString("type"));
                }
                JSONArray cats = new JSONArray();
                for (Object code : codes) {
                    cats.add(category((String) code));
                }
                ret.put("categoryList", cats);
                ret.put("dataList", new JSONArray());
                break;
            }
            case "queryCatAppList": {
                JSONObject cat = category(params.getString("catCode"));
                if (null == cat) {
                    return fail(RESULT_NOT_FOUND, "no category " + params.getString("catCode"));
                }
                List<JSONObject> apps = new ArrayList<>();
                for (JSONObject app : apps()) {
                    if (cat.getString("catCode").equals(app.getString("catCode"))) {
                        JSONObject item = new JSONObject();
                        item.put("appId", app.getString("appId"));
                        item.put("name", app.getString("name"));
                        item.put("uniqIdentity", app.getString("uniqIdentity"));
                        item.put("logo", logoBase + app.getString("uniqIdentity") + ".png");
                        item.put("downloadTimes", app.getString("downloadTimes"));
                        apps.add(item);
                    }
                }
                ret.put("catDesc", cat);
                page(ret, "appList", apps, params);
                break;
            }
            case "queryAppDetail": {
                JSONObject app = app(params.getString("appId"));
                if (null == app) {
                    return fail(RESULT_NOT_FOUND, "no app " + params.getString("appId"));
                }
                ret.putAll(app);
                ret.remove("simulators");
                ret.put("appID", app.getString("appId"));
                ret.put("appName", app.getString("name"));
                ret.put("logoAddr", logoBase + app.getString("uniqIdentity") + ".png");
                ret.put("catName", category(app.getString("catCode")).getString("name"));
                break;
            }
            case "searchApp": {
                String key = String.valueOf(params.getString("keyWord")).toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                JSONArray hot = new JSONArray();
                for (JSONObject app : apps()) {
                    if (app.getString("name").toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(searchItem(app, logoBase));
                    }
                    if (app.getBooleanValue("hot")) {
                        hot.add(searchItem(app, logoBase));
                    }
                }
                page(ret, "appList", found, params);
                ret.put("hotList", hot);
                ret.put("hasResult", found.isEmpty() ? 0 : 1);
                break;
            }
            case "getRelatedApps": {
                JSONObject self = app(params.getString("appID"));
                JSONArray related = new JSONArray();
                for (JSONObject app : apps()) {
                    if (null != self && app != self && self.getString("catCode").equals(app.getString("catCode"))
                            && related.size() < params.getIntValue("length")) {
                        JSONObject item = new JSONObject();
                        item.put("appID", app.getString("appId"));
                        item.put("appName", app.getString("name"));
                        item.put("logo", logoBase + app.getString("uniqIdentity") + ".png");
                        related.add(item);
                    }
                }
                ret.put("getRelatedAppsList", related);
                break;
            }
            case "getAppSupportSimulator": {
                JSONObject app = app(params.getString("packageName"));
                ret.put("simulatorNameList", null != app ? app.getJSONArray("simulators") : new JSONArray());
                break;
            }
            case "listCurSimulatorApps": {
                String sim = params.getString("simulatorName");
                List<JSONObject> apps = new ArrayList<>();
                for (JSONObject app : apps()) {
                    if (app.getJSONArray("simulators").contains(sim)) {
                        JSONObject item = new JSONObject();
                        item.put("name", app.getString("name"));
                        item.put("packageName", app.getString("uniqIdentity"));
                        item.put("logo", logoBase + app.getString("uniqIdentity") + ".png");
                        apps.add(item);
                    }
                }
                ret.put("simulatorName", sim);
                page(ret, "appList", apps, params);
                break;
            }
            case "queryAppInfo": {
                JSONArray pkgs = params.getJSONArray("appPackageList");
                JSONArray infos = new JSONArray();
                for (JSONObject app : apps()) {
                    if (null != pkgs && pkgs.contains(app.getString("uniqIdentity"))) {
                        JSONObject item = new JSONObject();
                        item.put("appId", app.getString("appId"));
                        item.put("appName", app.getString("name"));
                        item.put("packageName", app.getString("uniqIdentity"));
                        item.put("appVersion", app.getString("appVer"));
                        item.put("appSize", app.getString("size"));
                        item.put("logoAddr", logoBase + app.getString("uniqIdentity") + ".png");
                        item.put("appType", "games".equals(app.getString("catCode")) ? 1 : 0); // 1: a game
                        infos.add(item);
                    }
                }
                ret.put("appInfoList", infos);
                break;
            }
            default:
                return fail(RESULT_BAD_METHOD, "no method " + method);
        }
        ret.put("resultCode", RESULT_OK);
        ret.put("resultMsg", "ok");
        return ret;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject ret = new JSONObject();
        ret.put("resultCode", code);
        ret.put("resultMsg", msg);
        return ret;
    }

    /** Puts one page (1-based "page", "itemsPerPage") of items under key, with the paging fields. */
    private static void page(JSONObject ret, String key, List<JSONObject> items, JSONObject params) {
        int page = Math.max(1, params.getIntValue("page"));
        int per = params.getIntValue("itemsPerPage") > 0 ? params.getIntValue("itemsPerPage") : 24;
        int from = Math.min(items.size(), (page - 1) * per);
        ret.put(key, new JSONArray(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + per)))));
        ret.put("items", items.size());
        ret.put("itemsPerPage", per);
        ret.put("page", page);
    }

    private static JSONObject searchItem(JSONObject app, String logoBase) {
        JSONObject item = new JSONObject();
        item.put("appId", app.getString("appId"));
        item.put("name", app.getString("name"));
        item.put("uniqIdentity", app.getString("uniqIdentity"));
        item.put("logo", logoBase + app.getString("uniqIdentity") + ".png");
        item.put("downloadTimes", app.getString("downloadTimes"));
        item.put("downloadTimesLevel", app.getString("downloadTimesLevel"));
        item.put("size", app.getString("size"));
        item.put("ver", app.getString("appVer"));
        item.put("verCode", app.getString("verCode"));
        item.put("intro", app.getString("appIntro"));
        item.put("developer", app.getString("developer"));
        return item;
    }

    private JSONObject category(String code) {
        for (Object o : mData.getJSONArray("categories")) {
            if (((JSONObject) o).getString("catCode").equals(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private List<JSONObject> apps() {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : mData.getJSONArray("apps")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** The app of that id or package name. */
    private JSONObject app(String idOrPkg) {
        for (JSONObject app : apps()) {
            if (app.getString("appId").equals(idOrPkg) || app.getString("uniqIdentity").equalsIgnoreCase(String.valueOf(idOrPkg))) {
                return app;
            }
        }
        return null;
    }

    /** An app's logo: a plain square in a colour of its own. */
    private void logo(HttpExchange exchange) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x204080 ^ (exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        MtopStubServer.send(exchange, 200, "image/png", bos.toByteArray());
    }
}
