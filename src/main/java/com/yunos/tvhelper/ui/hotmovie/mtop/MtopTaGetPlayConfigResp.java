/*
 * Response wrapping the play configuration as a list of PlayerDO in result, accepted without
 * validation.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.PlayerDO;

import java.util.List;

public class MtopTaGetPlayConfigResp implements MtopPublic.IMtopDo {
    public List<PlayerDO> result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
