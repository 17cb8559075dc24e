/*
 * Lays out a list of apps as a vertical grid whose rows hold at most three items each. Each row is
 * inflated into the container that is looked up once inflation finishes. Each item shows the app's
 * icon, loaded through Glide, and its name, and a click opens the detail screen for that app's
 * package. setContentList needs onFinishInflate to have run first. It only appends rows and never
 * clears old ones, so a second call adds more rows.
 */
package com.yunos.tvhelper.ui.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.data.AppDO;

import java.util.List;

public class AppRowsView extends LinearLayout {
	private LinearLayout mRowContainer;

	public AppRowsView(Context context) {
		super(context);

		constructor();
	}

	public AppRowsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		constructor();
	}

	public AppRowsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		constructor();
	}

	private void constructor() {
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// mRowContainer stays null until this runs, and addRow depends on it.
		mRowContainer = (LinearLayout) this.findViewById(R.id.app_row_container);
	}

	private static final int MAX_COLUMN_COUNT = 3;

	public void setContentList(List<AppDO> appList) {
		if (appList == null) {
			return ;
		}

		// Rounds up: 7 apps gives 7/3+1 = 3 rows, 6 apps gives 2 rows, and an empty list gives 0
		// rows, so nothing is added.
		int rows = 0;
		if (appList.size() % MAX_COLUMN_COUNT == 0) {
			rows = appList.size() / MAX_COLUMN_COUNT;
		} else {
			rows = appList.size() / MAX_COLUMN_COUNT + 1;
		}

		for (int row = 0; row < rows; row++) {
			// Every row except the last takes a full slice of three. The last row takes whatever
			// is left, so for 7 apps the slices are 0-3, 3-6 and 6-7.
			if (row != rows - 1) {
				addRow(appList.subList(row * MAX_COLUMN_COUNT, (row + 1) * MAX_COLUMN_COUNT));
			} else {
				addRow(appList.subList(row * MAX_COLUMN_COUNT, appList.size()));
			}
		}
	}

	private void addRow(List<AppDO> appList) {
		// Inflating with a root attaches the row and returns the root, so the new row is taken as
		// the container's last child.
		inflate(getContext(), R.layout.app_item_grid_row, mRowContainer);
		GridRowLayout row = (GridRowLayout) mRowContainer.getChildAt(mRowContainer.getChildCount() - 1);
		row.setMaxItemCnt(MAX_COLUMN_COUNT);

		for (AppDO app : appList) {
			inflate(getContext(), R.layout.layout_app_item, row);
			View itemView = row.getChildAt(row.getChildCount() - 1);

			ImageView iconView = (ImageView) itemView.findViewById(R.id.item_pic);
			TextView descView = (TextView) itemView.findViewById(R.id.item_name);

			Glide.with(getContext()).load(app.icon).dontAnimate().into(iconView);
			descView.setText(app.name);

			itemView.setOnClickListener(mOnclickListener);
			// The tag stores the app so the one shared click listener can tell which item was
			// clicked.
			itemView.setTag(app);
		}
	}

	OnClickListener mOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AppDO app = (AppDO) v.getTag();
			AppDetailActivity.open(getContext(), app.packageName, "", "", false);
		}
	};
}
