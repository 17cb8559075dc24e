/*
 * Holds the string values a push message's type field can take, marking a jump to an app, a movie,
 * a game or a web page; PushMessageItemBase compares its type against the movie value.
 */
package com.yunos.tvhelper.push.api;

public class PushApiConstDefine {

    // 跳转类型
    /**
     * app<br>
     * 跳转类型为应用<br>
     */
    public static final String PUSHMSG_TYPE_APP         = "app";

    /**
     * movie<br>
     * 跳转类型为电影<br>
     * mAppUrl中含有id字段，请使用QueryMovieId()获得电影id<br>
     */
    public static final String PUSHMSG_TYPE_MOVIE       = "movie";

    /**
     * game<br>
     * 跳转类型为游戏<br>
     */
    public static final String PUSHMSG_TYPE_GAME        = "game";

    /**
     * url<br>
     * 跳转类型为网页<br>
     */
    public static final String PUSHMSG_TYPE_URL         = "url";

}
