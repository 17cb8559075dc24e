/*
 * A recommended program on a detail page, with names, thumbnails, mark and score, all kept as
 * strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class DetailRecommendDO {
    // programId
    public String programId;

    // showName
    public String showName;

    // showSubtitle
    public String showSubtitle;

    // showThumbUrl
    public String showThumbUrl;

    // showVthumbUrl
    public String showVthumbUrl;

    // mark
    public String mark;

    // score
    public String score;

    /**
     * Show id, kept apart from programId above.
     */
    public String showId;
}
