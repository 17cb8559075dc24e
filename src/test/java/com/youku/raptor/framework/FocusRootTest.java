/*
 * Holds two Robolectric tests. The first puts two focusable buttons in a FocusRootLayout, gives
 * its focus render a red static selector and starts the root. It then checks that the render
 * tracks focus moves and that setFocus with a view outside the root is ignored. The second scrolls
 * a VirtualLayoutManager list of 20 rows, each 100 px high in a 300 px frame, to row 10. It then
 * calls onFocusSearchFailed at both edges of the visible rows, with the RecyclerView.State
 * captured from the last layout pass.
 */
package com.youku.raptor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.youku.raptor.framework.focus.FocusRootLayout;
import com.youku.raptor.framework.focus.selectors.StaticSelector;
import com.youku.raptor.framework.layout.managers.VirtualLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The focus root follows the focused item, and only items inside it; a list whose focus search
 * runs off its laid-out rows offers the row it lays out next.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusRootTest {

    @Test
    public void focusRenderFollowsFocusInsideTheRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRootLayout root = new FocusRootLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        first.setFocusable(true);
        second.setFocusable(true);
        row.addView(first, 100, 50);
        row.addView(second, 100, 50);
        root.addView(row);
        activity.setContentView(root);
        // Gives the render a drawable to show on the focused view.
        root.getFocusRender().setDefaultSelector(new StaticSelector(new ColorDrawable(Color.RED)));
        // Starts the root before any focus change, so the moves below are the ones it has to
        // follow.
        root.onStart();

        // Focus moves to the second button and then back to the first, so the render has to follow
        // in both directions.
        second.requestFocus();
        assertSame(second, root.getFocusRender().getFocus());
        first.requestFocus();
        assertSame(first, root.getFocusRender().getFocus());

        // a view outside the root never becomes the root's focus
        Button outside = new Button(activity);
        outside.setFocusable(true);
        // This button has no parent, so it lies outside the root.
        root.getFocusRender().setFocus(outside);
        assertSame(first, root.getFocusRender().getFocus());
    }

    @Test
    public void aFailedFocusSearchInAListOffersTheRowLaidOutThatWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new com.youku.raptor.framework.layout.RecyclerView(activity);
        // A one-element array, so that the anonymous subclass can store the State it receives.
        final RecyclerView.State[] state = new RecyclerView.State[1];
        VirtualLayoutManager layout = new VirtualLayoutManager(activity) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State s) {
                super.onLayoutChildren(recycler, s);
                // Keeps the State of the latest layout pass, which onFocusSearchFailed needs
                // below.
                state[0] = s;
            }
        };
        LinearLayoutHelper rows = new LinearLayoutHelper();
        // Must agree with the adapter's getItemCount.
        rows.setItemCount(20);
        layout.setLayoutHelpers(Collections.<LayoutHelper>singletonList(rows));
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setFocusable(true);
                // Rows are 100 px high, so the 300 px list shows three of them: rows 10, 11 and 12
                // after the scroll.
                row.setLayoutParams(new RecyclerView.LayoutParams(300, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Must agree with setItemCount on the layout helper.
                return 20;
            }
        });
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(list, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(frame);
        // Offset 0 puts row 10 at the list's top edge.
        layout.scrollToPositionWithOffset(10, 0);
        // Runs the pending layout pass, which also fills state[0].
        shadowOf(Looper.getMainLooper()).idle();

        // rows 10 to 12 show; a failed search up from row 10 lays out row 9 above and offers it,
        // one down from row 12 lays out row 13 below and offers that
        View up = layout.onFocusSearchFailed(layout.findViewByPosition(10), View.FOCUS_UP, layout.getRecycler(), state[0]);
        assertEquals(9, list.getChildAdapterPosition(up));
        View down = layout.onFocusSearchFailed(layout.findViewByPosition(12), View.FOCUS_DOWN, layout.getRecycler(), state[0]);
        assertEquals(13, list.getChildAdapterPosition(down));
    }
}
