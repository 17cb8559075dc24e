/*
 * Wraps one string that getData exposes; checkValid always passes.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexObjDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    /**
     * Returns mString only if StrUtil.isValidStr accepts it, otherwise null.
     */
    public Object getData() {
        if (StrUtil.isValidStr(mString)) {
            return mString;
        } else {
            return null;
        }
    }


    public String mString;
}
