/*
 * Tracking request whose checkValid requires type and name and leaves property non-null
 * afterwards.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class WeexUtReqDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        if (!StrUtil.isValidStr(type)) {
            return false;
        }

        if (!StrUtil.isValidStr(name)) {
            return false;
        }

        // A null property becomes an empty Properties, so code reading it after validation needs
        // no null check.
        if (property == null) {
            property = new Properties();
        }

        return true;
    }


    // UT 行为类型，AUTO_PV：页面打开(可见), PV_UPDATE：pv 更新，CUSTOM：自定义事件
    public String type;
    // 页面名称或自定义事件 id
    public String name;
    // 页面参数或自定义事件的 key-value 参数
    public Properties property;
}
