package com.yunos.tvhelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.yunos.tvhelper.ui.trunk.activitiy.GuideActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start as the program runs it: MyApplication, welcome, privacy, guide, main page. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstStartReachesTheMainPageThroughPrivacyAndGuide() throws Exception {
        final List<Class<?>> screens = new ArrayList<>();
        final List<Dialog> dialogs = new ArrayList<>();
        StartFlow flow = new StartFlow();
        Activity last = flow.run(new StartFlow.IScreenListener() {
            @Override
            public void onScreen(Activity activity) {
                screens.add(activity.getClass());
            }

            @Override
            public void onDialog(Dialog dialog) {
                dialogs.add(dialog);
            }
        });
        try {
            assertEquals(Arrays.asList(WelcomeActivity.class, GuideActivity.class, MainpageActivity.class), screens);
            assertEquals(1, dialogs.size());
            assertFalse(FirstRun.shouldUserPrivacy());
            assertFalse(FirstRun.isFirstRun());
            assertTrue(last.hasWindowFocus() || !last.isFinishing());
            assertFalse(StartFlow.texts(last.getWindow().getDecorView()).isEmpty());
        } finally {
            flow.finish();
        }
    }
}
