/*
 * A program listed under a category, with ids, names, pictures and view type, all kept as strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class MovieCategoryProgramDO {

    public String actor;
    public String channelType;
    public String extShowId;
    public String id;
    public String mark;
    public String name;
    public String picUrl;
    public String picUrlHorizontal;
    public String viewType;

}
