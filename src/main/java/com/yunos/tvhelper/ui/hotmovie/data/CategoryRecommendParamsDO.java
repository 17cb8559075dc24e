/*
 * Paging request for a category: category id, page index and page size.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class CategoryRecommendParamsDO {

    /**
     * 分类ID
     */
    public int channelType;

    /**
     * 页索引
     */
    public int page;

    /**
     * 分页大小
     */
    public int pageSize;
}
