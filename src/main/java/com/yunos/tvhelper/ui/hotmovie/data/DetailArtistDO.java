/*
 * One person on a detail page: job, name, thumbnail URL and person id.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class DetailArtistDO {
    // job
    public String job;

    // name
    public String name;

    // thumbUrl
    public String thumbUrl;

    // personId
    public String personId;
}
