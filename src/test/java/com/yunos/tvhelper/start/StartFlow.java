/*
 * Walks the program from its welcome screen the way a user would, reporting each screen and dialog
 * to a listener. After each step it advances the main looper and opens whatever activity the
 * current screen started. It stops when no new screen is started or when the main page opens.
 * Every controller is kept so finish can destroy the screens in reverse order. texts and dump
 * share one recursive walk over the visible view tree.
 */
package com.yunos.tvhelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.GuideActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;
import com.yunos.tvhelper.ui.trunk.dialog.StatementDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program from its launcher as a user would: accepts the privacy dialog, waits out the
 * welcome screen, swipes through the guide when the program shows it, and follows each screen the
 * program itself opens until none opens another. Robolectric, the host, has created MyApplication.
 */
public class StartFlow {
    public interface IScreenListener {
        void onScreen(Activity activity);

        void onDialog(Dialog dialog);
    }

    /**
     * Every screen opened, in order; finish depends on this order.
     */
    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();

    /** @return the last screen reached */
    public Activity run(IScreenListener listener) throws ClassNotFoundException {
        Activity activity = open(WelcomeActivity.class, new Intent(), listener);

        // The privacy dialog is accepted only if the latest dialog is a showing StatementDialog;
        // otherwise the flow goes straight on.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof StatementDialog && privacy.isShowing()) {
            listener.onDialog(privacy);
            ((StatementDialog) privacy).getPositiveView().performClick();
        }

        while (true) {
            // Advances the main looper by two seconds so delayed posts, such as the welcome
            // screen's hand-off, get to run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            if (activity instanceof GuideActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
                // Pages through the guide from the second page to the last, running the looper
                // after each so page-change handlers fire.
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i);
                    ShadowLooper.idleMainLooper();
                }
            }
            // Takes the screen this one started. If none was started, the walk ends here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = open(cls, next, listener);
            // The main page ends the walk after two more seconds of looper time, even if it starts
            // another screen.
            if (activity instanceof MainpageActivity) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                return activity;
            }
        }
    }

    /** Destroys every screen opened, as leaving the program does. */
    public void finish() {
        // Newest screen first. Screens that already finished themselves are skipped, since
        // destroying them again would fail.
        for (int i = mCtrls.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctrl = mCtrls.get(i);
            if (!ctrl.get().isDestroyed()) {
                ctrl.pause().stop().destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private Activity open(Class<? extends Activity> cls, Intent intent, IScreenListener listener) {
        // Points the intent at the program's package and the given class, replacing any component
        // it had.
        intent.setClassName("com.yunos.tvhelper", cls.getName());
        ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mCtrls.add(ctrl);
        listener.onScreen(ctrl.get());
        return ctrl.get();
    }

    /** The texts a view tree shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, null, 0);
        return out;
    }

    /** Prints a view tree: class, id entry name and text, indented by depth. */
    public static void dump(View view, StringBuilder sb) {
        collect(view, null, sb, 0);
    }

    private static void collect(View view, List<String> texts, StringBuilder sb, int depth) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews and their subclasses, such as buttons and edit boxes, contribute text.
        CharSequence text = (view instanceof TextView) ? ((TextView) view).getText() : null;
        if (texts != null && text != null && text.length() > 0) {
            texts.add(text.toString());
        }
        if (sb != null) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // The id is printed by its resource entry name, or as a number when no resource
                // entry exists for it.
                try {
                    sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    sb.append(" #").append(view.getId());
                }
            }
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text).append('"');
            }
            sb.append('\n');
        }
        // Children are walked in index order, which is the order texts reports.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, sb, depth + 1);
            }
        }
    }
}
