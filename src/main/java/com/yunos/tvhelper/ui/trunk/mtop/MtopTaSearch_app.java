/*
 * One app hit of the combined search; its check always passes, so name, icon or packageName may be
 * missing.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * A app hit: its package name opens the app detail.
 */
public class MtopTaSearch_app implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // -----------------------
    public String name;
    public String icon;
    public String packageName;
}
