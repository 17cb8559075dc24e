/*
 * Abstract FrameLayout base for the remote-control operation zones; every constructor runs one
 * shared initializer, and subclasses must react to screen on and off and release resources in
 * closeObj.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class OpZoneView extends FrameLayout {

    public OpZoneView(Context ctx) {
        super(ctx);
        constructor();
    }

    public OpZoneView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        constructor();
    }

    public OpZoneView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    public abstract void handleScreenOn();

    public abstract void handleScreenOff();

    public abstract void closeObj();

}
