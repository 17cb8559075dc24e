/*
 * Uses a SingleLayoutHelper and sets mMaxCount to 1 in init, so the base setData keeps only the
 * first node of any list; mMaxCount is set before super.init runs.
 */
package com.youku.raptor.framework.model.adapter;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.layout.helpers.SingleLayoutHelper;

/**
 * 展示一行一列布局
 */
public class SingleLayoutAdapter extends BaseLayoutAdapter {

	private static final String TAG = SingleLayoutAdapter.class.getSimpleName();

	public SingleLayoutAdapter(RaptorContext raptorContext) {
		this(raptorContext, null);
	}
	
	public SingleLayoutAdapter(RaptorContext raptorContext, VirtualLayoutManager.LayoutParams layoutParams) {
		super(raptorContext, layoutParams);
	}
	
	@Override
	protected void init() {
		mLayoutHelper = new SingleLayoutHelper();
		mMaxCount = 1;
		super.init();
	}
}
