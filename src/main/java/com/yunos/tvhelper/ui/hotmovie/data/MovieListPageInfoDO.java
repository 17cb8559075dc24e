/*
 * Paging info for a movie list, kept as strings; the sample's 149 items at 20 per page give 8
 * pages.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class MovieListPageInfoDO {

    /**
     * totalSize : 149
     * pageNo : 1
     * pageSize : 20
     * totalPage : 8
     */

    public String totalSize;
    public String pageNo;
    public String pageSize;
    public String totalPage;
}
