/*
 * Holds a single title string; checkValid accepts any value, including null.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNavTitleDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    // 页面标题
    public String title;
}
