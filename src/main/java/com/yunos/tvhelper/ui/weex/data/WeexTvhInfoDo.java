/*
 * Holds three version and system strings; checkValid accepts every instance, even one with all
 * fields null.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexTvhInfoDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    // 云助手版本，比如 5.1.1
    public String tvhelper_version;
    // 操作系统，比如 Android
    public String system;
    // 操作系统版本，比如：1.0.0
    public String system_version;
}
