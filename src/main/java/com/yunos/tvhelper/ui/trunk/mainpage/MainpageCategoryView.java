/*
 * Builds one vertical section of the main page: a title, a stack of grid rows of operation cells,
 * and an "all" button. The title, rows container and button are found in onFinishInflate, so
 * setTitle, addRow and setAllBtn may only be called after inflation. Each addRow call adds one row
 * and one cell per parameter. setAllBtn gives the button its biz type and ctrl value, then wires
 * up its click handling through OpUtils.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.app.view.OpCellView;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.List;

public class MainpageCategoryView extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    private TextView mTitleView;
    private ViewGroup mRowsContainer;
    private TextView mAllBtnView;

    public MainpageCategoryView(Context context) {
        super(context);
        constructor();
    }

    public MainpageCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MainpageCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.mainpage_category_title);
        mRowsContainer = (ViewGroup) findViewById(R.id.mainpage_category_rows);
        mAllBtnView = (TextView) findViewById(R.id.mainpage_category_all);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Needs a non-empty list. Each call adds exactly one row below the rows already present.
     */
    public void addRow(List<UiAppDef.OpCellParam> params) {
        AssertEx.logic(params != null && params.size() > 0);

        // Passing the container as root attaches the new row to it, so the row is taken back as
        // the container's last child.
        inflate(getContext(), R.layout.mainpage_category_row, mRowsContainer);
        GridRowLayout row = (GridRowLayout)
                mRowsContainer.getChildAt(mRowsContainer.getChildCount() - 1);

        // Only the first row loses its top margin, so the gap appears only between rows and not
        // above the first one.
        if (1 == mRowsContainer.getChildCount()) {
            MarginLayoutParams layoutParam = (MarginLayoutParams) row.getLayoutParams();
            layoutParam.topMargin = 0;
        }

        // Cells are added in list order, so for example three params give a row of three cells,
        // left to right.
        for (UiAppDef.OpCellParam iter : params) {
            inflate(getContext(), R.layout.opcell_view, row);
            OpCellView cellView = (OpCellView) row.getChildAt(row.getChildCount() - 1);
            cellView.setOpParam(iter);
        }
    }

    /**
     * Needs a non-empty title and a non-null biz type.
     */
    public void setAllBtn(String title, UiAppDef.OpBizType emBizType) {
        AssertEx.logic(StrUtil.isValidStr(title));
        AssertEx.logic(emBizType != null);

        mAllBtnView.setText(title);

        OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
        // The ctrl value joins "MAINPAGE_" with the string form of emBizType.
        utParam.mCtrl = "MAINPAGE_" + emBizType;

        // Passing null as the third argument means no extra data for this button, unlike the
        // exhibit items, which pass their extra string.
        OpUtils.setOpParam(mAllBtnView, emBizType, null);
        OpUtils.setUtParam(mAllBtnView, utParam);
        OpUtils.autoClickListener(mAllBtnView);
    }
}
