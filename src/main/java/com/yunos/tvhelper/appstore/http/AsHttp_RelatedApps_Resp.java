/*
 * Reply carrying a list of related app records; isValidResp always passes and does not check the
 * records.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tvhelper.appstore.data.GetRelatedAppsDO;

import java.util.ArrayList;
import java.util.List;

public class AsHttp_RelatedApps_Resp extends AsHttpBaseResp {

    public List<GetRelatedAppsDO> getRelatedAppsList = new ArrayList<GetRelatedAppsDO>();

    @Override
    public boolean isValidResp() {
        return true;
    }

}
