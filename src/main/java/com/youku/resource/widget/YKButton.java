/*
 * Text button set up in init, which the YKTextView constructors call: it becomes clickable and
 * focusable, centres its text, and gets a state-dependent rounded background plus a fixed text
 * colour.
 */
package com.youku.resource.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.youku.resource.R;

/**
 * Clickable, focusable text button with a rounded background that darkens while pressed or focused.
 */
public class YKButton extends YKTextView {

    public YKButton(Context context) {
        super(context);
    }

    public YKButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        float radius = context.getResources().getDimension(R.dimen.resource_size_6);
        // StateListDrawable uses the first entry whose states match, so pressed is checked before
        // focused and the empty state set must come last as the fallback; listed first it would
        // match every time.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(context.getResources().getColor(R.color.tvlib_button_bg_pressed), radius));
        bg.addState(new int[]{android.R.attr.state_focused}, shape(context.getResources().getColor(R.color.tvlib_button_bg_pressed), radius));
        bg.addState(new int[]{}, shape(context.getResources().getColor(R.color.tvlib_button_bg), radius));
        setBackground(bg);
        // One colour for every state, so only the background shows press or focus.
        setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.tvlib_button_text)));
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
