/*
 * Extra benefit data: a ticket count and purchase text as strings, plus payment scenes.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class BenefitExtraMap {


    /**
     * movie_ticket_num : 3
     * buy_desc : 看过《我不是电影》等1050102次
     */

    public String movie_ticket_num;
    public String buy_desc;
    public BenefitPayScenes pay_scenes;
}
