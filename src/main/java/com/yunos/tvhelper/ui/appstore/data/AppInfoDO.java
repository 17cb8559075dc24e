/*
 * Plain holder pairing an app-info response with progress and an existence flag.
 */
package com.yunos.tvhelper.ui.appstore.data;

import com.yunos.tvhelper.ui.appstore.mtop.MtopTaGetAppInfoResp;

/**
 * 应用详情的DO
 */
public class AppInfoDO {
    public MtopTaGetAppInfoResp appInfo;
    public int progress;
    public boolean isExist;
}
