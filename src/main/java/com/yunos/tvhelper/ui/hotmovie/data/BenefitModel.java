/*
 * Benefit result made of a verify flag, the recommended benefits, and the result of the
 * duplicate-benefit check.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class BenefitModel {
    // 验证TV绑定参数是否正确
    public boolean verifySuccess;
    // 根据TV绑定的影院信息获取/下单权益
    public BenefitRecommendResult recommendResult;
    // 用户根据选择的影院配置，判断权益是否重复。
    public BenefitVerifyResult verifyResult;
}
