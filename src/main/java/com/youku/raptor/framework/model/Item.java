/*
 * Base view for one displayed item: a focusable FrameLayout that stores the bound ENode, derives
 * the item's module and component coordinates, subscribes to the event types it names and routes
 * clicks and focus changes to abstract handlers. Constructing with a RaptorContext wraps the
 * Android context in an ItemContext and then runs init, which calls initAttribute, resetAttribute
 * and initViews in that order. Each data cycle is bindData followed by unbindData; reuse and
 * recycle prepare the view for pooling or release. refreshContext and recycle walk the view tree
 * with updateItemViews, so nested Items are handled as well. Edge-reach listeners are installed on
 * focusable descendants once per binding and chain any listener already present.
 */
package com.youku.raptor.framework.model;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.focus.FocusRender;
import com.youku.raptor.framework.focus.FocusRootLayout;
import com.youku.raptor.framework.focus.interfaces.ISelector;
import com.youku.raptor.framework.focus.managers.EdgeAnimManager;
import com.youku.raptor.framework.focus.params.FocusParams;
import com.youku.raptor.framework.model.context.ItemContext;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.interfaces.IDataHandleDelegate;
import com.youku.raptor.framework.model.interfaces.OnItemReachEdgeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目基类，提供的方法有Item的数据绑定（提供bindData()、unbindData()方法），获取绑定的数据，
 * 等等。
 */
public abstract class Item extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener {

    protected static String TAG = "BaseItem";


    protected RaptorContext mRaptorContext;
    /**
     * Stored as left, top, right, bottom, with right = left + width; setViewLayoutParams and
     * onLayout compare against it to skip redundant layout updates.
     */
    protected Rect mLayout = new Rect();
    protected ENode mData;
    /**
     * Cache for getParentRootView, dropped in recycleInternal so a recycled item looks up its root
     * again.
     */
    protected FocusRootLayout mRootView;
    protected FocusParams mItemFocusParams;
    protected int mItemType;
    protected boolean mbComponentSelected;
    protected boolean mLayoutFrozen;
    protected boolean DEBUG = false;
    protected IDataHandleDelegate mDataHandleDelegate;;

    /**
     * Filled in bindData and cleared in unbindData, so it describes only the currently bound node.
     */
    protected ItemCoordinate mItemCoordinate = new ItemCoordinate();
    /**
     * A single subscriber instance per item lets unbindData remove exactly what bindData
     * subscribed; null or invalid events are dropped before handleEvent sees them.
     */
    private ISubscriber mItemSubscriber = new ISubscriber() {

        @Override
        public void onEvent(Event event) {
            if (event == null || !event.isValid()) return;
            handleEvent(event);
        }

    };

    /**
     * Set only when the view was created with an ItemContext; otherwise it stays null and
     * refreshContextInternal swaps only mRaptorContext.
     */
    protected ItemContext mItemContext;

    protected OnItemReachEdgeListener mOnItemReachEdgeListener;
    protected boolean mHasSetItemReachEdgeListener;

    /**
     * Access coordinate information of the Item.
     */
    public static class ItemCoordinate {
        public String moduleId;
        public String componentId;
        public int posInModule;
        public int posInComponent;

        public ItemCoordinate() {
        }

        public ItemCoordinate(ENode data) {
            assign(data);
        }

        /**
         * Fields are written only when data is an item node under a component node, and the module
         * fields only when that component sits under a module node; in other cases the previous
         * values remain, which is why unbindData calls clear.
         */
        public void assign(ENode data) {
            if (data != null && data.isItemNode()) {
                ENode componentNode = data.parent;
                if (componentNode != null && componentNode.isComponentNode()) {
                    componentId = componentNode.id;
                    posInComponent = data.getPosInParent();

                    ENode moduleNode = componentNode.parent;
                    if (moduleNode != null && moduleNode.isModuleNode()) {
                        moduleId = moduleNode.id;
                        posInModule = componentNode.getPosInParent();
                    }
                }
            }
        }

        /**
         * TextUtils.equals treats two nulls as equal, so two coordinates with no module id count
         * as being in the same module.
         */
        public boolean isInSameModule(ItemCoordinate other) {
            if (other != null) {
                return TextUtils.equals(moduleId, other.moduleId);
            }
            return false;
        }

