/*
 * Recommended benefits, given as scenes of components, plus extra data such as a ticket count.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class BenefitRecommendResult {

    /**
     * extraMap : {"movie_ticket_num":3,"buy_desc":"看过《我不是电影》等999次"}
     */


    public ArrayList<BenefitScene> scenes;
    public BenefitExtraMap extraMap;
}
