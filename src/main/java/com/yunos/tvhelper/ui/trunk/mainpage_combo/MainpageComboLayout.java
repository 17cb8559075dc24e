/*
 * Subclasses DrawerLayout so the left drawer child, found by id once inflation finishes, is
 * measured a second time. That second pass uses the same width and height specs the layout itself
 * received. All three constructors share the empty constructor hook.
 */
package com.yunos.tvhelper.ui.trunk.mainpage_combo;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class MainpageComboLayout extends DrawerLayout
{
    private String tag() {
        return LogEx.tag(this);
    }

    public MainpageComboLayout(Context context) {
        super(context);
        constructor();
    }

    public MainpageComboLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MainpageComboLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor()
    {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The flag limits the lookup to the first onFinishInflate call.
        if (mOnFinishInflateCalled) {
            return;
        } else {
            mOnFinishInflateCalled = true;
        }

        mLeftDrawer = findViewById(R.id.mainpage_combo_left);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs after the normal pass, so the drawer's measured size is replaced by one
        // computed from the parent's own specs. For example, an exact 1080 px width spec lets the
        // drawer measure to 1080 px. The layout must contain a child with the mainpage_combo_left
        // id, or mLeftDrawer is null here.
        mLeftDrawer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean mOnFinishInflateCalled;
    private View mLeftDrawer;
}
