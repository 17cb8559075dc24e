/*
 * Drives Robolectric screens the way the app itself starts them. open builds an activity from an
 * intent, runs it to visible and records its controller in mCtrls. follow takes the intent a
 * screen (or the application) last started and opens it through open, so chains of screens are
 * walked one hop at a time. resume, finish and destroyAll work on that shared controller list, and
 * finish must run after each test so the next one starts with no live screens. The static helpers
 * run the main looper, report network changes to ConnectivityMgr by reflection, and search
 * fragment trees, view trees and every window WindowManagerGlobal holds.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens screens as the program opens them (an intent a screen or the app context starts) and
 * destroys them all at the end of a test.
 */
public final class Screens {
    /**
     * Controllers in the order their screens were opened; destroyAll relies on that order to tear
     * the newest screen down first, and finish empties the list.
     */
    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Setting the component makes a plain new Intent resolve to cls; an intent coming from
        // follow already names cls, so this changes nothing for it.
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // setup runs create, start, postCreate, resume and postResume, and visible attaches the
        // window, so views can be clicked and shownText can reach them through the window manager.
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mCtrls.add(ctrl);
        // Work posted while the screen starts runs before the caller looks at it.
        idle();
        return ctrl.get();
    }

    /** Opens the screen that {@code from} (or the app context when null) started last. */
    Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each follow opens the next
        // start, and a second follow for the same start fails the assertion below.
        Intent next = (null != from) ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        try {
            // The class comes from the component the started intent names, so the intent must name
            // one.
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return open(cls, next);
        } catch (ClassNotFoundException e) {
            // A named class that is not on the test class path fails the test instead of being
            // skipped.
            throw new AssertionError(e);
        }
    }

    /** Brings {@code activity} back to the front, as closing the screen above it does. */
    void resume(Activity activity) {
        for (ActivityController<? extends Activity> ctrl : mCtrls) {
            // Identity comparison: only the controller that built this very instance is paused and
            // resumed; with no match only the looper run below happens.
            if (ctrl.get() == activity) {
                // Pausing first gives the onPause then onResume pair that a real return to the
                // front delivers.
                ctrl.pause().resume();
            }
        }
        idle();
    }

    /** The intent {@code from} started last, or null. */
    static Intent started(Activity from) {
        // Like follow, this consumes the intent, so a later follow on the same screen no longer
        // sees it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until {@code done} holds or {@code ms} have passed (work on other threads). */
    static boolean waitFor(java.util.function.BooleanSupplier done, long ms) {
        // Each round gives the looper 20 ms and then sleeps 20 ms of real time so other threads
        // can post their results; with ms = 5000 that is roughly 125 checks.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the deadline one last full looper run and check, so a result posted during the
        // final sleep still counts.
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The phone joins a wifi network, as the system reports it. */
    static void wifiOn() {
        reportWifi();
        idle();
    }

    /** Reports a wifi network to the app's connectivity watcher, without running the main looper. */
    public static void reportWifi() {
        // The arguments are the detailed state, the type, subtype 0, available true and the state,
        // which together make a connected wifi network.
        report(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** The phone loses its network. */
    public static void networkOff() {
        // Null active network info is how ConnectivityManager reports having no network, and it is
        // what the receiver reads.
        report(null);
        idle();
    }

    /**
     * Reports the active network to the app's connectivity watcher as the system does (it is
     * made once per JVM, so its own manager and receiver are used).
     */
    private static void report(android.net.NetworkInfo info) {
        try {
            ConnectivityMgr mgr = ConnectivityMgr.getInst();
            java.lang.reflect.Field cm = ConnectivityMgr.class.getDeclaredField("mCm");
            java.lang.reflect.Field receiver = ConnectivityMgr.class.getDeclaredField("mReceiver");
            cm.setAccessible(true);
            receiver.setAccessible(true);
            // The info is set on the instance's own mCm before onReceive, because the receiver
            // gets only the action intent and has to read the state from that manager.
            shadowOf((android.net.ConnectivityManager) cm.get(mgr)).setActiveNetworkInfo(info);
            ((android.content.BroadcastReceiver) receiver.get(mgr)).onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs main-looper tasks due within the next second; the helpers call it after each action
        // so posted UI work settles before assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Clicks the title bar element of class {@code cls} that the screen shows. */
    static void clickTitleElem(FragmentActivity activity, Class<? extends Fragment> cls) {
        Fragment elem = find(activity.getSupportFragmentManager(), cls);
        assertNotNull("no " + cls.getSimpleName(), elem);
        // The element's root view is the click target, so the element must already have created
        // its view.
        elem.getView().performClick();
        idle();
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> cls) {
        // Depth first over the manager's fragments: each fragment is tested before its children,
        // so an element nested in another fragment is still found and the first match in that
        // order wins; null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager(), cls);
            if (null != inner) {
                return inner;
            }
        }
        return null;
    }

    /** The first view of class {@code cls} in the tree of {@code root}, or null. */
    static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, depth first, so the earliest match in drawing
            // order is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown button (in any window: screens, popups, dialogs) whose text is {@code textRes}. */
    static TextView button(Activity activity, int textRes) {
        // The resource is resolved through the activity, so the text matches what the screen
        // shows.
        String text = activity.getString(textRes);
        TextView found = shownText(text);
        if (null == found) {
            throw new AssertionError("no button " + text);
        }
        return found;
    }

    /** The shown view (in any window, the newest first) whose text is {@code text}, or null. */
    public static TextView shownText(String text) {
        try {
            // WindowManagerGlobal is not public API, so its list of root views is read by
            // reflection; every attached window, screen, dialog or popup, has a root there.
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied so windows added or removed during the search cannot change the list under
            // the loop.
            List<?> roots = new ArrayList<>((List<?>) views.get(wmg.getMethod("getInstance").invoke(null)));
            // Walking from the end prefers the newest window, so a dialog's button wins over a
            // view with the same text beneath it.
            for (int i = roots.size() - 1; i >= 0; i--) {
                TextView found = withText((View) roots.get(i), text);
                if (null != found) {
                    return found;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** The shown view under {@code root} whose text is {@code text}, or null. */
    public static TextView withText(View root, String text) {
        // An invisible or gone view hides its whole subtree, so nothing under it is returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled or spanned text still matches the plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    void finish() {
        destroyAll(mCtrls);
        mCtrls.clear();
        // Runs all queued looper work so the destruction callbacks finish before the next test.
        ShadowLooper.idleMainLooper();
    }

    /** Destroys the screens not yet destroyed, the last opened first. */
    public static void destroyAll(List<? extends ActivityController<?>> ctrls) {
        for (int i = ctrls.size() - 1; i >= 0; i--) {
            // Only screens not yet destroyed go through pause, stop and destroy, so each screen is
            // destroyed at most once.
            if (!ctrls.get(i).get().isDestroyed()) {
                ctrls.get(i).pause().stop().destroy();
            }
        }
    }
}
