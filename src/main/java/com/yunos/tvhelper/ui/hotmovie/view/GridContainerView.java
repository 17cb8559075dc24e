/*
 * Vertical layout that places programs in rows of at most three items inside a child LinearLayout
 * found by id. It must be inflated from XML so that onFinishInflate sets mRowContainer before
 * setContentList runs. setContentList cuts the list into chunks of three, and addRow inflates one
 * row layout per chunk and one item per program. Each item is bound with picture, name and mark,
 * and a tap on it opens that program's detail screen. Rows are only ever appended, so a second
 * call adds rows after the existing ones.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.app.view.OpMarkView;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

@SuppressWarnings("ALL")
public class GridContainerView extends LinearLayout {

    private static final int MAX_COLUMN_COUNT = 3;
    private LinearLayout mRowContainer;

    public GridContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public GridContainerView(Context context) {
        super(context);
        constructor();
    }

    @SuppressWarnings("NewApi")
    public GridContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRowContainer = (LinearLayout) this.findViewById(R.id.programs_recommend_items);
    }

    public void setContentList(List<ProgramDO> contentList) {
        if (contentList != null) {
            // Ceiling division: 7 items give 7 / 3 = 2 plus one partial row, so 3 rows; 6 give 2;
            // an empty list gives 0 and adds nothing.
            int rowCnt = contentList.size() % MAX_COLUMN_COUNT == 0 ? contentList.size() / MAX_COLUMN_COUNT : contentList.size() / MAX_COLUMN_COUNT + 1;
            for (int i = 0; i < rowCnt; i++) {
                List<ProgramDO> rowDataList = null;
                // Only the last row may be short: for 7 items the ranges are [0,3), [3,6) and
                // [6,7).
                if (i == rowCnt - 1) {
                    rowDataList = contentList.subList(i * MAX_COLUMN_COUNT, contentList.size());
                } else {
                    rowDataList = contentList.subList(i * MAX_COLUMN_COUNT, (i + 1) * MAX_COLUMN_COUNT);
                }
                addRow(rowDataList);
            }
        }
    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in addRow carries the program to open.
            ProgramDO program = (ProgramDO) view.getTag();
            MovieDetailActivity.openSelf(getContext(), program.id);
        }
    };

    private void addRow(List<ProgramDO> list) {
        LayoutInflater.from(getContext()).inflate(R.layout.program_gridrow, mRowContainer);
        // Inflating with a root attaches the row and returns the root, so the new row is read back
        // as the container's last child.
        GridRowLayout row = (GridRowLayout) mRowContainer.getChildAt(mRowContainer.getChildCount() - 1);
        row.setMaxItemCnt(MAX_COLUMN_COUNT);
        for (ProgramDO data : list) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.program_item, row);
            // The item just inflated into the row is likewise its last child.
            View childView = row.getChildAt(row.getChildCount() - 1);
            ImageView imageView = (ImageView) childView.findViewById(R.id.program_item_pic);
            OpMarkView opMarkView = (OpMarkView) childView.findViewById(R.id.program_item_mark);
            TextView textView = (TextView) childView.findViewById(R.id.program_item_name);
            Glide.with(getContext()).load(data.picUrl + "@200h_150w_2e").dontAnimate().into(imageView);
            textView.setText(data.name);
            // An invalid mark leaves the mark view as the layout inflated it.
            if (StrUtil.isValidStr(data.mark)) {
                opMarkView.setMark(data.mark);
            }
            childView.setOnClickListener(mOnclickListener);
            childView.setTag(data);
        }
    }


}
