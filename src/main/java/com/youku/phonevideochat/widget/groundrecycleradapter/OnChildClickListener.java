package com.youku.phonevideochat.widget.groundrecycleradapter;

import android.view.View;

/** Hears a click on a child row of a GroupRecyclerAdapter. */
public interface OnChildClickListener {
    /**
     * Receives the clicked view with its group and child positions, both counted from zero.
     */
    void onChildClick(View child, int groupPosition, int childPosition);
}
