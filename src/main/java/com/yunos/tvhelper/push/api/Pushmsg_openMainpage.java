/*
 * An open-mainpage push message with no fields of its own. Its checkValid and toString give the
 * same result as the base class, so any message whose common fields are valid passes.
 */
package com.yunos.tvhelper.push.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class Pushmsg_openMainpage
    extends PushmsgBase {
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

        return sb.toString();
    }

    @Override
    public boolean checkValid() {
        if (!super.checkValid()) {
            return false;
        }

        return true;
    }

}
