/*
 * Holds UiH5Opt, the serializable option set given to IUiApi_h5.openBrowser: a required URL, the
 * UT page to report, and three flags.
 */
package com.yunos.tvhelper.ui.api;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;

import java.io.Serializable;

public class UiH5Public {

    /**
     * Built with the constructor plus chained setters, each returning the same object. The flag
     * setters only switch a flag on, so a flag once set stays set on that instance.
     */
    public static class UiH5Opt implements Serializable {
        public String mUrl;
        public UtPublic.UtPage mUtPage = UtPublic.UtPage.H5_BROWSER;

        public boolean mNeedLogin;
        public boolean mForceClose; // 是否支持点击返回键直接退出
        public boolean mNeedNowbar; // 是否显示 Nowbar


        /**
         * Asserts that the url passes StrUtil.isValidStr before storing it. The UT page stays
         * H5_BROWSER until setUtPage replaces it with a non-null value.
         */
        public UiH5Opt(String url) {
            AssertEx.logic(StrUtil.isValidStr(url));
            mUrl = url;
        }


        @Override
        public String toString() {
            // Serializes the public fields with fastjson, so the text shows the URL, the UT page
            // and all three flags.
            return JSON.toJSONString(this);
        }


        public UiH5Opt setUtPage(UtPublic.UtPage utPage) {
            AssertEx.logic(null != utPage);
            mUtPage = utPage;
            return this;
        }


        public UiH5Opt setNeedLogin() {
            mNeedLogin = true;
            return UiH5Opt.this;
        }


        public UiH5Opt setForceClose() {
            mForceClose = true;
            return UiH5Opt.this;
        }


        public UiH5Opt setNeedNowbar() {
            mNeedNowbar = true;
            return UiH5Opt.this;
        }
    }


}
