/*
 * open builds the welcome and drains the main looper so anything it posted runs. It then asserts
 * that the welcome finished and returns the intent it started. The test depends on
 * Util.setFirstEnter leaving a mark that outlives the activity, so the second open takes the other
 * branch.
 */
package com.yunos.tvhelper.ui.homemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yunos.tvhelper.ui.homemonitor.activity.MonitorBeginerGuideActivity;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorDevListActivity;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorWelcomeActivity;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home monitor's entry: the first time it leads to the beginner guide, afterwards straight
 * to the device list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorWelcomeTest {

    private static Intent open() {
        MonitorWelcomeActivity activity = Robolectric.buildActivity(MonitorWelcomeActivity.class).setup().get();
        // Idling covers a handover the welcome posts as well as one it starts during setup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstEntryShowsTheGuideThenTheList() {
        assertEquals(MonitorBeginerGuideActivity.class.getName(), open().getComponent().getClassName());

        // Called between the two opens; after it, the welcome goes to the device list instead of
        // the guide.
        Util.setFirstEnter(RuntimeEnvironment.getApplication());
        assertEquals(MonitorDevListActivity.class.getName(), open().getComponent().getClassName());
    }
}
