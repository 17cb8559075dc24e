/*
 * Response envelope of api name, status code and payload; checkValid always passes.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexRespDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    // 接口名
    public String api;
    // 0：成功，>0：失败
    public int code;
    // 返回内容，成功返回成功内容，失败返回错误信息
    public Object data;
}
