/*
 * Serializable so it travels in an Intent extra and in fragment arguments; the url is fixed at
 * construction and the UT page stays STD_WEEX until setUtPage, which returns this for chaining.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;

import java.io.Serializable;

/**
 * What a Weex page shows: the url of its script and the UT page it is reported as.
 */
public class WeexParams implements Serializable {
    public final String mUrl;
    public UtPublic.UtPage mUtPage = UtPublic.UtPage.STD_WEEX;

    public WeexParams(String url) {
        // A null or empty url fails the assertion before it is stored.
        AssertEx.logic("invalid weex url", StrUtil.isValidStr(url));
        mUrl = url;
    }

    public WeexParams setUtPage(UtPublic.UtPage utPage) {
        AssertEx.logic(null != utPage);
        mUtPage = utPage;
        return this;
    }

    @Override
    public String toString() {
        return "[url: " + mUrl + ", ut page: " + mUtPage + "]";
    }
}
