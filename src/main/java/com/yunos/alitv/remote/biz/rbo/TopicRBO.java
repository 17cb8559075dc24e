/*
 * Plain data holder for a topic page, with no logic beyond its getters and setters.
 */
package com.yunos.alitv.remote.biz.rbo;

/**
 * A topic page built from a catalog: its title, poster and the catalogs it shows.
 */
public class TopicRBO extends AbstractRBO {
    private Integer topicId;
    private String title;
    private String picUrl;
    private java.util.List<CatalogRBO> catalogList;

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the very list that was set, not a copy, so changes through either reference show in
     * both; it is null until set.
     */
    public java.util.List<CatalogRBO> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(java.util.List<CatalogRBO> catalogList) {
        this.catalogList = catalogList;
    }
}
