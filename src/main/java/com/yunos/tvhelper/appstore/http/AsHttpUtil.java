/*
 * Helper that trims urls taken from responses.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class AsHttpUtil {

    /**
     * Drops everything up to and including the first '@' of the url.
     */
    public static String purifyUrl(String httpUrl) {
        AssertEx.logic(StrUtil.isValidStr(httpUrl));

        // Only the first '@' counts, so "a@b@c" becomes "b@c"; a url without '@' is returned
        // unchanged.
        int index = httpUrl.indexOf('@');
        return index > -1 ? httpUrl.substring(index + 1) : httpUrl;
    }

}
