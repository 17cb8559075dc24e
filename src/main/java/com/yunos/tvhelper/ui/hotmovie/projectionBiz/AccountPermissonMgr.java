/*
 * Decides whether the user may play a chosen episode, from the paid flags in a video-detail
 * response plus the login and VIP state, and reports the outcome through a callback. One shared
 * instance is created, fetched and freed through static methods. The callback from the latest
 * reqAccountPermisson call is kept in a field, and the benefit listener later uses it to deliver a
 * recommended button component. Freeing the instance asks the mtop layer to cancel requests tied
 * to that listener.
 */
package com.yunos.tvhelper.ui.hotmovie.projectionBiz;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.BenefitComponent;
import com.yunos.tvhelper.ui.hotmovie.data.BenefitScene;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuVipBenefitReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuVipBenefitResp;

import java.util.ArrayList;

public class AccountPermissonMgr {

    /**
     * The shared instance: null before createInst and again after freeInst.
     */
    private static AccountPermissonMgr mMgr;
    /**
     * Set by every reqAccountPermisson call and read later by mMtopListener, so a benefit result
     * goes to the most recent caller.
     */
    private AccountPermissonCallback mCallback;

    public static void createInst() {
        if (mMgr == null) {
            mMgr = new AccountPermissonMgr();
        }
    }

    public static void freeInst() {
        if (mMgr == null) {
            return;
        }

        // The field is cleared before closeObj runs, so haveInst already reports false while
        // closing.
        AccountPermissonMgr h = mMgr;
        mMgr = null;
        h.closeObj();
    }

    public static boolean haveInst() {
        return mMgr != null;
    }

    public static AccountPermissonMgr getInst() {
        // Callers must call createInst first; otherwise the assertion fires.
        AssertEx.logic(mMgr != null);
        return mMgr;
    }

    public void closeObj() {
        SupportApiBu.api().mtop().cancelReqIf(this.mMtopListener);
    }

