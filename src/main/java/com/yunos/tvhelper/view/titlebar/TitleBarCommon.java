/*
 * Declares the contract a title bar offers: access to its left, center and right views, replacing
 * them from layout resources, and setting a text title.
 */
package com.yunos.tvhelper.view.titlebar;

import android.view.View;

public class TitleBarCommon {

    ///////////////////////////////////////////////////////////////////////////

    public static interface ITitlebarController {

        public View getLeftView();

        public View getCenterView();

        public View getRightView();

        public void setLeftRightView(int lLayoutResID, int rLayoutResID);

        public void setCenterView(int layoutResID);

        public void setTitle(String title);

    }

}
