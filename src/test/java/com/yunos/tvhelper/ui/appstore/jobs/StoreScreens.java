/*
 * Helpers shared by the store tests. open builds an activity from an intent and records its
 * controller, follow opens the screen another one started, and finish destroys every recorded
 * screen newest first. waitFor, idle and wifiOn run the main looper so posted work and
 * asynchronous answers reach the views. texts, item, clickTitleElem and withText find views to
 * read or click.
 */
package com.yunos.tvhelper.ui.appstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Opens the store screens as the program opens them (the intent a screen sent), waits on the
 * stand-ins' answers and destroys every screen at the end of a test.
 */
public final class StoreScreens {
    /**
     * Controllers in opening order; finish walks them backwards.
     */
    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Sets the target class on the intent, so a hand-made new Intent() works; a followed
        // intent already names the same class.
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so views lay out and accept clicks.
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mCtrls.add(ctrl);
        // Runs what creation posted to the main looper before the test reads the screen.
        idle();
        return ctrl.get();
    }

    /** Opens the screen {@code from} started last; it must be of class {@code expected}. */
    <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each follow consumes one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        // Fails when the screen started some other class, before anything is opened.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /**
     * Polls done for up to 15 seconds. Each round runs main-looper tasks for up to 20 ms, checks
     * done, then sleeps 20 ms so background threads can answer; a condition true on the third
     * round returns after about 100 ms. Interruption and timeout both fail the test with an
     * AssertionError.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Runs main-looper tasks due within the next second.
     */
    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The phone on Wi-Fi, reported to the app's connectivity watcher as the system does. */
    static void wifiOn() {
        Screens.reportWifi();
        idle();
    }

    /** The shown texts under {@code root}, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Walks depth-first in child order, skipping a view that is invisible or gone together with
     * everything under it. Subclasses of TextView such as buttons and edit fields are collected
     * too.
     */
    private static void collect(View v, List<String> out) {
        if (null == v || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The item view at {@code pos} of a list, laid out. */
    static View item(RecyclerView list, int pos) {
        // Measures and lays out the list at 1080 by 1920 so it binds holders. A position that
        // doesn't fit on that screen has no holder, and the assertion fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no item " + pos, holder);
        return holder.itemView;
    }

    /** Clicks the title bar element of class {@code cls} that the screen shows. */
    static void clickTitleElem(android.support.v4.app.FragmentActivity activity,
            Class<? extends android.support.v4.app.Fragment> cls) {
        // Finds the TitlebarFragment anywhere in the activity's fragment tree, then the element
        // anywhere under the title bar.
        android.support.v4.app.Fragment bar = find(activity.getSupportFragmentManager(),
                com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment.class);
        assertNotNull("no title bar", bar);
        android.support.v4.app.Fragment elem = find(bar.getChildFragmentManager(), cls);
        assertNotNull("no " + cls.getSimpleName(), elem);
        // The click goes to the element fragment's root view.
        elem.getView().performClick();
        idle();
    }

    /**
     * Matches the exact class, not subclasses, and only a fragment that has a view, searching each
     * fragment's children before its later siblings.
     */
    private static android.support.v4.app.Fragment find(android.support.v4.app.FragmentManager fm,
            Class<? extends android.support.v4.app.Fragment> cls) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (cls == f.getClass() && null != f.getView()) {
                return f;
            }
            android.support.v4.app.Fragment inner = find(f.getChildFragmentManager(), cls);
            if (null != inner) {
                return inner;
            }
        }
        return null;
    }

    /** The shown view (in any window: screens, popups, dialogs) whose text is {@code text}. */
    static TextView withText(String text) {
        TextView found = Screens.shownText(text);
        if (null == found) {
            throw new AssertionError("nothing shows " + text);
        }
        return found;
    }

    /**
     * Destroys newest first, so a screen opened from another goes before its caller. Screens
     * already destroyed are skipped, and the list is cleared before the looper runs the posted
     * destroy work.
     */
    void finish() {
        for (int i = mCtrls.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctrl = mCtrls.get(i);
            try {
                if (!ctrl.get().isDestroyed()) {
                    ctrl.get().finish();
                    ctrl.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // the screen already closed itself
            }
        }
        mCtrls.clear();
        ShadowLooper.idleMainLooper();
    }
}
