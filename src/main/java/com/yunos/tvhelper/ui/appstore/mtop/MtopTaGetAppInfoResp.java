/*
 * Response holding one app's details as strings, numeric-looking ones such as size, downloadTimes
 * and score included, plus a recommend list of AppDO; validation accepts any content.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.appstore.data.AppDO;

import java.util.List;

public class MtopTaGetAppInfoResp implements MtopPublic.IMtopDo {

    public String appId;
    public String name;
    public String icon;
    public String size;
    public String downloadTimes;
    public String desc;
    public String version;
    public String score;
    public String developer;
    public String packageName;

    public List<AppDO> recommend;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
