/*
 * Shared constants for the video-push and product-detail code. They cover intent action names,
 * package names, an integer version threshold, page URLs, intent extra keys, a remote API name,
 * proxy names and a query suffix for product URLs.
 */
package com.yunos.tvhelper.videopush;

public class MovieConstants {

    public static final String GPLAYER_ACTION = "com.yunos.gplayer.action"; 

    /**
     * The action names below share this string as their prefix, each adding one operation name.
     */
    public static final String TVHELPER_ACTION = "com.yunos.tvhelper.action";
    public static final String TVHELPER_ACTION_IS_LOGIN = "com.yunos.tvhelper.action.isLogin";
    public static final String TVHELPER_ACTION_START_LOGIN = "com.yunos.tvhelper.action.startLogin";
    public static final String TVHELPER_ACTION_SET_SEARCH_URI = "com.yunos.tvhelper.action.setSearchUri";
    public static final String TVHELPER_ACTION_SET_TITLE = "com.yunos.tvhelper.action.setTitle";
    public static final String TVHELPER_ACTION_SHOW_PRODUCT_DETAIL = "com.yunos.tvhelper.action.showProductDetail";
    public static final String TVHELPER_ACTION_SAVE_CACHE_CONTENT = "com.yunos.tvhelper.action.saveCacheContent";
    public static final String TVHELPER_ACTION_GET_CACHE_CONTENT = "com.yunos.tvhelper.action.getCacheContent";
    public static final String TVHELPER_ACTION_GET_VERSION = "com.yunos.tvhelper.action.getVersion";
    public static final String TVHELPER_ACTION_GET_NETWORK_STATE = "com.yunos.tvhelper.action.getNetworkState";

    /**
     * The action used to bind to or start the player service, as opposed to the package name
     * below.
     */
    public static final String GPLAYER_SERVICE_ACTION_NAME = "com.yunos.intent.action.GPLAYER_SERVICE";

    public static final String GPLAYER_PACKAGE_NAME = "com.yunos.tv.gplayer";
    public static final String APPSTORE_PACKAGE_NAME = "com.yunos.tv.appstore";

    public static final int APPSTORE_SUPPORT_GPLAYER_VERSION = 2100240000;

    // 电影URL
    public static final String MOVIE_SERIAL_URL = "http://act.yun.taobao.com/market/yunos/tv_movie.php#type=recommend";
    
    /**
     * Ends with "?", so a detail URL is built by appending query parameters straight after it.
     */
    public static final String MOVIE_DETAIL_BEGIN = "http://act.yun.taobao.com/market/yunos/tv_movie_detail.php?";

    /**
     * Intent extra and JSON keys; MOVIE_PRODUCT_URL is the extra both product detail activities
     * read their page URL from.
     */
    public static final String MOVIE_URL = "url";

    public static final String MOVIE_PRODUCT_URL = "productUrl";

    /**
     * A remote API name, of the kind MtopUtil.callApi takes as its first argument.
     */
    public static final String MTOP_ADD_UPDATE_LOG = "mtop.yunos.alitvvideo.ta.addOrUpdatePlayLog";

    /**
     * Names for the three proxy kinds: server, player and native.
     */
    public static final String SERVER_PROXY = "serverProxy";
    public static final String GPLAYER_PROXY = "gplayerProxy";
    public static final String NATVIVE_PROXY = "nativeProxy";
    
    /**
     * Starts with "&", so it can only be appended to a URL that already has a query string. Both
     * detail activities add it to the product URL before loading.
     */
    public static final String TVHELPER_TAOBAO_TTID = "&ttid=YOUR_TTID";
}
