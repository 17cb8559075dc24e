/*
 * A movie-type push message that adds a movieId. checkValid accepts it only when the base checks
 * pass and movieId passes StrUtil's check; a bad movieId is logged through LogEx.e. toString
 * appends movieId to the base text.
 */
package com.yunos.tvhelper.push.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class Pushmsg_movie
    extends PushmsgBase {
    // ===========================================================
    // Fields
    // ===========================================================

    public String movieId;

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
        sb.append(" | ");
        sb.append(movieId);

        return sb.toString();
    }

    @Override
    public boolean checkValid() {
        // The common fields are checked first, so a message with a bad title fails there even if
        // its movieId is fine.
        if (!super.checkValid()) {
            return false;
        }

        if (!StrUtil.isValidStr(movieId)) {
            LogEx.e(tag(), "invalid movie id");
            return false;
        }

        return true;
    }

}
