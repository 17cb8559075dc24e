package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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
final class Screens {
    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mCtrls.add(ctrl);
        idle();
        return ctrl.get();
    }

    /** Opens the screen that {@code from} (or the app context when null) started last. */
    Activity follow(Activity from) {
        Intent next = (null != from) ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        try {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return open(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent {@code from} started last, or null. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Clicks the title bar element of class {@code cls} that the screen shows. */
    static void clickTitleElem(FragmentActivity activity, Class<? extends Fragment> cls) {
        Fragment elem = find(activity.getSupportFragmentManager(), cls);
        assertNotNull("no " + cls.getSimpleName(), elem);
        elem.getView().performClick();
        idle();
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> cls) {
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
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    void finish() {
        for (int i = mCtrls.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctrl = mCtrls.get(i);
            if (!ctrl.get().isDestroyed()) {
                ctrl.pause().stop().destroy();
            }
        }
        mCtrls.clear();
        ShadowLooper.idleMainLooper();
    }
}
