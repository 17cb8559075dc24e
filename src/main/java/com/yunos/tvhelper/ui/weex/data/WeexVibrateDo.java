/*
 * Holds a vibration duration; checkValid replaces any value outside 1..3000, such as 0 or 5000,
 * with 200.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexVibrateDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        if (duration <= 0 || duration > 3000) {
            duration = 200;
        }

        return true;
    }


    public int duration;
}
