package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal list tile that keeps the default frame layout measuring and has nothing to clear on
 * reset, relying on the base class for its children and setters.
 */
public class AsAppItemView_HListCommon extends AsAppItemViewBase {

    public AsAppItemView_HListCommon(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemView_HListCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemView_HListCommon(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void resetElements() {
    }
}
