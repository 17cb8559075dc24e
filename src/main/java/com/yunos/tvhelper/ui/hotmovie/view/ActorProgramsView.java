/*
 * Lists an actor's works grouped by year. Each year gets one inflated block with its label,
 * followed by rows of up to three program tiles. setActorPrograms walks the year groups, and
 * addYearPrograms inflates a block for each. addYearContainer slices a year's programs into rows,
 * and addProgramRow fills each row with a poster, a name and an optional mark. Each tile stores
 * its ProgramDO as its tag, so the shared click listener can open the detail screen. The
 * constructor inflates nothing, so the container must come from the XML that holds this view.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.util.AttributeSet;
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
import com.yunos.tvhelper.ui.hotmovie.data.ArtistRelateProgramDO;
import com.yunos.tvhelper.ui.hotmovie.data.ProgramDO;

import java.util.List;

/**
 * 按年代列出的作品
 */
public class ActorProgramsView extends LinearLayout{
    private static final int MAX_COLUMN_COUNT = 3;
    private LinearLayout mYearProgramContainer;
    /**
     * Holds only the last list passed in. Blocks built by earlier calls stay in the container,
     * because nothing removes them.
     */
    private List<ArtistRelateProgramDO> mRelatePrograms;

    public ActorProgramsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public ActorProgramsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ActorProgramsView(Context context) {
        super(context);
        constructor();
    }

    private void constructor(){
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mYearProgramContainer = (LinearLayout)findViewById(R.id.actor_year_programs_container);
    }

    public void setActorPrograms(List<ArtistRelateProgramDO> list){
        mRelatePrograms = list;
        // A null or empty list leaves the view as it is.
        if (mRelatePrograms == null || mRelatePrograms.size() == 0)
            return;
        int len = mRelatePrograms.size();
        for (int i = 0; i < len; ++i){
            ArtistRelateProgramDO arpdo = mRelatePrograms.get(i);
            addYearPrograms(arpdo);
        }
    }

    private void addYearPrograms(ArtistRelateProgramDO arpdo){
        // inflate with a parent attaches the new block as the last child, so the block is read
        // back from the end of the container.
        inflate(getContext(), R.layout.actor_year_program_item, mYearProgramContainer);
        int itemIndex = mYearProgramContainer.getChildCount() - 1;
        View yearContainer = mYearProgramContainer.getChildAt(itemIndex);

        TextView yearView = (TextView)yearContainer.findViewById(R.id.actor_year_value);
        yearView.setText(arpdo.year);
        LinearLayout listContainer = (LinearLayout)yearContainer.findViewById(R.id.actor_programs_item_list);
        addYearContainer(listContainer, arpdo.programList);
    }

    private void addYearContainer(LinearLayout container, List<ProgramDO> list) {
        final int cnt = list.size();
        // Ceiling division by three: 7 programs give 7/3+1 = 3 rows, 6 give 2, and an empty list
        // gives 0.
        final int rowCount = cnt % MAX_COLUMN_COUNT == 0 ? cnt / MAX_COLUMN_COUNT : cnt / MAX_COLUMN_COUNT + 1;

        for (int i = 0; i < rowCount; i++) {
            List<ProgramDO> subList;
            // The last row takes whatever remains, so for 7 programs the rows cover [0,3), [3,6)
            // and [6,7).
            if (i == rowCount - 1) {
                subList = list.subList(i * MAX_COLUMN_COUNT, list.size());
            } else {
                subList = list.subList(i * MAX_COLUMN_COUNT, (i + 1) * MAX_COLUMN_COUNT);
            }
            addProgramRow(container, subList);
        }
    }

    private void addProgramRow(LinearLayout container, List<ProgramDO> list) {
        inflate(getContext(), R.layout.program_gridrow, container);
        int rowIndex = container.getChildCount() - 1;
        final GridRowLayout gridRow = (GridRowLayout)container.getChildAt(rowIndex);
        // The row is told the same maximum of three that was used to slice the list.
        gridRow.setMaxItemCnt(MAX_COLUMN_COUNT);

        for (ProgramDO pdo : list) {
            // Each tile is inflated into the row and read back as its last child, the same pattern
            // used for blocks and rows.
            inflate(getContext(), R.layout.program_item, gridRow);
            int pos = gridRow.getChildCount() - 1;
            View item = gridRow.getChildAt(pos);

            ImageView pic = (ImageView)item.findViewById(R.id.program_item_pic);
            OpMarkView opMarkView = (OpMarkView)item.findViewById(R.id.program_item_mark);
            TextView name = (TextView)item.findViewById(R.id.program_item_name);
            Glide.with(getContext())
                    .load(pdo.picUrl + "@200h_150w_2e")
                    .dontAnimate()
                    .into(pic);
            name.setText(pdo.name);
            // The mark is set only when it is a valid string; otherwise the mark view is left as
            // inflated.
            if (StrUtil.isValidStr(pdo.mark)) {
                opMarkView.setMark(pdo.mark);
            }
            item.setOnClickListener(mOnclickListener);
            item.setTag(pdo);
        }
    }

    OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgramDO pdo = (ProgramDO)v.getTag();
            // Opens the detail screen with the tapped program's id, passing null as the third
            // argument.
            MovieDetailActivity.open(getContext(), pdo.id, null);
        }
    };
}
