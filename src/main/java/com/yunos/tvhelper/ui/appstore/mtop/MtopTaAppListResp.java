/*
 * Response holding a result list of PpAppDO items; checkValidMtopDo accepts any content, including
 * a null result.
 */
package com.yunos.tvhelper.ui.appstore.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.appstore.data.PpAppDO;

import java.util.ArrayList;

public class MtopTaAppListResp implements MtopPublic.IMtopDo {

    public ArrayList<PpAppDO> result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
