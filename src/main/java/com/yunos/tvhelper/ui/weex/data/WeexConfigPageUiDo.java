/*
 * Title bar and bottom bar flags; checkValid always returns true.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConfigPageUiDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public boolean titleBar;
    public boolean bottomBar;
}
