/*
 * A frame layout whose child at index 1 is the titlebar, drawn over the top container. Each
 * measure pass first measures the titlebar, then pads the top container by the titlebar's height.
 */
package com.yunos.tvhelper.ui.trunk.personalcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class PcenterView extends FrameLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    public PcenterView(Context context) {
        super(context);
        constructor();
    }

    public PcenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PcenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // push the top container below the overlaid titlebar
        View titlebar = getChildAt(1);
        // Measuring with an unspecified height gives the titlebar's natural height, whatever
        // height this frame is offered.
        titlebar.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

        View topContainer = findViewById(R.id.pcenter_top_container);
        topContainer.setPadding(0, titlebar.getMeasuredHeight(), 0, 0);

        // The padding is set before the normal measure pass, so the children are measured with it
        // in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
