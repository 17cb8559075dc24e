/*
 * Base adapter for one block of a vlayout DelegateAdapter. It holds the block's node list, its
 * LayoutHelper and optional fixed layout params, creates holders through the context's item
 * factory, and binds each node either directly or through an IDataHandleDelegate. Subclasses
 * choose the helper and the maximum item count in init(), which the constructor calls after
 * storing the context and params. The padding, margin and background-listener setters forward to
 * the helper only when it is of the matching vlayout type; otherwise they do nothing.
 */
package com.youku.raptor.framework.model.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.MarginLayoutHelper;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.holder.ItemHolder;
import com.youku.raptor.framework.model.interfaces.IDataHandleDelegate;
import com.youku.raptor.framework.model.interfaces.LayoutBackgroundListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseLayoutAdapter extends DelegateAdapter.Adapter<ItemHolder> {

	private static final String TAG = BaseLayoutAdapter.class.getSimpleName();

	/**
	 * setData clears this list and then replaces it with a new one, so a reference taken earlier
	 * from getDataList ends up empty and no longer follows later data.
	 */
	protected List<ENode> mDataList = new ArrayList<ENode>();
	protected RaptorContext mRContext = null;

	/**
	 * When set, binding goes through this delegate instead of calling holder.bindData directly.
	 */
	protected IDataHandleDelegate mDataHandleDelegate;

	/**
	 * LayoutHelper
	 */
	protected LayoutHelper mLayoutHelper = null;

	/**
	 * When non-null, each bound view gets its own copy of these params.
	 */
	protected VirtualLayoutManager.LayoutParams mLayoutParams = null;

	public BaseLayoutAdapter(RaptorContext raptorContext) {
		this(raptorContext, null);
	}

	public BaseLayoutAdapter(RaptorContext raptorContext, VirtualLayoutManager.LayoutParams layoutParams) {
		mRContext = raptorContext;
		
		mLayoutParams = layoutParams;
		// init runs inside the base constructor, before the subclass constructor body and before
		// any subclass instance-field initializers, so overrides should only set fields declared
		// here.
		init();
	}
	
	public void setDataHandleDelegate(IDataHandleDelegate dataHandleDelegate) {
		mDataHandleDelegate = dataHandleDelegate;
	}
	
	public List<ENode> getDataList() {
		return mDataList;
	}

	/**
	 * 布局块背景绘制监听
	 */
	protected LayoutBackgroundListener mLayoutBackgroundListener;

	/**
	 * 设置布局块背景绘制监听
	 * @param listener
	 */
	public void setLayoutBackgroundListener(LayoutBackgroundListener listener) {
		mLayoutBackgroundListener = listener;
		
		// The wrappers read mLayoutBackgroundListener each time they fire; passing null removes
		// both callbacks from the helper.
		if (null != mLayoutHelper && mLayoutHelper instanceof BaseLayoutHelper) {
			BaseLayoutHelper baseHelper = (BaseLayoutHelper) mLayoutHelper;
			if (null != mLayoutBackgroundListener) {
				baseHelper.setLayoutViewBindListener(new BaseLayoutHelper.LayoutViewBindListener() {

					public void onBind(View view, BaseLayoutHelper helper) {
						mLayoutBackgroundListener.onBind(view, helper);
					}
				});
				baseHelper.setLayoutViewUnBindListener(new BaseLayoutHelper.LayoutViewUnBindListener() {

					public void onUnbind(View view, BaseLayoutHelper helper) {
						mLayoutBackgroundListener.onUnbind(view, helper);
					}
				});
			} else {
				baseHelper.setLayoutViewBindListener(null);
				baseHelper.setLayoutViewUnBindListener(null);
			}
		}
	}
	
	/**
	 * 获取布局块背景绘制监听
	 */
	public LayoutBackgroundListener getLayoutBackgroundListener() {
		return mLayoutBackgroundListener;
	}

	/**
	 * 获取LayoutHelper
	 */
	public LayoutHelper getLayoutHelper() {
		return mLayoutHelper;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setPadding(left, top, right, bottom);
		}
	}
	
	public void setPaddingLeft(int left) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setPaddingLeft(left);
		}
	}
	
	public void setPaddingRight(int right) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setPaddingRight(right);
		}
	}
	
	public void setPaddingTop(int top) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setPaddingTop(top);
		}
	}
	
	public void setPaddingBottom(int bottom) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setPaddingBottom(bottom);
		}
	}

	public void setMargin(int left, int top, int right, int bottom) {
		if (mLayoutHelper instanceof MarginLayoutHelper) {
			MarginLayoutHelper marginHelper = (MarginLayoutHelper) mLayoutHelper;
			marginHelper.setMargin(left, top, right, bottom);
		}
	}

	/**
	 * The rect map is ignored here; AbsoluteLayoutAdapter overrides this to use it.
	 */
	public void setData(List<ENode> list, Map<ENode, Rect> rectList) {
		setData(list);
	}

	/**
	 * A value of 0 or less means no limit; SingleLayoutAdapter sets 1 and AbsoluteLayoutAdapter
	 * sets Integer.MAX_VALUE.
	 */
	protected int mMaxCount = 0;

	/**
	 * 设置节点数据
	 * @param list
	 */
	public void setData(List<ENode> list) {
		// Clearing comes first, so null or empty input leaves the adapter with no items.
		mDataList.clear();
		if (list == null) {
			return;
		}
		int size = list.size();
		if (size <= 0) {
			return;
		}
		// Example: with mMaxCount 1 and three nodes, only the first node is kept.
		if (mMaxCount > 0 && size > mMaxCount) {
			// 本次数量超过可展示的最大数量
			list = list.subList(0, mMaxCount);
		}
		// Null entries are skipped, so the item count can be below both the input size and
		// mMaxCount. For example, [a, null, b] gives 2 items.
		mDataList = new ArrayList<ENode>(size);
		for (int i = 0; i < list.size(); i++) {
			ENode node = list.get(i);
			if (node != null) {
				mDataList.add(node);
			}
		}
	}

	/**
	 * Each call returns the same helper instance created in init.
	 */
	public LayoutHelper onCreateLayoutHelper() {
		return mLayoutHelper;
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the node type parsed as an int by getItemViewType.
		return mRContext.getItemFactory().createViewHolder(mRContext, viewType);
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		// Only layout params are applied here; data binding is done separately in
		// onBindViewHolderWithOffset.
		if (mLayoutParams != null && holder != null && holder.itemView != null) {
			holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(mLayoutParams));
		}
	}

	@Override
	protected void onBindViewHolderWithOffset(ItemHolder holder, int position,
			int offsetTotal) {
		// Positions outside the current list are ignored rather than bound.
		if (holder == null || holder.itemView == null || position < 0
				|| position >= getItemCount()) {
			return;
		}

		if (mDataHandleDelegate != null) {
			mDataHandleDelegate.bindData(holder, mDataList.get(position));
		} else {
			holder.bindData(mDataList.get(position));
		}
	}

	public int getItemViewType(int position) {
		// A node type that is not an integer string makes parseInt throw NumberFormatException; a
		// position out of range gives type 0.
		return position >= 0 && position < getItemCount() ? Integer
				.parseInt(mDataList.get(position).type) : 0;
	}

	public int getItemCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	protected void init() {
	}
}
