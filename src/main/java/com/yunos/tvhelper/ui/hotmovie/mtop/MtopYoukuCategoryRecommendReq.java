/*
 * Request for category-based recommendations at version 1.0; the only parameter is programParas, a
 * single string passed as-is, and validation accepts anything.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopYoukuCategoryRecommendReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.tvpioneer.tvassist.show.recommendBycategory.list";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String programParas;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}
