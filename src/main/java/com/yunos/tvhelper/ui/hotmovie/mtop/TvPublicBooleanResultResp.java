/*
 * Generic response holding one boolean result field, accepted without checks.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class TvPublicBooleanResultResp implements MtopPublic.IMtopDo {
    public boolean result;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
