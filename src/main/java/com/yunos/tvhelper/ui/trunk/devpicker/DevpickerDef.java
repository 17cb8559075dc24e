/*
 * Package-private states of a picker item: idle, connecting, or connected.
 */
package com.yunos.tvhelper.ui.trunk.devpicker;

class DevpickerDef {

    public enum DevpickerItemStat {
        IDLE, CONNECTING, CONNECTED
    }

}