    /**
     * Calls back at most once; with a null response, currentJi not below the list size, an empty
     * episode paid flag, an empty show paid flag or an empty pay_type, no callback is made at all.
     */
    public void reqAccountPermisson(MtopYoukuGetVideoDetailResp mtopResp,int currentJi,String vid, AccountPermissonCallback callBack) {
        mCallback = callBack;
        if (mtopResp != null && mtopResp.show != null && mtopResp.mSeqList != null && mtopResp.mSeqList.size() > currentJi) {
            DetailVideoSeqDO detailVideoSeqDO = mtopResp.mSeqList.get(currentJi);
            String paid = mtopResp.mSeqList.get(currentJi).paid;
            if (StrUtil.isValidStr(paid)) {
                // An episode paid flag of "0" gives ACCOUNT_SUCCESS even when logged out, since
                // the login check comes after.
                if(paid.equals("0")) {
                    mCallback.onAccountResult(AccountPermisson.ACCOUNT_SUCCESS,vid);
                    return;
                }

                // Any other non-empty episode flag needs a logged-in user.
                if(!AcctykApiBu.api().ykLogin().isLogined()) {
                    mCallback.onAccountResult(AccountPermisson.ACCOUNT_NOT_LOGIN,vid);
                    return;
                }

                if(mtopResp.show.paid != null) {
                    String showPaid = mtopResp.show.paid;
                    ArrayList<String> pay_type = mtopResp.show.pay_type;
                    if (StrUtil.isValidStr(showPaid)) {
                        if(pay_type != null && pay_type.size() != 0) {
                            // Counts as VIP only when the login params hold exactly "1"; null or
                            // any other value is non-VIP.
                            boolean isVip = AcctykApiBu.api().ykLogin().getLoginParams().isVip != null
                                    &&AcctykApiBu.api().ykLogin().getLoginParams().isVip.equals("1");
                            // Example: show paid "1" with isVip "0" gives ACCOUNT_NOT_VIP; show
                            // paid "2" with a non-empty pay_type gives ACCOUNT_SUCCESS whatever
                            // the VIP state.
                            if(showPaid.equals("1") && !isVip){
                                mCallback.onAccountResult(AccountPermisson.ACCOUNT_NOT_VIP,vid);
                                return;
                            }
                            mCallback.onAccountResult(AccountPermisson.ACCOUNT_SUCCESS,vid);
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks only at the first scene and hands the callback the first component whose type is
     * "button"; a null extraMap, no scenes or no button ends quietly without a callback.
     */
    private void handleVerifyRecommend(MtopYoukuVipBenefitReq req, MtopYoukuVipBenefitResp resp, AccountPermissonCallback callBack) {
        if (null == resp.model.recommendResult || null == resp.model.recommendResult.extraMap) {
            return;
        }

        ArrayList<BenefitScene> scenes = resp.model.recommendResult.scenes;
        if (null == scenes || scenes.size() == 0) return;

        BenefitScene scene = scenes.get(0);
        BenefitComponent component = null;
        for (BenefitComponent c : scene.components) {
            if (c.type.equals("button")) {
                component = c;
                break;
            }
        }

        if (null == component) {
            return;
        }
        callBack.onBenefitResult(component);
    }

    public interface AccountPermissonCallback {
        void onAccountResult(AccountPermisson permisson,String vid);
        void onBenefitResult(BenefitComponent benefitComponent);
    }

    /**
     * Each constant carries a dialog message, a negative button title and a positive button title,
     * read from app resources when the enum class initializes; ACCOUNT_NO and ACCOUNT_SUCCESS
     * carry empty text.
     */
    public enum AccountPermisson {
        ACCOUNT_NO("","",""),
        ACCOUNT_SUCCESS("","",""),
        ACCOUNT_NOT_LOGIN(LegoApp.ctx().getString(R.string.account_need_login_msg),LegoApp.ctx().getString(R.string.cancel),LegoApp.ctx().getString(R.string.account_btn_login_youku)),
        ACCOUNT_NOT_VIP(LegoApp.ctx().getString(R.string.account_need_vip_msg),LegoApp.ctx().getString(R.string.cancel),LegoApp.ctx().getString(R.string.account_btn_buy_vip)),
        ACCOUNT_NEED_TICKET(LegoApp.ctx().getString(R.string.account_need_use_1_ticket),LegoApp.ctx().getString(R.string.cancel),LegoApp.ctx().getString(R.string.account_use_ticket)),
        ACCOUNT_NEED_PAY(LegoApp.ctx().getString(R.string.account_need_pay_msg),LegoApp.ctx().getString(R.string.cancel),LegoApp.ctx().getString(R.string.account_btn_vod));

        public String mMessage;
        public String mNegTitle;
        public String mPostTitle;

        private AccountPermisson(String msg,String negTitle,String posTitle) {
            mMessage = msg;
            mNegTitle = negTitle;
            mPostTitle = posTitle;
        }
    }


    /**
     * On success with a non-null model, passes the response and the stored mCallback to
     * handleVerifyRecommend; failures produce no callback.
     */
    private MtopPublic.IMtopListener<MtopYoukuVipBenefitResp> mMtopListener = new MtopPublic.IMtopListener<MtopYoukuVipBenefitResp>() {
        @Override
        public void onMtopSucc(final MtopPublic.MtopBaseReq req, @NonNull final MtopYoukuVipBenefitResp result, final MtopPublic.MtopDataSource src) {

            LogEx.i("", "MtopYoukuVipBenefitResp result");
            {
                if (null == result || null == result.model) {
                    return;
                }
            }
            handleVerifyRecommend((MtopYoukuVipBenefitReq) req, result,mCallback);
        }

        @Override
        public void onMtopFailed(final MtopPublic.MtopBaseReq req, final MtopPublic.MtopErr err) {
        }
    };
}
