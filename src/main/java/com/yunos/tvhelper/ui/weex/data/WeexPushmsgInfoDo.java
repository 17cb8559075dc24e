/*
 * Total and unread counts; checkValid does not compare them.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexPushmsgInfoDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public int totalCount;
    public int unreadCount;
}
