/*
 * Holds the app-type query result, which is a list of apps with their type fields. It reports
 * itself valid unconditionally.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.appstore.data.AppListResultDO;

public class MtopTaGetAppTypeResp implements MtopPublic.IMtopDo {
    public AppListResultDO result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
