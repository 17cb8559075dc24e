/*
 * Response carrying a single BenefitModel for the VIP benefit request; model may be null and is
 * not checked.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.BenefitModel;

public class MtopYoukuVipBenefitResp implements MtopPublic.IMtopDo {
    public BenefitModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
