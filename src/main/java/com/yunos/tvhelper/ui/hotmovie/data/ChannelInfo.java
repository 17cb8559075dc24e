/*
 * A plain data holder for a channel's id, name and type strings.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class ChannelInfo{

    public String id;
    public String name;
    public String type;
}
