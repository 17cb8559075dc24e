/*
 * Program details inside a play-log entry: name, score, mark, pictures, promo type and 4K flag,
 * all kept as strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class UserPlayLogProgramExtDO {

    /**
     * name : 血色将至
     * score : 7.8
     * mark : 7.8
     * promoType : 3
     * is4k : 0
     */

    public String name;
    public String score;
    public String mark;
    public String picHorizontal;
    public String picUrl;
    public String promoType;
    public String is4k;
}
