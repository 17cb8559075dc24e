/*
 * A FrameLayout that adds nothing: each constructor chains to the three-argument one, which calls
 * an initView whose body is empty.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HomeLoginGuideView extends FrameLayout {

    public HomeLoginGuideView(Context context) {
        // A null attribute set and default style 0 mean no XML attributes are applied.
        this(context, null);
    }

    public HomeLoginGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeLoginGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

}
