/*
 * Singleton client for a remote game-store service that turns each public query into a background
 * request and reports the parsed result through a caller-supplied callback. Each query builds a
 * request object, stamps it with device and client info, serializes it with Gson and runs it as a
 * task on a cached thread pool. The task's Callback receives the fastjson response and the
 * caller's callback (passed through as userData), then parses the response into GameInfo,
 * GameCategory or GameRecommendedCategory objects. Device model and UUID are shared fields,
 * refreshed from DevMgr's remote-control device at construction, before most requests and on
 * device-status notifications, and cleared when the device disconnects or is removed. queryAppInfo
 * is the exception: it fills its system info directly and runs its own task type.
 */
package com.yunos.lib.tvhelperengine.gamestore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreBaseRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreCategoryDetailRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreCategoryListRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreGameDetailRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreGetHomePageRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreQueryAppInfoRequest;
import com.yunos.tvhelper.ui.gamestore.model.request.GameStoreSearchRequest;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.tvhelper.ui.gamestore.model.GameStoreQueryAppInfoTask;
import com.yunos.tvhelper.ui.gamestore.model.GameStoreTask;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GameStore {
    /**
     * Service method names handed to GameStoreTask, which selects the remote endpoint with them;
     * queryAppInfo uses none of these.
     */
    private static final String GET_HOME_PAGE_API = "mtop.de.degame.gcenter.service.api.GameCenterHomepageService.getHomePage";
    private static final String GET_GAME_DETAIL_API = "mtop.de.degame.gcenter.service.api.GameCenterService.queryGameDetail";
    private static final String GET_CATEGORY_LIST_API = "mtop.de.degame.gcenter.service.api.TvMobileCategoryService.getCategoryPage";
    private static final String GET_CATEGORY_DETAIL_API = "mtop.de.degame.gcenter.service.api.GameCenterCategoryService.getCategoryGame";
    private static final String SEARCH_GAME_API = "mtop.de.degame.gcenter.service.api.GameCenterService.searchGame";

    /**
     * Created eagerly, so the constructor runs when the class is first loaded. If DevMgr has no
     * advanced interface at that moment, the observer is never registered and device info is
     * refreshed only per request.
     */
    private static GameStore _instance = new GameStore();

    /**
     * Keeps mDevModel and mDevUUID in step with the remote-control device between requests. This
     * matters most for queryAppInfo, which reads mDevUUID without refreshing it.
     */
    private DevMgr.DevMgrStatusObserver mDevMgrStatusObserver = new DevMgr.DevMgrStatusObserver() {
        @Override
        public void notify(final DevMgr.DeviceMgrStatus status, Object obj) {


            // A newly added or connected device triggers a re-read, so both fields may become
            // empty strings if DevMgr reports no device info.
            if (status == DevMgr.DeviceMgrStatus.STATUS_ADD_TV_STATUS_CHANGE
                    || status == DevMgr.DeviceMgrStatus.STATUS_RC_CONNECTED) {
                updateDevModelAndUUID();
            } else if (status == DevMgr.DeviceMgrStatus.STATUS_RC_DISCONNECTED
                    || status == DevMgr.DeviceMgrStatus.STATUS_REMOVE_TV) {
                // On disconnect or removal both fields are blanked rather than left stale, so
                // requests sent before the next refresh carry empty model and UUID.
                mDevModel = "";
                mDevUUID = "";
            }

            LogEx.i(tag(), String.format("device model type changes to : %s (%s), %s",
                    mDevModel, mDevUUID, status));

        }
    };

    /**
     * Unbounded cached pool: simultaneous requests each get a thread and run in parallel, so their
     * callbacks may arrive in any order.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();
    private String mDevModel = "";
    private String mDevUUID = "";
    /**
     * Sent as clientType in every request, including queryAppInfo.
     */
    private String mClientType = "android_tvhelper";

    public static GameStore getInstance() {
        return _instance;
    }

    /**
     * The value holds only until the next updateDevModelAndUUID call, which any request other than
     * queryAppInfo makes. A device-status notification also overwrites it.
     */
    public void setDevUUID(final String uuid) {
        mDevUUID = uuid;
    }

    /**
     * The caller's callback travels as userData and is cast back in the task callbacks. A null
     * callback is allowed and simply discards the result or error.
     */
    public void getHomePage(final GetHomePageCallback callback) {
        GameStoreGetHomePageRequest request = new GameStoreGetHomePageRequest();

        updateRequestSystemInfo(request);

        GameStoreTask.Callback taskCallback = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject response, Object userData) {
                processGetHomePageResponse(response, (GetHomePageCallback) userData);
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {
                GetHomePageCallback cb = (GetHomePageCallback) userData;
                LogEx.e(tag(), String.format("getHomePage error. code: %d, err: %s", errorCode, errString));

                if (cb != null) {
                    cb.onGetHomePageError();
                }
            }
        };

        sendRequest(GET_HOME_PAGE_API, request, taskCallback, callback);
    }

    /**
     * Walks response → result → dynamic → templateList and reports an error if any level is
     * missing. An empty templateList is not an error: it yields onGetHomePageDone with an empty
     * list.
     */
    private void processGetHomePageResponse(JSONObject response, GetHomePageCallback callback) {
        if (null == response || response.size() <= 0) {
            if (callback != null) {
                callback.onGetHomePageError();
            }

            return;
        }

        // imageBaseUrl sits at the top level of the response, beside result, and may be null. It
        // is copied into every parsed item.
        String imageBaseUrl = response.getString("imageBaseUrl");

        JSONObject result = response.getJSONObject("result");
        if (null == result) {
            if (callback != null) {
                callback.onGetHomePageError();
            }

            return;
        }

        JSONObject dynamicJsonObj = result.getJSONObject("dynamic");
        if (dynamicJsonObj == null) {
            LogEx.e(tag(), "no dynamic element found.");

            if (callback != null) {
                callback.onGetHomePageError();
            }

            return;
        }

        JSONArray templateList = dynamicJsonObj.getJSONArray("templateList");
        if (templateList == null) {
            LogEx.e(tag(), "no positionList element found.");

            if (callback != null) {
                callback.onGetHomePageError();
            }

            return;
        }

        List<GameRecommendedCategory> categories = new ArrayList<GameRecommendedCategory>();
        // Entries that are not JSON objects come back null and are skipped. For example, 3 entries
        // with one null give 2 categories.
        for (int i = 0; i < templateList.size(); ++i) {
            GameRecommendedCategory category = new GameRecommendedCategory();

            JSONObject jobj = templateList.getJSONObject(i);
            if (jobj != null) {
                category.updateFromJSON(jobj);

                categories.add(category);

                category.setImageBaseUrl(imageBaseUrl);
            }
        }

        LogEx.v(tag(), String.format("positionList's length: %d.", categories.size()));

        if (callback != null) {
            callback.onGetHomePageDone(categories);
        }
    }

    public void getGameDetail(final String id, final String pkgName, final String pkgVer, final GetGameDetailCallback callback) {
        GameStoreGameDetailRequest request = new GameStoreGameDetailRequest(id, pkgName, pkgVer);

        updateRequestSystemInfo(request);

        GameStoreTask.Callback taskCallback = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject response, Object userData) {
                GetGameDetailCallback cb = (GetGameDetailCallback) userData;

                // Unlike the home page, an empty result object here also counts as an error, not
                // only a missing one.
                if (null == response || response.size() <= 0) {
                    if (cb != null) {
                        cb.onGetGameDetailError();
                    }

                    return;
                }

                String imageBaseUrl = response.getString("imageBaseUrl");

                JSONObject result = response.getJSONObject("result");
                if (null == result || result.size() <= 0) {
                    if (cb != null) {
                        cb.onGetGameDetailError();
                    }

                    return;
                }

                GameInfo info = new GameInfo();
                info.updateFromJSON(result);
                info.setImageBaseUrl(imageBaseUrl);

                if (cb != null) {
                    cb.onGetGameDetailDone(info);
                }
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {
                GetGameDetailCallback cb = (GetGameDetailCallback) userData;
                LogEx.e(tag(), String.format("getGameDetail error. code: %d, err: %s", errorCode, errString));

                if (cb != null) {
                    cb.onGetGameDetailError();
                }
            }
        };

        sendRequest(GET_GAME_DETAIL_API, request, taskCallback, callback);
    }

    /**
     * Follows the same pattern as getHomePage: the platform goes into the request, and parsing is
     * delegated to processGetCategoryListResponse.
     */
    public void getCategoryList(final String platform, final GetCategoryListCallback callback) {
        GameStoreCategoryListRequest request = new GameStoreCategoryListRequest(platform);

        updateRequestSystemInfo(request);

        GameStoreTask.Callback taskCallback = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject response, Object userData) {
                processGetCategoryListResponse(response, (GetCategoryListCallback) userData);
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {
                GetCategoryListCallback cb = (GetCategoryListCallback) userData;
                LogEx.e(tag(), String.format("getCategoryList error. code: %d, err: %s", errorCode, errString));

                if (cb != null) {
                    cb.onGetCategoryListError();
                }
            }
        };

        sendRequest(GET_CATEGORY_LIST_API, request, taskCallback, callback);
    }

    /**
     * A missing response or result is an error, but a missing or empty categoryList is treated as
     * success with an empty list.
     */
    private void processGetCategoryListResponse(JSONObject response, GetCategoryListCallback cb) {
        if (null == response || response.size() <= 0) {
            if (cb != null) {
                cb.onGetCategoryListError();
            }
            return;
        }

        final String imageBaseUrl = response.getString("imageBaseUrl");

        JSONObject result = response.getJSONObject("result");
        if (null == result || result.size() <= 0) {
            if (cb != null) {
                cb.onGetCategoryListError();
            }
            return;
        }

        JSONArray catArray = result.getJSONArray("categoryList");
        if (null == catArray || catArray.size() <= 0) {
            LogEx.e(tag(), "category list is emtpy.");

            if (cb != null) {
                cb.onGetCategoryListDone(new ArrayList<GameCategory>());
            }

            return;
        }

        ArrayList<GameCategory> categories = new ArrayList<GameCategory>();
        for (int i = 0; i < catArray.size(); ++i) {
            JSONObject jobj = catArray.getJSONObject(i);

            GameCategory c = new GameCategory();
            // A category is kept only when updateFromJSON reports success. For example, 4 entries
            // where one fails give 3 categories.
            if (c.updateFromJSON(jobj)) {
                categories.add(c);
            }
            // This runs after the add, on the same object reference, so kept categories receive
            // the URL through the list as well.
            c.setImageBaseUrl(imageBaseUrl);
        }

        if (cb != null) {
            cb.onGetCategoryListDone(categories);
        }
    }

    /**
     * Paging is driven by strings. pageNo must not be null, since equals is called on it directly.
     */
    public void getCategoryDetail(String catId, String platform, String sort, String pageNo, String itemPerPage, String sessionId, final GetCategoryDetailCallback callback) {
        // 第一次session设成0
        String requestSessionId = pageNo.equals("1") ? "0" : sessionId;

        GameStoreCategoryDetailRequest request = new GameStoreCategoryDetailRequest(catId, platform, sort, pageNo, itemPerPage, requestSessionId);

        updateRequestSystemInfo(request);

        GameStoreTask.Callback taskCallback = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject response, Object userData) {
                GetCategoryDetailCallback cb = (GetCategoryDetailCallback) userData;
                
                if (null == response || response.size() <= 0) {
                    if (cb != null) {
                        cb.onGetCategoryError();
                    }
                    return;
                }

                // Null and empty responses are filtered here, so processGetCategoryDetailResponse
                // can assume a non-null resp.
                processGetCategoryDetailResponse(response, cb);
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {
                GetCategoryDetailCallback cb = (GetCategoryDetailCallback) userData;
                LogEx.e(tag(), String.format("get category error. code: %d, err: %s", errorCode, errString));

                if (cb != null) {
                    cb.onGetCategoryError();
                }
            }
        };
        sendRequest(GET_CATEGORY_DETAIL_API, request, taskCallback, callback);
    }

    /**
     * Unlike the category list, an empty appList is reported as an error. The category's own
     * metadata is parsed from the same result object that holds the app list.
     */
    private void processGetCategoryDetailResponse(JSONObject resp,
            GetCategoryDetailCallback callback) {
        
        String imageBaseUrl = resp.getString("imageBaseUrl");
        
        JSONObject result = resp.getJSONObject("result");
        
        if(null == result || result.size() <= 0){
            if (callback != null) {
                callback.onGetCategoryError();
            }

            return;
        }

        JSONArray appListArray = result.getJSONArray("appList");
        if(null == appListArray || appListArray.size() <=0){
            LogEx.e(tag(), "no appList found.");
            if (callback != null) {
                callback.onGetCategoryError();
            }

            return;
        }
        
        ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
        
        for (int index = 0; index < appListArray.size(); index ++){
            GameInfo info = new GameInfo();
            // A non-object entry gives a null JSONObject to updateFromJSON, which may or may not
            // tolerate it; every entry is added either way.
            info.updateFromJSON(appListArray.getJSONObject(index));
            gameInfos.add(info);
            
            info.setImageBaseUrl(imageBaseUrl);
        }
        
        GameCategory category = new GameCategory();
        category.updateFromJSON(result);
        category.setImageBaseUrl(imageBaseUrl);
        
        // The returned sessionId may be null. It is passed unchanged to the caller, which supplies
        // it for the following page.
        String sessionId = result.getString("sessionId");
        if (callback != null) {
            callback.onGetCategoryDone(category, gameInfos, sessionId);
        }
    }

    /**
     * Same flow as the other queries. Note that search results are not given an imageBaseUrl.
     */
    public void searchGame(String keyword, String sort, String catId, String pageNo, String itemPerPage, final SearchGameCallback callback) {

        GameStoreSearchRequest request = new GameStoreSearchRequest(keyword, sort,catId, pageNo, itemPerPage);

        updateRequestSystemInfo(request);

        GameStoreTask.Callback taskCalback = new GameStoreTask.Callback() {

            @Override
            public void onDone(JSONObject response, Object userData) {
                SearchGameCallback cb = (SearchGameCallback) userData;
                
                if (null == response || response.size() <= 0) {
                    if (cb != null) {
                        cb.onSearchError();
                    }
                    return;
                }

               processSearchResponse(response, cb);
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {

                SearchGameCallback cb = (SearchGameCallback) userData;
                LogEx.e(tag(), String.format("search game error. code: %d, err: %s", errorCode, errString));

                if (cb != null) {
                    cb.onSearchError();
                }
            }
        };

        sendRequest(SEARCH_GAME_API, request, taskCalback, callback);
    }

    /**
     * Reads appList from the top level of the response, not from under result as category detail
     * does. No results is reported as onSearchError, not as an empty success.
     */
    private void processSearchResponse(JSONObject resp, SearchGameCallback callback) {
        JSONArray appListArray = resp.getJSONArray("appList");
        
        if (null == appListArray || appListArray.size() <= 0) {
            LogEx.e(tag(), "no appList found.");
            if (callback != null) {
                callback.onSearchError();
            }

            return;
        }
        
        ArrayList<GameInfo> gameInfos =  new ArrayList<GameInfo>();
        for (int i = 0; i < appListArray.size(); ++i) {
            GameInfo info = new GameInfo();
            info.updateFromJSON(appListArray.getJSONObject(i));
            gameInfos.add(info);
        }
        
        if (callback != null) {
            callback.onSearchDone(gameInfos);
        }
    }

    
    /**
     * Skips updateRequestSystemInfo, so the device info is not refreshed first. The request's
     * system fields are set one by one instead of as a JSON string: the cached UUID, the numeric
     * version code rather than the version name, and a fixed model type.
     */
    public void queryAppInfo(List<String> pkgNameList, final QueryAppInfoCallback callback) {
        GameStoreQueryAppInfoRequest request = new GameStoreQueryAppInfoRequest(pkgNameList);
        
        request.system.uuid = mDevUUID;
        request.system.clientType = mClientType;
        request.system.clientVersion = String.valueOf(GLB.mAppVerCode);
        request.system.modelType = "MagicBox1s_Pro";
        
        GameStoreTask.Callback taskCallback = new GameStoreTask.Callback() {
            @Override
            public void onDone(JSONObject response, Object userData) {
                QueryAppInfoCallback cb = (QueryAppInfoCallback) userData;

                if (null == response || response.isEmpty()) {
                    if (cb != null) {
                        cb.onQueryError();
                    }
                    return;
                }
                processQueryAppInfoResponse(response, cb);
            }

            @Override
            public void onError(int errorCode, String errString, Object userData) {
                QueryAppInfoCallback cb = (QueryAppInfoCallback) userData;
                LogEx.e(tag(), String.format("query app info error. (%d) %s", errorCode, errString));

                if (cb != null) {
                    cb.onQueryError();
                }
            }
        };

        // Runs GameStoreQueryAppInfoTask directly instead of going through sendRequest. No api
        // name is given, and the request is handed over as an object rather than pre-serialized
        // JSON.
        mExecutor.execute(new GameStoreQueryAppInfoTask(request, taskCallback, callback));
    }
    
    /**
     * A missing or empty appInfoList is reported as success with an empty list, unlike search,
     * where the same case is an error.
     */
    private void processQueryAppInfoResponse(JSONObject response, QueryAppInfoCallback callback) {
        JSONArray appListArray = response.getJSONArray("appInfoList");
        
        ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
        if(null == appListArray || appListArray.size() <= 0){
            LogEx.e(tag(), "no appInfoList found.");
            if(callback != null){
                callback.onQueryDone(gameInfos);
            }
            return;
        }
        
        for(int i = 0; i < appListArray.size(); i++){
            GameInfo info = new GameInfo();
            info.updateFromJSON(appListArray.getJSONObject(i));
            gameInfos.add(info);
        }
        
        if(callback != null){
            callback.onQueryDone(gameInfos);
        }
    }
    
    /**
     * The request is serialized to JSON here, on the caller's thread. Changes made to the request
     * object after this call therefore do not reach the task.
     */
    private void sendRequest(String api, GameStoreBaseRequest request, GameStoreTask.Callback callback, Object userData) {
        String reqData = new Gson().toJson(request);

        GameStoreTask task = new GameStoreTask(api, reqData, callback, userData);

        mExecutor.execute(task);
    }

    /**
     * Refreshes device info first so each request carries the current remote-control device.
     */
    private void updateRequestSystemInfo(GameStoreBaseRequest request) {
        updateDevModelAndUUID();

        GameStoreBaseRequest.SystemInfo systemInfo = new GameStoreBaseRequest.SystemInfo();
        systemInfo.uuid = mDevUUID;
        systemInfo.clientType = mClientType;
        systemInfo.clientVersion = GLB.mAppVerName;
        systemInfo.modelType = mDevModel;

        // system is stored as a JSON string inside the request. When sendRequest serializes the
        // whole request, system therefore appears as an escaped string, for example
        // "{\"uuid\":\"...\"}", not as a nested object.
        request.system =new Gson().toJson(systemInfo);
    }

    /**
     * Private, so only the eager singleton exists. It registers for device-status changes and
     * takes an initial snapshot when DevMgr is available.
     */
    private GameStore() {
        if (DevMgr.getAdvancedDevMgrInterface() != null) {
            DevMgr.getAdvancedDevMgrInterface().registerObserver( mDevMgrStatusObserver);

            updateDevModelAndUUID();
        } else {
            LogEx.e(tag(), "DevMgr.getAdvancedDevMgrInterface() return null.");
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Both fields are reset first, so having no interface or no remote-control device leaves them
     * as empty strings.
     */
    private void updateDevModelAndUUID() {
        mDevModel = "";
        mDevUUID = "";
        if (DevMgr.getAdvancedDevMgrInterface() != null
                && DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice() != null) {
            DeviceItem item = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
            // If the device has no info, model and UUID both stay empty.
            if (item.getDevInfo() != null) {
                mDevModel = item.getDevInfo().mModel;
                mDevUUID = item.getDevInfo().mDevUUID;
            }
            // Nulls from the device info are normalized to "", so callers and log formatting never
            // see null.
            mDevModel = (mDevModel == null ? "" : mDevModel);
            mDevUUID = (mDevUUID == null ? "" : mDevUUID);
        }


        LogEx.i(tag(), String.format("device model : %s  uuid : %s", mDevModel, mDevUUID));
    }

    /**
     * For each response it handles, this class calls exactly one of the pair. An empty home page
     * still goes to onGetHomePageDone.
     */
    public interface GetHomePageCallback {
        void onGetHomePageDone(List<GameRecommendedCategory> positions);
        void onGetHomePageError();
    }

    public interface GetGameDetailCallback {
        void onGetGameDetailDone(GameInfo info);

        void onGetGameDetailError();
    }

    public interface GetCategoryListCallback {
        void onGetCategoryListDone(List<GameCategory> categories);

        void onGetCategoryListError();
    }

    /**
     * sessionId in onGetCategoryDone is the value to pass back to getCategoryDetail when
     * requesting the next page.
     */
    public interface GetCategoryDetailCallback {
        void onGetCategoryDone( GameCategory category, ArrayList<GameInfo> gameInfos,  String sessionId);
        void onGetCategoryError();
    }

    public interface SearchGameCallback {
        void onSearchDone(List<GameInfo> gameInfoList);
        void onSearchError();
    }

    /**
     * onQueryDone may receive an empty list when the service returns no appInfoList. onQueryError
     * is used only for task errors and empty responses.
     */
    public interface QueryAppInfoCallback {
        void onQueryDone(List<GameInfo> gameInfos);

        void onQueryError();
    }
}
