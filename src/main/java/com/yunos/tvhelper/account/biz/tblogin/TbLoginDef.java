/*
 * Shared types for the login flow: the two states of an auto-login exchange and the callback that
 * receives its result.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.support.annotation.NonNull;

import com.yunos.tvhelper.account.biz.mtop.TbLoginSession;
import com.yunos.tvhelper.support.api.MtopPublic;

class TbLoginDef {

    public enum TbLoginBizStat {
        IDLE,
        DOING_LOGIN,
    }

    public interface ITbLoginListener {

        void onTbLoginSucc(@NonNull TbLoginSession session);

        void onTbLoginFailed(MtopPublic.MtopErr err);
    }
}
