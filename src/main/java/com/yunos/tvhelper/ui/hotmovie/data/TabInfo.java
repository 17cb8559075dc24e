/*
 * Holds a tab's display name and which of four tab kinds it is.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class TabInfo {
    public String  name;
    public TabType type;

    public enum TabType {
        RCOMMEND, MOVIE, EPISODE, CHILDRED
    }
}
