/*
 * Empty response for the delete call; checkValidMtopDo always accepts it.
 */
package com.yunos.tvhelper.push.biz;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopPushMsgboxDataDeleteResp implements MtopPublic.IMtopDo {

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
