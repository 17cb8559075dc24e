/*
 * Shared nowbar constants: the biz variants and the panel animation duration.
 */
package com.yunos.tvhelper.ui.app.nowbar;

class NowbarDef {
    public static enum NowbarBiz {
        DEV, NP_INFO, NP_CTRL;
    }

    /**
     * Passed to the SymmetryScroller in NowbarBodyView as its duration.
     */
    public static final int NOWBAR_ANIMATION_DURATION = 1000;
}
