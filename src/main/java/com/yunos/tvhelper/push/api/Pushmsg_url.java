/*
 * A URL-type push message that carries a url and a native_url. checkValid runs the base checks and
 * then needs at least one of the two links to pass StrUtil's check. toString labels both links
 * after the base fields.
 */
package com.yunos.tvhelper.push.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class Pushmsg_url
    extends PushmsgBase {
    // ===========================================================
    // Fields
    // ===========================================================

    public String url;
    public String native_url;

    // ===========================================================
    // Methods
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(super.toString());
        sb.append(" | url: ");
        sb.append(url);
        sb.append(", native: ");
        sb.append(native_url);

        return sb.toString();
    }

    @Override
    public boolean checkValid() {
        if (!super.checkValid()) {
            return false;
        }

        // Either link is enough: an empty url with a set native_url passes. Only when both fail
        // StrUtil's check is the message rejected with "no url".
        if (!StrUtil.isValidStr(url) && !StrUtil.isValidStr(native_url)) {
            LogEx.e(tag(), "no url");
            return false;
        }

        return true;
    }

}
