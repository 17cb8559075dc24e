/*
 * Maps each of the seven titlebar slots, the center and three on each side, to the layout view id
 * that TitlebarFragment uses to place an element.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import com.yunos.tvhelper.ui.app.R;

public class TitlebarDef {

    public static enum TitlebarRoomId {
        CENTER(R.id.titlebar_center),
        LEFT_1(R.id.titlebar_left_1),
        LEFT_2(R.id.titlebar_left_2),
        LEFT_3(R.id.titlebar_left_3),
        RIGHT_1(R.id.titlebar_right_1),
        RIGHT_2(R.id.titlebar_right_2),
        RIGHT_3(R.id.titlebar_right_3);

        public int mViewId;
        TitlebarRoomId(int viewId) {
            mViewId = viewId;
        }
    }

}
