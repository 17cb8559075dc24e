/*
 * Places each node at its own rectangle. setData turns every node with a valid layout into a pixel
 * rect, shifted by an optional parent rect, and sorts the nodes by bottom edge, then left edge. It
 * passes the sorted rects to the AbsoluteLayoutHelper through setLayout and the sorted nodes to
 * the base setData. The helper is created in init, which the base constructor calls, so it already
 * exists when the rect-taking constructor calls setLayout.
 */
package com.youku.raptor.framework.model.adapter;

import android.graphics.Rect;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.layout.helpers.AbsoluteLayoutHelper;
import com.youku.raptor.framework.model.entity.ELayout;
import com.youku.raptor.framework.model.entity.ENode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsoluteLayoutAdapter extends BaseLayoutAdapter {

	private static final String TAG = AbsoluteLayoutAdapter.class.getSimpleName();

	public AbsoluteLayoutAdapter(RaptorContext raptorContext) {
		super(raptorContext, null);
	}

	public AbsoluteLayoutAdapter(RaptorContext raptorContext, VirtualLayoutManager.LayoutParams layoutParams) {
		super(raptorContext, layoutParams);
	}

	public AbsoluteLayoutAdapter(RaptorContext raptorContext, List<Rect> arrayOfRect) {
		super(raptorContext, null);
		setLayout(arrayOfRect);
	}

	@Override
	protected void init() {
		mLayoutHelper = new AbsoluteLayoutHelper();
		// Integer.MAX_VALUE makes the base setData's size > mMaxCount check always false, so the
		// node list is never cut short.
		mMaxCount = Integer.MAX_VALUE;
		super.init();
	}

	public void setLayout(List<Rect> arrayOfRect) {
		// A null or empty list leaves the helper's previous locations untouched; otherwise the
		// helper gets as many locations as the list holds.
		if (arrayOfRect != null && arrayOfRect.size() > 0) {
			((AbsoluteLayoutHelper) mLayoutHelper).setViewLocations(arrayOfRect, arrayOfRect.size());
		}
	}

	@Override
	public void setData(List<ENode> dataList, Map<ENode, Rect> indexMap) {
		// Returning here skips super.setData, so on empty input the adapter keeps its previous
		// nodes instead of being cleared.
		if (null == dataList || dataList.size() == 0) {
			return;
		}

		final Map<ENode, Rect> map = new HashMap<ENode, Rect>();
		// 过滤无效数据项
		List<ENode> listClone = new ArrayList<ENode>(dataList);
		// Nodes with no layout or an invalid layout get no rect, so they are also left out of the
		// list handed to the base class.
		for (ENode item : listClone) {
			final ELayout layout = item.layout;
			if (null == layout || !layout.isValid()) {
				continue;
			}

			// A node with no entry in indexMap, or a null indexMap, gets no offset.
			final Rect parent_rect = indexMap != null ? indexMap.get(item) : null;
			final int real_l = layout.marginLeft;
			final int real_t = layout.marginTop;
			final int real_r = real_l + layout.width;
			final int real_b = real_t + layout.height;
			// Layout values are divided by 1.5 before the dp-to-pixel step, e.g. marginLeft 150
			// becomes 100 dp. Each edge is then shifted by the origin of the parent rect, if
			// one is given.
			final int left = mRContext.getResourceKit().dpToPixel(real_l / 1.5f) + (parent_rect != null ? parent_rect.left : 0);
			final int top = mRContext.getResourceKit().dpToPixel(real_t / 1.5f) + (parent_rect != null ? parent_rect.top : 0);
			final int right = mRContext.getResourceKit().dpToPixel(real_r / 1.5f) + (parent_rect != null ? parent_rect.left : 0);
			final int bottom = mRContext.getResourceKit().dpToPixel(real_b / 1.5f) + (parent_rect != null ? parent_rect.top : 0);
			// The map is keyed by node, so a node listed twice yields one entry, holding the rect
			// computed last.
			map.put(item, new Rect(left, top, right, bottom));
		}
		// HashMap iteration order is unspecified; the sort below is what fixes the final order.
		List<Map.Entry<ENode, Rect>> lst = new ArrayList<Map.Entry<ENode, Rect>>(map.entrySet());
		// 对item的位置根据Y轴排序（升序）
		// 先根据bottom排，后根据left
		Collections.sort(lst, new Comparator<Map.Entry<ENode, Rect>>() {

			// Example: rects with (bottom 100), (bottom 200, left 300) and (bottom 200, left 0)
			// sort as bottom 100 first, then left 0, then left 300.
			public int compare(Map.Entry<ENode, Rect> lhs, Map.Entry<ENode, Rect> rhs) {
				if (null != lhs && null != lhs.getValue() && null != rhs
						&& null != rhs.getValue()) {
					if (lhs.getValue().bottom != rhs.getValue().bottom)
						return lhs.getValue().bottom - rhs.getValue().bottom;
					else
						return lhs.getValue().left - rhs.getValue().left;
				} else {
					return 0;
				}
			}
		});


		// The two lists are filled in the same loop, so index i in each describes the same entry.
		List<ENode> data = new ArrayList<ENode>();
		List<Rect> locations = new ArrayList<Rect>();
		for (int i = 0; i < lst.size(); i++) {
			data.add(lst.get(i).getKey());
			locations.add(lst.get(i).getValue());
		}

		// 设置位置
		setLayout(locations);

		// Locations are set before the nodes, so the helper already holds one rect per node when
		// the base list is replaced.
		super.setData(data);
	}
}
