/*
 * Section view for one result category: setTitle fills the heading and setContent rebuilds the
 * grid of cells below it. Both rely on onFinishInflate having found the two child views.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.app.view.OpCellView;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.List;

/**
 * One category of search results: its title and its hits as cells, a fixed number per row.
 */
public class SearchCategoryView extends LinearLayout {

    /**
     * Cells per row; each GridRowLayout also gets it as its maximum item count.
     */
    private static final int ROW_ITEM_CNT = 3;

    private TextView mTitleView;
    private ViewGroup mRowsContainer;

    public SearchCategoryView(Context context) {
        super(context);
    }

    public SearchCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.search_category_title);
        mRowsContainer = (ViewGroup) findViewById(R.id.search_category_rows);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Replaces the cells with one per param, in order; the last row may be short.
     */
    public void setContent(List<UiAppDef.OpCellParam> params) {
        // A null or empty list is treated as a logic error instead of showing an empty section.
        AssertEx.logic(null != params && !params.isEmpty());
        mRowsContainer.removeAllViews();

        GridRowLayout row = null;
        for (UiAppDef.OpCellParam param : params) {
            // A new row starts on the first param and whenever the current row is full. Example: 7
            // params give rows of 3, 3 and 1.
            if (null == row || row.getChildCount() >= ROW_ITEM_CNT) {
                row = new GridRowLayout(getContext());
                row.setMaxItemCnt(ROW_ITEM_CNT);
                mRowsContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            // inflate with a root attaches the new cell to the row, so the cell is the row's last
            // child and is read back from there.
            inflate(getContext(), R.layout.opcell_view, row);
            OpCellView cell = (OpCellView) row.getChildAt(row.getChildCount() - 1);
            cell.setOpParam(param);
        }
    }
}
