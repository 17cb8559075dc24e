/*
 * A category's display name together with its int channel type.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class MovieCategoryDO {

    public String channelName;
    public int channelType;

}
