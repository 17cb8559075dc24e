/*
 * Building the activity through setup runs its creation, and the clone check with it, inside the
 * test. The log lines tagged "tester" and the image views can therefore be read right afterwards.
 * Only the first and last log lines are compared, and finish runs in finally, so the activity ends
 * even when an assertion fails.
 */
package com.example.asidc_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.activitys.ShadowInputBoostClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-info clone check screen: it clones an app's info, logs whether the copy matches and
 * shows the icon of the original and of the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class CloneCheckTest {
    @Test
    public void theCloneMatchesAndBothIconsShow() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            List<String> log = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tester")) {
                log.add(item.msg.trim());
            }
            // The whole trimmed log is the failure message, so a mismatch shows every line.
            assertEquals(log.toString(), "1 ---------- > true", log.get(0));
            assertEquals("================== > true", log.get(log.size() - 1));

            // The content view's first child is the screen's layout; its last two children must be
            // the two image views, the original before the copy.
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ImageView original = (ImageView) root.getChildAt(root.getChildCount() - 2);
            ImageView copy = (ImageView) root.getChildAt(root.getChildCount() - 1);
            assertNotNull(((BitmapDrawable) original.getDrawable()).getBitmap());
            assertNotNull(((BitmapDrawable) copy.getDrawable()).getBitmap());
        } finally {
            screen.finish();
        }
    }
}
