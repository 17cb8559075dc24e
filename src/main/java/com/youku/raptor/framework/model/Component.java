/*
 * Abstract base for a layout component that holds one bound ENode, a selection flag and a single
 * BaseLayoutAdapter. Most public methods forward to that adapter. When no adapter is set, the
 * setters do nothing and the getters return null or 0. The adapter must therefore be set before
 * padding, margin, delegate or listener calls, because calls made earlier are dropped rather than
 * stored. Binding and unbinding data only touch mData and the selection flag.
 */
package com.youku.raptor.framework.model;

import com.alibaba.android.vlayout.Range;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.adapter.BaseLayoutAdapter;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.interfaces.IDataHandleDelegate;
import com.youku.raptor.framework.model.interfaces.LayoutBackgroundListener;

/**
 * 父类Component是一个抽象概念，不同类型的组件提供了各自特殊的功能。
 * 从Component可以获取组件的布局背景监听、组件中包含的Item数量以及组件的data数据。
 */
public abstract class Component {

    private static final String TAG = "Component";
    /**
     * Per-instance switch, off by default; when true, onComponentSelectedChange logs each
     * selection change together with the adapter's range.
     */
    private boolean DEBUG = false;

    protected ENode mData = null;

    /**
     * Adapter for this component. One component has only one adapter.
     */
    protected BaseLayoutAdapter mLayoutAdapter;

    protected RaptorContext mRaptorContext;

    protected boolean mbSelected = false; // 用于标记当前Component是否处于选中状态的标记

    protected boolean mIsItemBindDataPaused = false; // 控制是否执行bindData。

    /**
     * 构造函数
     */
    public Component(RaptorContext context) {
        mRaptorContext = context;

        // init runs inside the base constructor, so a subclass override executes before the
        // subclass's own field initializers; fields it assigns there can be overwritten once the
        // subclass constructor continues.
        init();
    }

    /**
     * 设置是否要暂停给Item绑定数据。
     *
     * @param isPaused true: 暂停绑定, false: 恢复绑定
     */
    public void setItemBindDataPaused(boolean isPaused) {
        mIsItemBindDataPaused = isPaused;
    }

    public void reLayoutBgView() {
    }

    /**
     * 初始化的方法，若要增加初始化方法，在子类实现
     */
    protected void init() {

    }

    public BaseLayoutAdapter getLayoutAdapter() {
        return mLayoutAdapter;
    }

    public void setLayoutAdapter(BaseLayoutAdapter adapter) {
        mLayoutAdapter = adapter;
    }

    /**
     * The delegate is handed to the current adapter only; a later setLayoutAdapter does not carry
     * it over to the new adapter.
     */
    public void setDataHandleDelegate(IDataHandleDelegate delegate) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setDataHandleDelegate(delegate);
        }
    }

    /**
     * 获取组件所处的范围。
     */
    public Range<Integer> getItemRange() {
        // Both the adapter and its layout helper must exist; if either is missing, null is
        // returned, so callers must null-check before reading the bounds.
        if ((mLayoutAdapter != null) && (mLayoutAdapter.getLayoutHelper() != null)) {
            return mLayoutAdapter.getLayoutHelper().getRange();
        }
        return null;
    }

    public int getItemCount() {
        if (mLayoutAdapter != null) {
            // The count comes from the adapter, so a component without an adapter reports 0 items
            // even if data is bound.
            return mLayoutAdapter.getItemCount();
        }
        return 0;
    }

    public void setLayoutBackgroundListener(LayoutBackgroundListener listener) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setLayoutBackgroundListener(listener);
        }
    }

    public LayoutBackgroundListener getLayoutBackgroundListener() {
        if (mLayoutAdapter != null) {
            return mLayoutAdapter.getLayoutBackgroundListener();
        }

        return null;
    }

    /**
     * All four values are passed unchanged to the adapter, which owns the actual padding and
     * margin state.
     */
    public void setLayoutPadding(int left, int top, int right, int bottom) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setPadding(left, top, right, bottom);
        }
    }

    public void setPaddingLeft(int padding) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setPaddingLeft(padding);
        }
    }

    public void setPaddingRight(int padding) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setPaddingRight(padding);
        }
    }

    public void setPaddingTop(int padding) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setPaddingTop(padding);
        }
    }

    public void setPaddingBottom(int padding) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setPaddingBottom(padding);
        }
    }

    public void setLayoutMargin(int left, int top, int right, int bottom) {
        if (mLayoutAdapter != null) {
            mLayoutAdapter.setMargin(left, top, right, bottom);
        }
    }

    /**
     * 当组件的选中态发生改变时进行回调，子类实现此接口对选中态变化作出相应的动作，譬如展示或大图消失。
     *
     * @param isSelected
     */
    public void onComponentSelectedChange(boolean isSelected) {
        if (DEBUG) {
            Log.i(TAG, "onComponentSelectedChange: selected = " + isSelected + ", range = "
                    + mLayoutAdapter.getLayoutHelper().getRange());
        }
        // The flag is stored after the optional log, and subclasses overriding this method should
        // call through so isComponentSelected stays accurate.
        mbSelected = isSelected;
    }

    /**
     * 获取当前的组件是否是被选中的状态。
     *
     * @return true: 组件处于被选中的状态, false: 组件处于非选中的状态
     */
    public boolean isComponentSelected() {
        return mbSelected;
    }

    public Object getData() {
        return mData;
    }

    /**
     * 给组件绑定data数据
     *
     * @param data 需要绑定的数据
     */
    public void bindData(ENode data) {
        // Binding replaces the data reference but leaves the selection flag as it was.
        mData = data;
    }

    /**
     * 去绑定data
     */
    public void unbindData() {
        // The selection flag is cleared only when data was bound; unbinding an empty component
        // leaves mbSelected untouched.
        if (mData != null) {
            mData = null;
            mbSelected = false;
        }
    }
}
