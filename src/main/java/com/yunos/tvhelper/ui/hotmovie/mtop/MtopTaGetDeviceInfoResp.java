/*
 * Response pairing the isGd flag with a message string; it is accepted without any checks.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetDeviceInfoResp implements MtopPublic.IMtopDo {
    public boolean isGd;

    public String msg;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
