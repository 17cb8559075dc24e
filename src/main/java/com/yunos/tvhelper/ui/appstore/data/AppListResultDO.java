/*
 * Plain holder wrapping a list of typed app entries, nothing else.
 */
package com.yunos.tvhelper.ui.appstore.data;

import java.util.ArrayList;

/**
 * App List Result
 */
public class AppListResultDO {
    public ArrayList<AppInfoWithTypeDO> appInfoList;
}
