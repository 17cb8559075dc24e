/*
 * Client for the game store's remote API, shared through one eagerly created instance. Each public
 * method builds a request object, stamps it with the device UUID, model, client type and app
 * version, and hands it to a background task on a shared thread pool. The task's anonymous
 * callback gets the caller's typed callback back through the untyped userObj argument and casts it
 * to the right interface. It then turns the fastjson response into GameInfo, GameCategory or
 * GameRecommendedCategory objects, or reports an error. The device setters should be called before
 * requests are made, because each request copies the fields when it is built.
 */
package com.yunos.tvhelper.ui.gamestore.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.gamestore.UIGamestoreConfig;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreBaseRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreCategoryDetailRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreCategoryListRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreGameDetailRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreGetHomePageRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreQueryAppInfoRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreSearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GameStore {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static GameStore _instance = new GameStore();
    public static GameStore getInstance() {
        return _instance;
    }
    private GameStore() {
    }

    /**
     * A cached pool starts threads as needed and reuses idle ones, so several requests can run at
     * once and their callbacks can arrive in any order.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();

    /**
     * Stays empty until setDevModel is called, and is read each time a request is built, so a
     * later change only affects later requests.
     */
    private String mDevModel = "";
    private String mDevUUID = "";
    /**
     * Fixed client identifier, sent in every request's system info.
     */
    private String mClientType = "android_tvhelper";

    /**
     * Returns this so the setters can be chained, e.g.
     * getInstance().setDevUUID(uuid).setDevModel(model).
     */
    public GameStore setDevUUID(String uuid) {
        mDevUUID = uuid;
        return GameStore.this;
    }

    public GameStore setDevModel(String model) {
        mDevModel = model;
        return GameStore.this;
    }

    
    /*=========================== game home page ============================*/
    private static final String GET_HOME_PAGE_API =
        "mtop.de.degame.gcenter.service.api.GameCenterHomepageService.getHomePage";

    public interface GetHomePageCallback {
        void onGetHomePageDone(List<GameRecommendedCategory> categoryList);
        void onGetHomePageError();
    }
    
    /**
     * The caller's callback travels to the task as userObj and is cast back in onDone and onError,
     * so the anonymous callback holds no state of its own.
     */
    public void getHomePage(final GetHomePageCallback callback) {
        GameStoreGetHomePageRequest reqBody = new GameStoreGetHomePageRequest();
        // update system info
        updateRequestSystemInfo(reqBody);

        sendRequest(GET_HOME_PAGE_API, reqBody, new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                processGetHomePageResponse(result, (GetHomePageCallback)userObj);
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                GetHomePageCallback cb = (GetHomePageCallback)userObj;
                LogEx.e(tag(), String.format("getHomePage error. code: %d, err: %s", code, msg));
                if (null != cb) {
                    cb.onGetHomePageError();
                }
            }
        }, callback);
    }

    /**
     * Any missing level of result, then dynamic, then templateList reports onGetHomePageError. An
     * empty templateList is not an error: it yields onGetHomePageDone with an empty list.
     */
    private void processGetHomePageResponse(JSONObject result, GetHomePageCallback callback) {
        // size() counts top-level keys, so an empty object {} is handled the same way as null.
        if (null == result || 0 >= result.size()) {
            if (null != callback) {
                callback.onGetHomePageError();
            }
            return;
        }

        // May be null; the same value is copied onto every category so that image paths can be
        // resolved against it.
        String baseUrl = result.getString("imageBaseUrl");
        JSONObject innerResult = result.getJSONObject("result");
        if (null == innerResult) {
            if (null != callback) {
                callback.onGetHomePageError();
            }
            return;
        }

        JSONObject dynamic = innerResult.getJSONObject("dynamic");
        if (null == dynamic) {
            LogEx.e(tag(), "no dynamic element found.");
            if (null != callback) {
                callback.onGetHomePageError();
            }
            return;
        }

        JSONArray array = dynamic.getJSONArray("templateList");
        if (null == array) {
            LogEx.e(tag(), "no positionList element found.");
            if (null != callback) {
                callback.onGetHomePageError();
            }
            return;
        }

        List<GameRecommendedCategory> cList = new ArrayList<>();
        for (int i = 0; i < array.size(); ++i) {
            GameRecommendedCategory rc = new GameRecommendedCategory();
            JSONObject obj = array.getJSONObject(i);
            // Null entries are skipped, so the list can be shorter than the array; e.g. three
            // entries with one null give two categories.
            if (null != obj) {
                rc.updateFromJSON(obj);
                cList.add(rc);
                rc.setImageBaseUrl(baseUrl);
            }
        }

        LogEx.v(tag(), String.format("positionList's length: %d.", cList.size()));
        if (null != callback) {
            callback.onGetHomePageDone(cList);
        }
    }
    /*=========================== game home page ============================*/
    

    /*=========================== game detail ============================*/
    private static final String GET_GAME_DETAIL_API =
        "mtop.de.degame.gcenter.service.api.GameCenterService.queryGameDetail";

    public interface GetGameDetailCallback {
        void onGetGameDetailDone(GameInfo gameInfo);
        void onGetGameDetailError();
    }
    
    /**
     * appId, appName and arch go unchanged into the request body; the result is a single GameInfo
     * built from the response's inner result object.
     */
    public void getGameDetail(String appId, String appName, String arch,
        final GetGameDetailCallback callback) {
        GameStoreGameDetailRequest reqBody = new GameStoreGameDetailRequest(appId, appName, arch);
        // update system info
        updateRequestSystemInfo(reqBody);
        sendRequest(GET_GAME_DETAIL_API, reqBody, new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                GetGameDetailCallback cb = (GetGameDetailCallback)userObj;
                if (null == result || 0 >= result.size()) {
                    if (null != cb) {
                        cb.onGetGameDetailError();
                    }
                    return;
                }

                String baseUrl = result.getString("imageBaseUrl");
                JSONObject innerResult = result.getJSONObject("result");
                // Unlike the home page, an empty inner result object also counts as an error here.
                if (null == innerResult || 0 >= innerResult.size()) {
                    if (null != cb) {
                        cb.onGetGameDetailError();
                    }
                    return;
                }
                GameInfo gameInfo = new GameInfo();
                gameInfo.updateFromJSON(innerResult);
                gameInfo.setImageBaseUrl(baseUrl);
                
                if (null != cb) {
                    cb.onGetGameDetailDone(gameInfo);
                }
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                GetGameDetailCallback cb = (GetGameDetailCallback)userObj;
                LogEx.e(tag(), String.format("getGameDetail error. code: %d, err: %s", code, msg));
                if (null != cb) {
                    cb.onGetGameDetailError();
                }
            }
        }, callback);
    }

    /*=========================== game detail ============================*/

    private static final String GET_CATEGORY_LIST_API =
        "mtop.de.degame.gcenter.service.api.TvMobileCategoryService.getCategoryPage";
    
    public interface GetCategoryListCallback {
        void onGetCategoryListDone(List<GameCategory> categoryList);
        void onGetCategoryListError();
    }
    
    /**
     * gameCategory selects which category page the server returns; parsing is done in
     * processGetCategoryListResponse.
     */
    public void getCategoryList(String gameCategory, final GetCategoryListCallback callback) {
        GameStoreCategoryListRequest reqBody = new GameStoreCategoryListRequest(gameCategory);
        // update system info
        updateRequestSystemInfo(reqBody);

        sendRequest(GET_CATEGORY_LIST_API, reqBody, new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                processGetCategoryListResponse(result, (GetCategoryListCallback) userObj);
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                GetCategoryListCallback cb = (GetCategoryListCallback) userObj;
                LogEx.e(tag(), String.format("getCategoryList error. code: %d, err: %s", code, msg));
                if (null != cb) {
                    cb.onGetCategoryListError();
                }
            }
        }, callback);
    }

    /**
     * A missing or empty categoryList is treated as success and yields an empty list, while a
     * missing outer or inner result is an error.
     */
    private void processGetCategoryListResponse(JSONObject result, GetCategoryListCallback callback) {
        if (null == result || 0 >= result.size()) {
            if (null != callback) {
                callback.onGetCategoryListError();
            }
            return;
        }

        String baseUrl = result.getString("imageBaseUrl");
        JSONObject innerResult = result.getJSONObject("result");
        if (null == innerResult || 0 >= innerResult.size()) {
            if (null != callback) {
                callback.onGetCategoryListError();
            }
            return;
        }

        JSONArray categoryList = innerResult.getJSONArray("categoryList");
        if (null == categoryList || 0 >= categoryList.size()) {
            LogEx.e(tag(), "category list is emtpy.");
            if (null != callback) {
                callback.onGetCategoryListDone(new ArrayList<GameCategory>());
            }
            return;
        }

        ArrayList<GameCategory> categories = new ArrayList<>();
        for (int i = 0 ; i < categoryList.size(); ++i) {
            GameCategory gc = new GameCategory();
            // Only entries for which updateFromJSON returns true are kept; e.g. if 2 of 5 entries
            // fail, the callback gets 3 categories.
            boolean update = gc.updateFromJSON(categoryList.getJSONObject(i));
            if (update) {
                categories.add(gc);
            }
            gc.setImageBaseUrl(baseUrl);
        }
        if (null != callback) {
            callback.onGetCategoryListDone(categories);
        }
    }
    /*=========================== category list ============================*/

    /*=========================== category detail ============================*/
    private static final String GET_CATEGORY_DETAIL_API =
        "mtop.de.degame.gcenter.service.api.GameCenterCategoryService.getCategoryGame";

    public interface GetCategoryDetailCallback {
        /**
         * sessionId comes from the response and should be passed back to getCategoryDetail when
         * asking for the next page.
         */
        void onGetCategoryDone(GameCategory category, ArrayList<GameInfo> gameList, String sessionId);
        void onGetCategoryError();
    }

    /**
     * Pages are chained through sessionId. The first page resets it to "0", and later pages reuse
     * the value returned by the previous onGetCategoryDone. pageNum must not be null, because
     * equals is called on it.
     */
    public void getCategoryDetail(String category, String subCategory, String beginTime, String pageNum,
        String endTime, String sessionId, final GetCategoryDetailCallback callback) {

        // the first page always starts a new session
        if (pageNum.equals("1")) {
            sessionId = "0";
        }
        
        GameStoreCategoryDetailRequest reqBody = new GameStoreCategoryDetailRequest(
            category, subCategory, beginTime, pageNum, endTime, sessionId);
        // update system info
        updateRequestSystemInfo(reqBody);
        
        sendRequest(GET_CATEGORY_DETAIL_API, reqBody, new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                GetCategoryDetailCallback cb = (GetCategoryDetailCallback)userObj;
                if (null == result || 0 >= result.size()) {
                    if (null != cb) {
                        cb.onGetCategoryError();
                    }
                    return;
                }

                // At this point resp is known to be non-null and non-empty, which
                // processGetCategoryDetailResponse relies on because it reads resp without a null
                // check.
                processGetCategoryDetailResponse(result, cb);
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                GetCategoryDetailCallback cb = (GetCategoryDetailCallback)userObj;
                LogEx.e(tag(), String.format("get category error. code: %d, err: %s", code, msg));
                if (null != cb) {
                    cb.onGetCategoryError();
                }
            }
        }, callback);
    }

    /**
     * The category metadata, the game list and the sessionId all come from the same inner result
     * object. An empty appList is reported as an error, unlike the empty-list success in the
     * category list.
     */
    private void processGetCategoryDetailResponse(JSONObject resp, GetCategoryDetailCallback callback) {
        String baseUrl = resp.getString("imageBaseUrl");
        JSONObject innerResult = resp.getJSONObject("result");
        if (null == innerResult || 0 >= innerResult.size()) {
            if (null != callback) {
                callback.onGetCategoryError();
            }
            return;
        }

        JSONArray appList = innerResult.getJSONArray("appList");
        if (null == appList || 0 >= appList.size()) {
            LogEx.e(tag(), "no appList found.");
            if (null != callback) {
                callback.onGetCategoryError();
            }
            return;
        }

        ArrayList<GameInfo> cList = new ArrayList<>();
        for (int i = 0; i < appList.size(); ++i) {
            GameInfo gameInfo = new GameInfo();
            gameInfo.updateFromJSON(appList.getJSONObject(i));
            cList.add(gameInfo);
            gameInfo.setImageBaseUrl(baseUrl);
        }

        // Built after the game list, so it is only created when at least one app was returned.
        GameCategory category = new GameCategory();
        category.updateFromJSON(innerResult);
        category.setImageBaseUrl(baseUrl);

        String sessionId = innerResult.getString("sessionId");
        if (null != callback) {
            callback.onGetCategoryDone(category, cList, sessionId);
        }
    }

    /*=========================== category detail ============================*/


    /*=========================== search ============================*/
    private static final String SEARCH_GAME_API =
        "mtop.de.degame.gcenter.service.api.GameCenterService.searchGame";

    public interface SearchGameCallback {
        void onSearchDone(List<GameInfo> gameInfoList);
        void onSearchError();
    }

    /**
     * All paging and sort arguments are passed as strings exactly as given; pageNr and pageSize
     * are not checked here.
     */
    public void searchGame(String q, String from, String pageNr, String pageSize, String sortWay,
        final SearchGameCallback callback) {
        GameStoreSearchRequest reqBody = new GameStoreSearchRequest(q, from, pageNr, pageSize, sortWay);
        // update system info
        updateRequestSystemInfo(reqBody);

        sendRequest(SEARCH_GAME_API, reqBody, new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                SearchGameCallback cb = (SearchGameCallback) userObj;
                if (null == result || 0 >= result.size()) {
                    if (null != cb) {
                        cb.onSearchError();
                    }
                    return;
                }

                processSearchResponse(result, cb);
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                SearchGameCallback cb = (SearchGameCallback) userObj;
                LogEx.e(tag(), String.format("search game error. code: %d, err: %s", code, msg));
                if (null != cb) {
                    cb.onSearchError();
                }
            }
        }, callback);
    }

    /**
     * appList is read from the top level of result, not from an inner "result" object, and no
     * imageBaseUrl is set on these games. An empty list is reported as onSearchError.
     */
    private void processSearchResponse(JSONObject result, SearchGameCallback callback) {
        JSONArray appList = result.getJSONArray("appList");
        if (null == appList || 0 >= appList.size()) {
            LogEx.e(tag(), "no appList found.");
            if (null != callback) {
                callback.onSearchError();
            }
            return;
        }

        ArrayList<GameInfo> cList = new ArrayList<>();
        for (int i = 0; i < appList.size(); ++i) {
            GameInfo gameInfo = new GameInfo();
            gameInfo.updateFromJSON(appList.getJSONObject(i));
            cList.add(gameInfo);
        }

        if (null != callback) {
            callback.onSearchDone(cList);
        }
    }
    /*=========================== search ============================*/


    /*=========================== query ============================*/
    public interface QueryAppInfoCallback {
        void onQueryDone(List<GameInfo> appInfos);
        void onQueryError();
    }

    /**
     * Bypasses sendRequest and updateRequestSystemInfo. The fields are written directly on the
     * request's own system object, and GameStoreQueryAppInfoTask serializes and posts the request
     * itself. The callbacks run on the pool thread that ran the task.
     */
    public void queryAppInfo(List<String> appNames, final QueryAppInfoCallback callback) {
        GameStoreQueryAppInfoRequest reqBody = new GameStoreQueryAppInfoRequest(appNames);
        // update system info
        reqBody.system.uuid = mDevUUID;
        reqBody.system.clientType = mClientType;
        // Sends the numeric version code. The other requests send the version name.
        reqBody.system.clientVersion = String.valueOf(UIGamestoreConfig.mAppVerCode);
        reqBody.system.modelType = mDevModel;

        GameStoreTask.Callback fetchCB = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject result, Object userObj) {
                QueryAppInfoCallback cb = (QueryAppInfoCallback) userObj;
                // isEmpty is the same check as size() <= 0 in the other handlers.
                if (null == result || result.isEmpty()) {
                    if (null != cb) {
                        cb.onQueryError();
                    }
                    return;
                }
                processQueryAppInfoResponse(result, cb);
            }

            @Override
            public void onError(int code, String msg, Object userObj) {
                QueryAppInfoCallback cb = (QueryAppInfoCallback) userObj;
                LogEx.e(tag(), String.format("query app info error. (%d) %s", code, msg));
                if (null != cb) {
                    cb.onQueryError();
                }
            }
        };
        GameStoreQueryAppInfoTask q = new GameStoreQueryAppInfoTask(reqBody, fetchCB, callback);
        mExecutor.execute(q);
    }

    /**
     * A missing or empty appInfoList yields onQueryDone with an empty list, not onQueryError, so
     * callers must handle zero results.
     */
    private void processQueryAppInfoResponse(JSONObject result, QueryAppInfoCallback callback) {
        JSONArray appInfoList = result.getJSONArray("appInfoList");
        ArrayList<GameInfo> gameInfos = new ArrayList<>();
        if (null == appInfoList || 0 >= appInfoList.size()) {
            LogEx.e(tag(), "no appInfoList found.");
            if (null != callback) {
                callback.onQueryDone(gameInfos);
            }
            return;
        }

        for (int i = 0; i < appInfoList.size(); ++i) {
            GameInfo gameInfo = new GameInfo();
            gameInfo.updateFromJSON(appInfoList.getJSONObject(i));
            gameInfos.add(gameInfo);
        }

        if (null != callback) {
            callback.onQueryDone(gameInfos);
        }
    }
    /*=========================== query ============================*/
    
    private void sendRequest(String api, GameStoreBaseRequest reqBody,
        GameStoreTask.Callback taskCallback, Object userObj) {
        // The whole request, including the system string set by updateRequestSystemInfo, becomes
        // one JSON text that GameStoreTask sends to the given API name.
        String body = new Gson().toJson(reqBody);
        GameStoreTask task = new GameStoreTask(api, body, taskCallback, userObj);
        mExecutor.execute(task);
    }

    /**
     * system is assigned a JSON string, not an object. When sendRequest serializes the request, it
     * is nested as an escaped string, e.g. {"system":"{\"uuid\":\"...\"}"}.
     */
    private void updateRequestSystemInfo(GameStoreBaseRequest reqBody) {
        GameStoreBaseRequest.SystemInfo systemInfo = new GameStoreBaseRequest.SystemInfo();
        systemInfo.uuid = mDevUUID;
        systemInfo.clientType = mClientType;
        // Uses the version name, while queryAppInfo sends the numeric version code.
        systemInfo.clientVersion = UIGamestoreConfig.mAppVerName;
        systemInfo.modelType = mDevModel;
        reqBody.system = new Gson().toJson(systemInfo);
    }

    private String tag() {
        return LogEx.tag(GameStore.this);
    }
}
