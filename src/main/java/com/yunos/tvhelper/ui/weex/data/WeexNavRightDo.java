/*
 * Icon entry; checkValid passes only when icon satisfies StrUtil.isValidStr, and fromNative is
 * never checked.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexNavRightDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return StrUtil.isValidStr(icon);
    }


    // 右上角入口icon
    public String icon;

    //右上角入口来源
    public boolean fromNative;
}
