/*
 * Pairs a bizType with an extra payload string; checkValid validates neither field.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNewPageDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    public String bizType;

    /**
     * 业务具体传递数据，json 串
     */
    public String extra;
}
