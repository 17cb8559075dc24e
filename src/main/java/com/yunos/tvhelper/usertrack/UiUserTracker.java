/*
 * Thin static wrappers that forward page enter and leave events and button clicks to the TBS
 * statistics API; onResumePage passes the page name as both arguments.
 */
package com.yunos.tvhelper.usertrack;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class UiUserTracker {

    public static void onResumePage(final String pageName) {
        TBS.Page.enterWithPageName(pageName, pageName);
    }

    public static void onPausePage(final String pageName) {
        TBS.Page.leave(pageName);
    }

    public static void onButtonClick(final String btnName, final String... params) {
        TBS.Adv.ctrlClicked(CT.Button, btnName, params);
    }

}
