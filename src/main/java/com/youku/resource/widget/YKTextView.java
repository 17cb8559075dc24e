/*
 * Base text view that routes all three constructors into one overridable init hook.
 */
package com.youku.resource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base text view of the resource library; subclasses set themselves up in init.
 */
public class YKTextView extends TextView {

    public YKTextView(Context context) {
        super(context);
        // init runs inside the superclass constructor, so a subclass's own field initialisers have
        // not run yet when it is called.
        init(context, null);
    }

    public YKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public YKTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
    }
}
