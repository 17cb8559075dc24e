/*
 * Replacement for the HListView library's HListView (stub of an outside library, called members
 * only): shows every item of its adapter in one horizontally scrolling row, rebuilt when the
 * adapter's data change; a tap on an item goes to the item click listener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    private void fill() {
        mRow.removeAllViews();
        if (null == mAdapter) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Every item view is built up front, with null passed where a view to reuse would go.
            // The library's HListView instead recycles item views and creates only the ones on
            // screen.
            final View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(item);
        }
    }
}
