/*
 * A serializable UT report can be bound to an operation view and run later. The ctrl variant sends
 * a click event with a control name and its properties.
 */
package com.yunos.tvhelper.ui.app.op;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.Serializable;

/**
 * Types of the operation cells: what a cell reports when OpUtils performs its action.
 */
public class OpDef {

    /**
     * The UT report bound to an operation view; OpUtils.performOpAction calls performUt after the
     * jump has started.
     */
    public static abstract class OpUtParam implements Serializable {
        public abstract void performUt();
    }

    /**
     * Reports a click on the control named mCtrl, with the properties in mProp.
     */
    public static class OpUtParam_ctrl extends OpUtParam {
        public String mCtrl;
        /**
         * Starts empty. Fill it before performUt, which passes it on as it is.
         */
        public java.util.Properties mProp = new java.util.Properties();

        @Override
        public void performUt() {
            // Asserts that StrUtil.isValidStr accepts the name before reporting.
            AssertEx.logic("no ctrl name", StrUtil.isValidStr(mCtrl));
            SupportApiBu.api().ut().ctrlClicked(mCtrl, mProp);
        }
    }
}
