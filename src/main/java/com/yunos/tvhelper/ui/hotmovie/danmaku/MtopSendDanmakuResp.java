/*
 * Reply of the send API; DanmakuImpl reads only code, and checkValidMtopDo accepts every reply.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopSendDanmakuResp implements MtopPublic.IMtopDo {
    public String code;
    public String message;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
