/*
 * Request description whose checkValid rejects an api that StrUtil.isValidStr refuses and defaults
 * the version.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexMtopReqDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        if (!StrUtil.isValidStr(api)) {
            return false;
        }

        // A version that StrUtil.isValidStr rejects is overwritten with 1.0 in place, so readers
        // after validation see a version.
        if (!StrUtil.isValidStr(version)) {
            version = "1.0";
        }

        return true;
    }


    // API接口名，比如：mtop.taobao.sample
    public String api;

    // 接口版本，比如1.0
    public String version;

    // 请求参数，如果需要多个参数，必须做成json串
    public String params;

    // 是否需要获取ecode，true：需要，false：不需要
    public boolean needEcode;
}
