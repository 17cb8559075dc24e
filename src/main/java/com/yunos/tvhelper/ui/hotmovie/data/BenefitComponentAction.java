package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * render跳转事件
 */
public class BenefitComponentAction {

    /**
     * The type. none:不需要跳转, go_home:回到首页, go_multi_screen_play:跳转多屏互动, go_page:跳框架二级页面, go_dialog:二维码直接展示当前页面, go_mobile_native:跳转手机原生页面
     */
    public String type;

    /**
     * The page key. 框架二级页面key
     */
    public String pageKey;

    /**
     * The model. status:二维码挂着转圈圈, code_born:二维码永久显示, none:直接展示文案, nick:显示扫码后下发的nick信息
     */
    public String model;

    /**
     * The params. 跳转参数
     */
    public BenefitComponentActionParams params;

}
