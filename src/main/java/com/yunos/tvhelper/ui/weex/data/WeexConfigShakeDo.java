/*
 * Carries a single support flag; checkValid accepts every instance.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConfigShakeDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public boolean support;
}
