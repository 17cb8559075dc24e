package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * 跳转参数
 */
public class BenefitComponentActionParams {

    /**
     * The url. 作为二维码内容
     */
    public String url;

    /**
     * The mticket code: // 影院抵用券的code
     */
    public String code;

    /**
     * YYK dialog的title
     */
    public String dialog_title;

    /**
     * YYK dialog的内容
     */
    public String dialog_desc1;

    /**
     * YYK dialog的内容2
     */
    public String dialog_desc2;

    /**
     * YYK dialog的内容3
     */
    public String dialog_desc3;
}
