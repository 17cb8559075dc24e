/*
 * Show and animation flags; checkValid always returns true.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNowbarDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public boolean show;
    public boolean animation;
}
