/*
 * Moves GuideActivity's pager by hand to check that only the last page ends the first run. Every
 * earlier page is visited without anything being started. Selecting the last page then starts
 * MainpageActivity, finishes the guide and clears FirstRun. Each page change is followed by idling
 * the main looper, so that work posted by the change runs before the checks.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-run guide: swiping past its pictures opens the main page and ends the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void swipingToTheEndOpensTheMainPageAndEndsTheFirstRun() {
        // the welcome screen has loaded the bundles once the privacy terms were accepted
        LegoApp.init2();
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
        assertTrue(FirstRun.isFirstRun());

        // Visits pages 1 through count minus 2. With four pages that is pages 1 and 2, which
        // leaves page 3 for the step below.
        for (int i = 1; i < pager.getAdapter().getCount() - 1; i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
        }
        // the pictures alone lead nowhere
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Only the last index, count minus 1, leads anywhere.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainpageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(FirstRun.isFirstRun());
    }
}
