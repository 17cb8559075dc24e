/*
 * A game-type push message carrying a package name. Its checkValid passes only when the base
 * checks pass and pkg also passes StrUtil's check; otherwise it logs "invalid game pkg" through
 * LogEx.e. toString adds pkg after the base fields.
 */
package com.yunos.tvhelper.push.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class Pushmsg_game
    extends PushmsgBase {
    // ===========================================================
    // Fields
    // ===========================================================

    public String pkg;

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
        sb.append(pkg);

        return sb.toString();
    }

    @Override
    public boolean checkValid() {
        // A failure in the common fields returns here, already logged by the base class, without
        // checking pkg.
        if (!super.checkValid()) {
            return false;
        }

        if (!StrUtil.isValidStr(pkg)) {
            LogEx.e(tag(), "invalid game pkg");
            return false;
        }

        return true;
    }

}
