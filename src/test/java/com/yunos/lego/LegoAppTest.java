/*
 * Runs a plain Activity through setup, pause, stop and destroy, and reads LegoApp's static
 * tracking after each step. While resumed it counts as the top activity; once paused it moves to
 * preActivity, and destroy clears that reference.
 */
package com.yunos.lego;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** LegoApp tracks the foreground activity and keeps the paused one weakly until it is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class LegoAppTest {
    @Test
    public void topActivityIsTrackedThroughTheLifecycle() {
        // MyApplication.onCreate has run LegoApp.init, which registers the lifecycle callbacks.
        ActivityController<Activity> ctrl = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LegoApp.haveTopActivity());

        ctrl.pause();
        assertFalse(LegoApp.haveTopActivity());
        // The very instance that was paused comes back, not a copy.
        assertSame(ctrl.get(), LegoApp.preActivity());

        ctrl.stop().destroy();
        assertNull(LegoApp.preActivity());
    }
}
