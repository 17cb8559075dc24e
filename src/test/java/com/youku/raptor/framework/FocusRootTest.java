/*
 * Places a FocusRootLayout holding a row of two focusable buttons into a live activity, gives its
 * focus render a static red selector and starts it. It then checks that the render's focus follows
 * requestFocus, and that setFocus with a view never added to the root leaves the last focus in
 * place.
 */
package com.youku.raptor.framework;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.youku.raptor.framework.focus.FocusRootLayout;
import com.youku.raptor.framework.focus.selectors.StaticSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The focus root follows the focused item, and only items inside it. */
@RunWith(RobolectricTestRunner.class)
public class FocusRootTest {

    @Test
    public void focusRenderFollowsFocusInsideTheRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRootLayout root = new FocusRootLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        first.setFocusable(true);
        second.setFocusable(true);
        row.addView(first, 100, 50);
        row.addView(second, 100, 50);
        root.addView(row);
        activity.setContentView(root);
        // The selector and onStart are set before the first requestFocus, so the render is ready
        // when focus first moves.
        root.getFocusRender().setDefaultSelector(new StaticSelector(new ColorDrawable(Color.RED)));
        root.onStart();

        second.requestFocus();
        assertSame(second, root.getFocusRender().getFocus());
        first.requestFocus();
        assertSame(first, root.getFocusRender().getFocus());

        // a view outside the root never becomes the root's focus
        Button outside = new Button(activity);
        outside.setFocusable(true);
        // outside has no parent, so it is not a descendant of root, and the render keeps first.
        root.getFocusRender().setFocus(outside);
        assertSame(first, root.getFocusRender().getFocus());
    }
}
