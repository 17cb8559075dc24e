package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * 权益组件
 */
public class BenefitComponent {

    /**
     * 权益组件分类
     *
     * order_movie_ticket:宵云包场
     * order_mticket: 影院抵用券->跳转下单影院兑换码页面
     * vip_accumulate: VIP会员->跳转VIP会员中心，不显示倒计时
     * vip_dredge: 开个VIP会员->跳转收银台，新用户
     * vip_renew: VIP会员续费->跳转收银台，老用户
     */
    public String type;

    /**
     * The text. 文案+icon
     */
    public String text;

    /**
     * The code. vip组件的code, 即产品id
     */
    public String code;

    /**
     * The action. 跳转事件的TA和跳转参数
     */
    public BenefitComponentAction action;
}
