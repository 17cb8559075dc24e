/*
 * Response body for the auto-login call; its model carries the session that is handed to the login
 * listener on success.
 */
package com.yunos.tvhelper.account.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ComTaobaoMtopLoginAutoLoginResp implements MtopPublic.IMtopDo {
    public TbLoginSession model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
