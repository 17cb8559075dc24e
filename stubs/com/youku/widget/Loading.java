/*
 * Stand-in for Youku's loading widget (maker's library, not served): an indeterminate progress
 * spinner.
 */
package com.youku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class Loading extends ProgressBar {
    public Loading(Context context) {
        super(context);
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
