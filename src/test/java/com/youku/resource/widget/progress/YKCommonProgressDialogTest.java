/*
 * Drives YKCommonProgressDialog through a hand-run IYkProgessProvider. By the time show returns,
 * the dialog has called start with its listener, and the test calls that listener to move the bar
 * and end the task. The tests check that progress above range is capped at 100, that completion
 * closes the dialog only when it was created with true, and that failure closes it either way.
 */
package com.youku.resource.widget.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared download-progress dialog follows the task it is given. */
@RunWith(RobolectricTestRunner.class)
public class YKCommonProgressDialogTest {

    /** A task the test drives by hand. */
    private static class ManualTask implements IYkProgessProvider {
        /**
         * Set when the dialog calls start and null before that, so tests use it only after show.
         */
        ProgressListener listener;

        @Override
        public void start(ProgressListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void barFollowsTheTaskAndClosesWhenDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManualTask task = new ManualTask();
        YKCommonProgressDialog dialog = YKCommonProgressDialog.create(activity, true, task);
        dialog.show();
        assertNotNull(dialog.getProgressBar());
        assertNotNull(dialog.getButton());

        task.listener.updateProgress(40);
        assertEquals(40, dialog.getProgressBar().getProgress());
        // 250 is above range, and the bar reads 100 instead.
        task.listener.updateProgress(250);
        assertEquals(100, dialog.getProgressBar().getProgress());

        task.listener.onComplete();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failureClosesEvenWithoutAutoDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManualTask task = new ManualTask();
        YKCommonProgressDialog dialog = YKCommonProgressDialog.create(activity, false, task);
        dialog.show();
        // Created with false, so completion fills the bar to 100 but leaves the dialog showing
        // until the failure below.
        task.listener.onComplete();
        assertTrue(dialog.isShowing());
        assertEquals(100, dialog.getProgressBar().getProgress());
        task.listener.onFailed("network");
        assertFalse(dialog.isShowing());
    }
}
