/*
 * Takes calls from the web page through the WindVane bridge and routes each one by its action name
 * to one of three private handlers. Each handler parses the JSON argument with JsonUtil and passes
 * the pieces to whichever native handler is registered. The handlers live in static fields, so
 * every plugin instance shares them, and the screen's register and unregister calls apply to all
 * instances. Every recognized call is answered on its callback, either here or by the handler it
 * is passed to.
 */
package com.yunos.tvhelper.videopush;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * The "MovieRequest" JS bridge of the movie presentation page. The page calls one of three
 * proxies, each with a JSON argument {"method": ..., "params": ...}:
 * <ul>
 * <li>{@link MovieConstants#SERVER_PROXY}: method is a cloud API name, params its arguments;
 * handed to the registered ServerAction.</li>
 * <li>{@link MovieConstants#GPLAYER_PROXY}: params describes the TV player (versionCode, module,
 * service) and the media to play; handed to the registered PlayerAction.</li>
 * <li>{@link MovieConstants#NATVIVE_PROXY}: method is one of the TVHELPER_ACTION_* names, params
 * its values (title, uri, path, content, url); handed to the registered AppLocalAction.</li>
 * </ul>
 * The presentation screen registers its handlers while it is in front and removes them when it
 * leaves; a call with no handler registered, or an unknown method, is answered with an error.
 */
public class WVJsApi extends WVApiPlugin {

    public interface PlayerAction {
        void onPlayerActionInvoke(RemotePlayerInfo playerInfo, String actionInfo);
    }

    public interface AppLocalAction {
        void onSetTitleBar(String title);

        void onSetSearchUri(String uri);

        void onIsLogin(WVCallBackContext callBackContext);

        void onStartLogin(WVCallBackContext callBackContext);

        void onGetNetworkState(WVCallBackContext callBackContext);

        void onSaveCacheContent(String uriPath, String content, WVCallBackContext callBackContext);

        void onGetCacheContent(String uriPath, WVCallBackContext callBackContext);

        void onShowProductDetail(String url);

        void onGetVersion(WVCallBackContext callBackContext);
    }

    public interface ServerAction {
        void onServerRequest(String action, String params, WVCallBackContext callback);
    }

    /**
     * Only one handler of each kind is held at a time. Registering replaces the previous one, and
     * each unRegister call clears the field whichever object registered it.
     */
    private static PlayerAction sPlayerAction;
    private static AppLocalAction sAppLocalAction;
    private static ServerAction sServerAction;

    public static void registerPlayAction(PlayerAction action) {
        sPlayerAction = action;
    }

    public static void unRegisterPlayAction() {
        sPlayerAction = null;
    }

    public static void registerApplocalAction(AppLocalAction action) {
        sAppLocalAction = action;
    }

    public static void unRegisteApplocalAction() {
        sAppLocalAction = null;
    }

    public static void registerSeverAction(ServerAction action) {
        sServerAction = action;
    }

    public static void unRegisterServerAction() {
        sServerAction = null;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (MovieConstants.SERVER_PROXY.equals(action)) {
            return onServerProxy(params, callback);
        } else if (MovieConstants.GPLAYER_PROXY.equals(action)) {
            return onPlayerProxy(params, callback);
        } else if (MovieConstants.NATVIVE_PROXY.equals(action)) {
            return onNativeProxy(params, callback);
        }
        // An unknown action name is left unanswered and reported as not handled by returning
        // false. Every branch above returns true, even when it answers with an error.
        return false;
    }

    private boolean onServerProxy(String params, WVCallBackContext callback) {
        // The handler is read once into a local, so an unregister on another thread between the
        // null check and the call can't leave a null to invoke. The other two proxies do the same.
        ServerAction serverAction = sServerAction;
        String method = JsonUtil.getMethod(params);
        if (serverAction == null || method == null) {
            callback.error(JsonUtil.genResult(0));
            return true;
        }
        // The server action takes over the callback and must answer it itself; nothing here
        // reports success.
        serverAction.onServerRequest(method, JsonUtil.getParams(params), callback);
        return true;
    }

    private boolean onPlayerProxy(String params, WVCallBackContext callback) {
        PlayerAction playerAction = sPlayerAction;
        String actionInfo = JsonUtil.getParams(params);
        // Only a missing params value is rejected; the player proxy needs no method name.
        if (playerAction == null || actionInfo == null) {
            callback.error(JsonUtil.genResult(0));
            return true;
        }
        playerAction.onPlayerActionInvoke(JsonUtil.getRemotePlayerInfo(actionInfo), actionInfo);
        // Success is reported as soon as the player action returns, not once the TV player has
        // done anything.
        callback.success(JsonUtil.genResult(1));
        return true;
    }

    private boolean onNativeProxy(String params, WVCallBackContext callback) {
        AppLocalAction local = sAppLocalAction;
        String method = JsonUtil.getMethod(params);
        if (local == null || method == null) {
            callback.error(JsonUtil.genResult(0));
            return true;
        }
        // values is not checked for null here, unlike in the player proxy; it goes to
        // getValueByTag as it is.
        String values = JsonUtil.getParams(params);
        // Title, search uri and product detail get success right after their handler returns. The
        // remaining methods hand over the callback and leave the answer to the AppLocalAction.
        if (MovieConstants.TVHELPER_ACTION_SET_TITLE.equals(method)) {
            local.onSetTitleBar(JsonUtil.getValueByTag(values, "title"));
            callback.success(JsonUtil.genResult(1));
        } else if (MovieConstants.TVHELPER_ACTION_SET_SEARCH_URI.equals(method)) {
            local.onSetSearchUri(JsonUtil.getValueByTag(values, "uri"));
            callback.success(JsonUtil.genResult(1));
        } else if (MovieConstants.TVHELPER_ACTION_SHOW_PRODUCT_DETAIL.equals(method)) {
            local.onShowProductDetail(JsonUtil.getValueByTag(values, "url"));
            callback.success(JsonUtil.genResult(1));
        } else if (MovieConstants.TVHELPER_ACTION_IS_LOGIN.equals(method)) {
            local.onIsLogin(callback);
        } else if (MovieConstants.TVHELPER_ACTION_START_LOGIN.equals(method)) {
            local.onStartLogin(callback);
        } else if (MovieConstants.TVHELPER_ACTION_GET_NETWORK_STATE.equals(method)) {
            local.onGetNetworkState(callback);
        } else if (MovieConstants.TVHELPER_ACTION_SAVE_CACHE_CONTENT.equals(method)) {
            local.onSaveCacheContent(JsonUtil.getValueByTag(values, "path"),
                    JsonUtil.getValueByTag(values, "content"), callback);
        } else if (MovieConstants.TVHELPER_ACTION_GET_CACHE_CONTENT.equals(method)) {
            local.onGetCacheContent(JsonUtil.getValueByTag(values, "path"), callback);
        } else if (MovieConstants.TVHELPER_ACTION_GET_VERSION.equals(method)) {
            local.onGetVersion(callback);
        } else {
            // An unknown method gets the same error result as a missing handler, yet execute still
            // returns true.
            callback.error(JsonUtil.genResult(0));
        }
        return true;
    }
}
