/*
 * Helps the movie screen tests run activities under Robolectric. follow takes the next intent an
 * activity sent, checks which class it names and passes it to start, which builds the activity,
 * shows it and records its controller in mStarted. finishAll destroys those controllers newest
 * first and empties the list, so one instance serves a whole test. The static waitFor polls a
 * condition while moving the main looper on; send and signIn wait through it, and wifiOn makes a
 * single looper pass.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for the movie screen tests: follows the intents the screens send and starts the
 * activity they name, waits on the cloud stand-in's answers, and finishes everything afterwards.
 */
final class MovieScreens {
    /**
     * Controllers in the order their screens were started, so finishAll can walk the list
     * backwards.
     */
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts the activity the given one has just asked for (the next intent it sent). */
    @SuppressWarnings("unchecked")
    <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity also removes the intent, so a second follow from the same
        // activity sees the intent after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), intent);
        // The failure message is the class that was actually started, which makes a wrong target
        // easy to see.
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent);
        mStarted.add(ctrl);
        // setup takes the activity from create through resume, and visible attaches its window, so
        // views can be found and clicked at once.
        return ctrl.setup().visible().get();
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // The deadline is 15 s of wall time. Each round sleeps 20 ms, so the condition is checked
        // at most about 750 times.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // time moves on too, so animations (a fling, a smooth scroll) run to their end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.call()) {
                return;
            }
            // The main looper only runs main-thread work, so the sleep gives socket and network
            // threads real time to make progress before the next check.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Signs carol in with her Youku password and waits until the program holds the sign-in. */
    static void signIn() throws Exception {
        PassportManager.getInstance().loginWithPassword("carol", "secret");
        waitFor("the sign-in", () -> AcctykApiBu.api().ykLogin().isLogined());
    }

    /** Sends a cloud request and waits for its answer, which must not be an error. */
    static <T extends MtopPublic.IMtopDo> T send(MtopPublic.MtopBaseReq req, Class<T> respCls) throws Exception {
        // Slot 0 receives the response and slot 1 the error. An array is used because the
        // anonymous listener can only write into a final local.
        final Object[] got = new Object[2];
        SupportApiBu.api().mtop().sendReq(req, respCls, new MtopPublic.IMtopListener<T>() {
            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq r, T resp, MtopPublic.MtopDataSource src) {
                got[0] = resp;
            }

            @Override
            public void onMtopFailed(MtopPublic.MtopBaseReq r, MtopPublic.MtopErr err) {
                got[1] = err;
            }
        });
        // Whichever callback fires first ends the wait.
        waitFor("the answer to " + req.getClass().getSimpleName(), () -> got[0] != null || got[1] != null);
        // Comparing with null puts the error object itself into the failure message.
        assertEquals(null, got[1]);
        @SuppressWarnings("unchecked")
        T resp = (T) got[0];
        return resp;
    }

    void finishAll() {
        // Newest first, so each screen is destroyed before the screen that opened it.
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctrl = mStarted.get(i);
            try {
                // finish is called first so the activity reports itself finishing while it is
                // paused, stopped and destroyed.
                ctrl.get().finish();
                ctrl.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed by the screen itself
            }
        }
        mStarted.clear();
        // Runs whatever the destroy calls posted, so that work does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone on Wi-Fi, as the TV search needs (the test device has no active network). */
    static void wifiOn() {
        // The idle afterwards lets main-looper listeners receive the Wi-Fi report before anything
        // else starts.
        Screens.reportWifi();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
