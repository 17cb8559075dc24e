/*
 * Holds the boolean result of a user favorite push reply; the validity check always passes.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class TvPublicPushUserFavoriteResp implements MtopPublic.IMtopDo {
    public boolean result = false;

    /** default constructor */
    public TvPublicPushUserFavoriteResp() {
        // empty
    }

    @Override
    public boolean checkValidMtopDo() {
        // all ok
        return true;
    }
}