        /**
         * Both ids must match, so equal component ids under different modules are not the same
         * component.
         */
        public boolean isInSameComponent(ItemCoordinate other) {
            if (other != null) {
                return TextUtils.equals(moduleId, other.moduleId)
                        && TextUtils.equals(componentId, other.componentId);
            }
            return false;
        }

        public void clear() {
            moduleId = null;
            componentId = null;
            posInModule = 0;
            posInComponent = 0;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("moduleId_").append(moduleId);
            sb.append("|componentId_").append(componentId);
            sb.append("|posInModule_").append(posInModule);
            sb.append("|posInComponent_").append(posInComponent);
            return sb.toString();
        }
    }

    /**
     * itemView的构造函数。
     *
     * @param context RaptorContext
     */
    public Item(RaptorContext context) {
        // init runs here rather than in the View constructors, so items inflated from XML skip it
        // until init is called explicitly.
        this(new ItemContext(context.getContext()));
        // Must init ItemContext first
        init(context);
    }

    public Item(Context context) {
        this(context, null);
    }

    public Item(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Item(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(context instanceof ItemContext) {
            mItemContext = (ItemContext) context;
        }
    }

    protected abstract void initViews();

    /**
     * Refresh the context when context of owner view is updated,
     * e.g.: theme refreshing.
     */
    public void refreshContext(RaptorContext raptorContext) {
        // Nested Items are collected children-first with this item last, then each one gets the
        // new context.
        List<Item> itemList = new ArrayList<Item>();
        updateItemViews(this, itemList);
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).refreshContextInternal(raptorContext);
        }
    }

    protected void refreshContextInternal(RaptorContext raptorContext) {
        mRaptorContext = raptorContext;
        if (mItemContext != null) {
            mItemContext.setCurrentContext(mRaptorContext.getContext());
        }
    }

    public void setDataHandleDelegate(IDataHandleDelegate delegate) {
        mDataHandleDelegate = delegate;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void init(RaptorContext raptorContext) {
        mRaptorContext = raptorContext;
        // initAttribute creates the focus params first, so resetAttribute and initViews overrides
        // can rely on mItemFocusParams.
        initAttribute();

        resetAttribute();

        initViews();
    }

    /**
     * @return The RaptorContext which this View is bound to.
     */
    public RaptorContext getRaptorContext() {
        return mRaptorContext;
    }

    public void setOnItemReachEdgeListener(OnItemReachEdgeListener listener) {
        mOnItemReachEdgeListener = listener;
        // Only a non-null listener installs the delegates; setting null leaves them in place, but
        // they read this field at call time and then fall through to the chained listener.
        if (mOnItemReachEdgeListener != null) {
            updateItemReachEdgeListener();
        }
    }

    protected void initAttribute() {
        // The item takes focus for key navigation but not in touch mode; clipping is turned off so
        // children may draw outside the item's bounds.
        setFocusable(true);
        setFocusableInTouchMode(false);
        setClipChildren(false);
        setClipToPadding(false);

        // init item params
        mItemFocusParams = new FocusParams();
        FocusRender.setFocusParams(this, mItemFocusParams);

        setOnFocusChangeListener(this);
    }

    public FocusParams getFocusParams() {
        return mItemFocusParams;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置ViewLayoutParams并更新布局区域
     *
     * @param viewLayoutParams
     */
    public void setViewLayoutParams(ViewGroup.MarginLayoutParams viewLayoutParams) {
        // Example: margins 10 and 20 with size 100 x 50 give the rect (10, 20, 110, 70).
        if (viewLayoutParams == null) return;
        int leftMargin = viewLayoutParams.leftMargin;
        int topMargin = viewLayoutParams.topMargin;
        int width = viewLayoutParams.width;
        int height = viewLayoutParams.height;
        Rect rect = new Rect(leftMargin, topMargin, leftMargin + width, topMargin + height);

        // mLayout is first re-synced from the params currently set, so the comparison below
        // reflects the real current layout rather than a value left over from onLayout.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            setLayoutRect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
        }

        // New params are applied only when none are set, their class differs or the rect changed;
        // identical params do not trigger setLayoutParams and another layout pass.
        if ((getLayoutParams() == null)
                || (viewLayoutParams.getClass() != getLayoutParams().getClass())
                || !rect.equals(mLayout)) {
            setLayoutRect(leftMargin, topMargin, width, height);
            setLayoutParams(viewLayoutParams);
        }
    }

    public void setLayoutRect(int left, int top, int width, int height) {
        // Width and height become right and bottom: (10, 20, 100, 50) is stored as (10, 20, 110,
        // 70).
        mLayout.set(left, top, width + left, height + top);
    }

    public void bindData(ENode data) {
        mData = data;
        if (DEBUG) Log.d(TAG, "check context: " + getRaptorContext().getContext() + ", this = " + this);

        // The subclass hooks run before coordinates and subscriptions are set, so they must not
        // rely on mItemCoordinate for this binding.
        handleAttribute();

        // 设置数据的默认状态
        resetDefaultState(mData);
        mItemCoordinate.assign(data);

        // bind supported event types.
        String[] subscribeEventTypes = getSubscribeEventTypes();
        if (subscribeEventTypes != null && subscribeEventTypes.length > 0) {
            // Subscribing needs mRaptorContext, so bindData must follow init.
            mRaptorContext.getEventKit().subscribe(mItemSubscriber, subscribeEventTypes, 1,
                    false, 0);
        }

        // A click listener installed elsewhere is kept; otherwise this item handles its own clicks
        // through handleClick.
        if (!hasOnClickListeners()) {
            setOnClickListener(this);
        }
    }

    public void unbindData() {
        // Scale reset, data clearing and unsubscription happen only when data was bound, while the
        // attribute, click and edge resets below always run.
        if (mData != null) {
            setScaleX(1f);
            setScaleY(1f);

            clearViewsData();
            mItemCoordinate.clear();

            // unbind events
            String[] subscribeEventTypes = getSubscribeEventTypes();
            if (subscribeEventTypes != null && subscribeEventTypes.length > 0) {
                // The types are checked again at unbind time, so getSubscribeEventTypes should
                // return the same result as when bindData ran.
                mRaptorContext.getEventKit().unsubscribeAll(mItemSubscriber);
            }
        }

        resetAttribute();
        setOnClickListener(null);
        // Clearing the flag lets the next binding reinstall edge listeners on focusable views that
        // may have changed.
        mHasSetItemReachEdgeListener = false;
    }

    /**
     * Used to release Item resource that can't be reused.
     */
    public void recycle() {
        List<Item> itemList = new ArrayList<Item>();
        updateItemViews(this, itemList);
        for (int i = 0; i < itemList.size(); i++) {
            // Runs on every nested Item, children first, so all of them drop their cached root and
            // edge listener.
            itemList.get(i).recycleInternal();
        }
    }

    protected void recycleInternal() {
        mRootView = null;
        mOnItemReachEdgeListener = null;
    }

    /**
     * Used to reuse Item
     */
    public void reuse() {
        resetAttribute();
    }

    /**
     * 清除data数据，在unbindData()中被调用。
     */
    protected void clearViewsData() {
        // The base only drops the data reference; overrides that release views should still clear
        // mData.
        mData = null;
    }

    public ENode getData() {
        return mData;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Before init, mRaptorContext is null, so layout changes are not tracked.
        if (mRaptorContext != null) {
            // Example: mLayout (0, 0, 200, 100) and a layout at (0, 0, 240, 100) differ in right,
            // so the rect becomes width 240 and onLayoutChanged fires.
            boolean changedNew = (mLayout.left != left) || (mLayout.right != right)
                    || (mLayout.top != top) || (mLayout.bottom != bottom);
            if (changedNew) {
                // update info
                setLayoutRect(left, top, right - left, bottom - top);
                onLayoutChanged();
            }
        }
    }

    protected void updateItemReachEdgeListener() {
        // One install per binding; setOnItemReachEdgeListener may call this repeatedly without
        // stacking delegates.
        if (!mHasSetItemReachEdgeListener) {
            // update the item reach edge listener only once
            mHasSetItemReachEdgeListener = true;
            List<View> focusableList = new ArrayList<View>();
            updateFocusableViews(this, focusableList);
            for (int i = 0; i < focusableList.size(); i++) {
                EdgeAnimManager.setOnReachEdgeListener(focusableList.get(i),
                        new OnReachEdgeListenerDelegate(focusableList.get(i)));
            }
        }
    }

    private class OnReachEdgeListenerDelegate implements EdgeAnimManager.OnReachEdgeListener {

        EdgeAnimManager.OnReachEdgeListener mChainedListener;

        public OnReachEdgeListenerDelegate(View view) {
            // If the view already carries a delegate from an earlier binding, its chained listener
            // is reused, so delegates never wrap one another and the original listener is still
            // reached.
            EdgeAnimManager.OnReachEdgeListener listener = EdgeAnimManager.getOnReachEdgeListener(view);
            if (listener instanceof OnReachEdgeListenerDelegate) {
                mChainedListener = ((OnReachEdgeListenerDelegate) listener).mChainedListener;
            } else {
                mChainedListener = listener;
            }
        }

        @Override
        public boolean onReachEdge(int direction, int edge, View view) {
            // The item listener gets the event first, with the Item as the view; only if it does
            // not consume the event is the listener that existed before installation called.
            if (mOnItemReachEdgeListener != null) {
                if (mOnItemReachEdgeListener.onReachEdge(direction, edge, Item.this)) {
                    return true;
                }
            }

            if (mChainedListener != null) {
                return mChainedListener.onReachEdge(direction, edge, view);
            }

            return false;
        }
    }

    protected void onLayoutChanged() {
    }

    protected void resetAttribute() {
    }

    protected void handleAttribute() {
    }

    public void resetDefaultState(ENode data) {
    }

    protected void handleEvent(Event event) {

    }

    protected String[] getSubscribeEventTypes() {
        return null;
    }

    /**
     * 查看Item所在的组件是否处于选中状态。
     *
     * @return 若处于选中状态，返回true。否则，返回false。
     */
    public boolean isComponentSelected() {
        return mbComponentSelected;
    }

    /**
     * Item被聚焦的点击后的事件需要在子类处理。
     */
    public abstract void handleClick(View view);

    /**
     * Item所在组件的选中状态发生变化时调用。
     *
     * @param change 选中为true，非选中为false。
     */
    public void onComponentSelectedChanged(boolean change) {
        mbComponentSelected = change;
    }

    /**
     * Item被聚焦的状态需要在子类处理。
     *
     * @param hasFocus 高亮的状态为true，非高亮的状态为false。
     */
    public abstract void handleFocusState(boolean hasFocus);

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        handleFocusState(hasFocus);
    }

    protected void setItemSelector(ISelector selector) {
        // This does nothing when the item is not attached under a FocusRootLayout.
        if(getParentRootView() != null) {
            getParentRootView().getFocusRender().setDefaultSelector(selector);
        }
    }


    /**
     * 获取Item自己的mRootView引用（最外层的FocusRootLayout）。
     */
    protected FocusRootLayout getParentRootView() {
        if (mRootView != null) {
            return mRootView;
        }

        FocusRootLayout result = null;
        ViewParent parent = getParent();
        // The walk does not stop at the first match and keeps overwriting the result, so the
        // outermost FocusRootLayout wins.
        while (parent != null) {
            if (parent instanceof FocusRootLayout) {
                result = (FocusRootLayout) parent;
            }

            parent = parent.getParent();
        }

        // A null result is stored too, but the null check above makes the next call walk the
        // parents again.
        mRootView = result;
        return mRootView;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    /**
     * Collect all Item views in the tree of root, children before their parent.
     *
     * @param root
     * @param itemList
     */
    public static void updateItemViews(View root, List<Item> itemList) {
        if (root == null || itemList == null) {
            return;
        }

        // Children are visited before the root is added, giving a post-order list in which outer
        // Items come after the Items they contain.
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                updateItemViews(parent.getChildAt(i), itemList);
            }
        }

        if (root instanceof Item) {
            itemList.add((Item)root);
        }
    }

    /**
     * Update all focusable views of current item.
     *
     * @param root 根节点
     * @param viewList 获取焦点的View列表
     */
    public static void updateFocusableViews(View root, List<View> viewList) {
        // The returned list holds descendants before their root; updateItemReachEdgeListener
        // installs a delegate on each entry.
        if (root == null || viewList == null) {
            return;
        }

        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)root;
            // The visible children of a parent that allows descendant focus are traversed.
            if (parent.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    // Null and non-visible children are skipped only under a non-blocking parent.
                    if (view != null) {
                        if (view.getVisibility() == View.VISIBLE) {
                            updateFocusableViews(view, viewList);
                        }
                    }
                }
            }
        }

        // The root is added whenever focusable, whatever its visibility; the children of a
        // blocking ViewGroup are not walked.
        if (root.isFocusable()) {
            viewList.add(root);
        }
    }

    /**
     * Called when running low on memory for Item.
     *
     */
    public void doTrimMemory() {

    }

    /**
     * Called when resources need to be recovered for Item.
     *
     */
    public void doRecoverTrimMemory() {

    }
}
