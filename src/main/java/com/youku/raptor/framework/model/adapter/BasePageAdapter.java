/*
 * Builds a page from one root node. setData keeps the root, filters its module children into a
 * flat list of valid component nodes, then creates a Component for each through the context's
 * component factory and registers each component's layout adapter with the DelegateAdapter. Every
 * item bind goes through the shared mDataHandleDelegate, which runs it at once, posts it to the
 * context's weak handler while the list scrolls, or parks it in mDataTaskList while binding is
 * paused. onViewRecycled cancels a pending bind for the recycled view. The protected find, insert
 * and remove helpers edit only mDataList; components are recreated only when updateLayoutAdapters
 * runs again.
 */
package com.youku.raptor.framework.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.youku.raptor.R;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.Component;
import com.youku.raptor.framework.model.Item;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.holder.ItemHolder;
import com.youku.raptor.framework.model.interfaces.IDataHandleDelegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BasePageAdapter extends DelegateAdapter {

    private static final String TAG = BasePageAdapter.class.getSimpleName();

    protected String mPageId;
    /**
     * Root node; its direct children are the module nodes that components are drawn from.
     */
    protected ENode mFirstPageData;
    /**
     * Set to the size of mDataList after resetComponentListData; later insert or remove calls do
     * not change it.
     */
    protected int mFirstPageComponentCount;

    protected List<ENode> mDataList = new ArrayList<ENode>();
    protected List<Component> mComponentList = new ArrayList<Component>();
    /**
     * Binds parked while paused; resumeBindData replays them in insertion order and then empties
     * the list.
     */
    protected List<Runnable> mDataTaskList = new ArrayList<Runnable>();
    protected int mBindDataPauseMode = 0; // 0: 不阻塞, 1: 只阻塞非稳定节点的ITEM, 2: 阻塞全部节点的ITEM
    /**
     * In mode 1, items whose node type is in this set are not parked.
     */
    protected Set<String> mStableItemTypes = new HashSet<String>();
    /**
     * Used only to read the scroll state; when null, binding acts as if the list were idle.
     */
    protected RecyclerView mRecyclerView = null;
    
    protected RaptorContext mRaptorContext = null;
    
    protected IDataHandleDelegate mDataHandleDelegate = new IDataHandleDelegate() {

        // The runnable is stored as a view tag so unBindData can cancel it. The runnable clears
        // that tag itself, so a bind that has already run is not cancelled later.
        public void bindData(final ItemHolder itemHolder, final Object data) {
            if (itemHolder == null || !(itemHolder.itemView instanceof Item) || !(data instanceof ENode)) {
                return;
            }
            final Item itemView = (Item) itemHolder.itemView;
            final ENode node = (ENode) data;
            final Runnable run = new Runnable() {
                public void run() {
                    itemView.setTag(R.id.item_bind_data_id, null);
                    itemView.setDataHandleDelegate(mDataHandleDelegate);
                    itemHolder.bindData(node);
                }
            };
            itemHolder.itemView.setTag(R.id.item_bind_data_id, run);
            // Read as (mode 1 and type not stable) or mode 2. Example: in mode 1 a node whose type
            // is in mStableItemTypes skips parking and goes to the scroll check.
            if (mBindDataPauseMode == 1 && !mStableItemTypes.contains(node.type) || mBindDataPauseMode == 2) {
                mDataTaskList.add(run);
                // 设置默认态
                itemView.resetDefaultState(node);
            } else if (mRecyclerView != null && mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                // 设置默认态
                itemView.resetDefaultState(node);
                // 入队等待
                mRaptorContext.getWeakHandler().post(run);
            } else {
                // Idle list, or no list set: bind synchronously.
                run.run();
            }
        }
        
        // Removes a pending bind both from the handler queue and from the parked list before
        // unbinding, so stale data is never written into a reused view.
        public void unBindData(ItemHolder itemHolder) {
            if (itemHolder == null || !(itemHolder.itemView instanceof Item)) {
                return;
            }
            final Item itemView = (Item) itemHolder.itemView;
            Object tag = itemView.getTag(R.id.item_bind_data_id);
            if (tag instanceof Runnable) {
                itemView.setTag(R.id.item_bind_data_id, null);
                final Runnable run = (Runnable) tag;
                mRaptorContext.getWeakHandler().removeCallbacks(run);
                mDataTaskList.remove(run);
            }
            itemHolder.unbindData();
            itemView.setDataHandleDelegate(null);
        }
    };

    public BasePageAdapter(RaptorContext raptorContext, VirtualLayoutManager layoutManager) {
        super(layoutManager);
        mRaptorContext = raptorContext;
    }

    public BasePageAdapter(RaptorContext raptorContext, VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        super(layoutManager, hasConsistItemType);
        mRaptorContext = raptorContext;
    }

    /**
     * 获取当前页面的所有组件
     *
     * @return 多个组件组成的列表
     */
    public List<Component> getComponentList() {
        return mComponentList;
    }

    public List<ENode> getDataList() {
        return mDataList;
    }

    /**
     * 获取当前页面的数据
     *
     * @return 页面数据
     */
    public ENode getFirstPageData() {
        return mFirstPageData;
    }

    /**
     * 获取页面的第一页组件的数目
     *
     * @return 页面包含组件的数目
     */
    public int getFirstPageComponentCount() {
        return mFirstPageComponentCount;
    }

    public void setListView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }
    
    /**
     * Recycled item holders are unbound so a queued bind for the old position cannot fire on the
     * reused view.
     */
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ItemHolder) {
            mDataHandleDelegate.unBindData((ItemHolder) holder);
        }
    }

    public void pauseBindData() {
        pauseBindData(false);
    }
    
    public void pauseBindData(boolean delayDynamicNode) {
        Log.d(TAG, "pauseBindData: all = " + delayDynamicNode);
        // true selects mode 2, which parks every item; false selects mode 1, which spares stable
        // types.
        mBindDataPauseMode = delayDynamicNode ? 2 : 1;
        for (int i = 0; i < mComponentList.size(); i++) {
            mComponentList.get(i).setItemBindDataPaused(true);
        }
    }

    public void resumeBindData() {
        Log.d(TAG, "resumeBindData");
        // Returns early when not paused, so a second resume posts nothing.
        if (mBindDataPauseMode <= 0) return;
        mBindDataPauseMode = 0;
        for (int i = 0; i < mDataTaskList.size(); i++) {
            Runnable run = mDataTaskList.get(i);
            // Parked binds are posted to the handler when one exists, otherwise run in place, in
            // the order they were parked.
            if (mRaptorContext.getWeakHandler() != null) {
                mRaptorContext.getWeakHandler().post(run);
            } else {
                run.run();
            }
        }
        mDataTaskList.clear();
        // Components are unpaused only after the parked binds are handed off.
        for (int i = 0; i < mComponentList.size(); i++) {
            mComponentList.get(i).setItemBindDataPaused(false);
        }
    }
    
	public boolean isBindDataPaused() {
		return mBindDataPauseMode != 0;
	}

    public void reLayoutComponentBgView(Component component) {
        if (component != null) {
            component.reLayoutBgView();
        }
    }

    /**
     * Returns -1 when the position maps to no adapter, or to an adapter that no component in
     * mComponentList owns.
     */
    public int findAdapterIndexByPosition(int position) {
        Component component = findAdapterComponentByPosition(position);
        if (component != null) {
            return mComponentList.indexOf(component);
        }
        return -1;
    }

    public Component findAdapterComponentByPosition(int position) {
        Pair pair = findAdapterByPosition(position);
        if (pair == null) {
            return null;
        }
        if (mComponentList != null) {
            for (int i = 0; i < mComponentList.size(); i++) {
                Component com = mComponentList.get(i);
                // The adapter found for the position is matched to a component by reference, not
                // by equality.
                if (com != null && com.getLayoutAdapter() == pair.second) {
                    return com;
                }
            }
        }
        return null;
    }

    /**
     * 根据指定的索引获取组件
     *
     * @param index 组件位置索引
     * @return 组件 Component
     */
    public Component getComponent(int index) {
        if (index >= 0 && index < mComponentList.size()) {
            return mComponentList.get(index);
        } else {
            return null;
        }
    }

    /**
     * 根据指定的索引获取组件数据
     *
     * @param index 组件位置索引
     * @return model 组件数据 ENode
     */
    public ENode getItem(int index) {
        if (index >= 0 && index < mDataList.size()) {
            return mDataList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the root yields at least one valid component; a null root returns
     * false and changes nothing.
     */
    public boolean setData(ENode paramENode) {
        if (paramENode == null) {
            return false;
        }
        mFirstPageData = paramENode;
        mPageId = paramENode.id;

        int start = resetComponentListData();

        if (start > 0) { // 没有有效组件时不需要重刷界面
            updateLayoutAdapters();
        }

        // mFirstPageComponentCount counts valid component nodes, not created components, so this
        // can be true even if the factory creates none.
        return mFirstPageComponentCount > 0;
    }

    /**
     * 填充Component ，同时将遍历组件的layoutAdapter存入adapterList，方便展示。
     */
    protected void updateLayoutAdapters() {
        // Components are recreated from scratch. Nodes that are not component nodes, or that the
        // factory returns null for, are skipped, so indices here can differ from mDataList. Each
        // new component takes the current pause state.
        mComponentList.clear();
        for (ENode node : mDataList) {
            if (!node.isComponentNode()) {
            	continue;
            }

            final Component component = mRaptorContext.getComponentFactory().createComponent(mRaptorContext, node);
            if (component == null) {
            	continue;
            }

            component.setDataHandleDelegate(mDataHandleDelegate);
            component.bindData(node);
            component.setItemBindDataPaused(isBindDataPaused());
            mComponentList.add(component);
        }

        List<DelegateAdapter.Adapter> adapterList = new ArrayList<DelegateAdapter.Adapter>();
        for (Component component : mComponentList) {
            adapterList.add(component.getLayoutAdapter());
        }

        // Replaces every adapter in the DelegateAdapter with the new components' adapters, in list
        // order.
        setAdapters(adapterList);
    }

    /**
     * 根据首页数据重新生成组件数据列表，返回有效组件的数目
     */
    protected int resetComponentListData() {
        mDataList.clear();

        mFirstPageComponentCount = 0;
        if (null != mFirstPageData) {
            // mDataList was cleared above; generateComponents relies on that to work out its
            // isFirst flag.
            List<ENode> tmpMList = generateComponents(mFirstPageData.nodes);
            if (tmpMList != null) {
                mDataList.addAll(tmpMList);
            }
        }
        mFirstPageComponentCount = mDataList.size();
        
        if (mFirstPageComponentCount <= 0) {
            Log.w(TAG, "resetComponentListData, no invalid component, should ignore this page");
        }
        
        return mFirstPageComponentCount;
    }
    
    protected List<ENode> generateComponents(List<ENode> moduleNodes) {
        if (moduleNodes == null) {
            return null;
        }
        List tmpMList = new ArrayList<ENode>();
        for (int i = 0; i < moduleNodes.size(); i++ ) {
            // isFirst stays true until some module yields components. Example: if module A yields
            // none and module B yields two, both A and B get true and any later module gets false.
            List<ENode> list = generateComponents(moduleNodes.get(i), mDataList.size() == 0 && tmpMList.size() == 0);
            if (list != null && list.size() > 0) {
                tmpMList.addAll(list);
            }
        }
        return tmpMList;
    }
    
    protected List<ENode> generateComponents(ENode enode, boolean isFirst) {
        return handleModuleData(enode, isFirst);
    }
    
    protected List<ENode> handleModuleData(ENode enode, boolean isFirst) {
        // Only module nodes with children are expanded; any other node contributes nothing.
        if (enode != null && enode.isModuleNode() && enode.hasNodes()) {
            return verifyComponentData(enode.nodes);
        }
        return null;
    }
    
    /**
     * 校验数据
     */
    protected List<ENode> verifyComponentData(List<ENode> enodes) {
        if (null == enodes || enodes.size() == 0) {
            return null;
        }
        
        List<ENode> result = new ArrayList<>();
        for (ENode node: enodes) {
            // A component is kept only if the component factory accepts it and every item nested
            // under it passes item validation.
            if (mRaptorContext.getComponentFactory().isComponentDataValid(node)) {
                if (vertifyItemData(node)) {
                    result.add(node);
                }
            }
        }
        return result;
    }
    
    /**
     * Recursive check. A childless item node is judged by the item factory; any other node passes
     * only if all of its children pass. A null node counts as valid.
     */
    private boolean vertifyItemData(ENode enode) {
        if (enode == null) return true;
        if (enode.isItemNode() && !enode.hasNodes()) {
            return mRaptorContext.getItemFactory().isItemDataValid(enode);
        } else {
            for (int i = 0; i < enode.nodes.size(); i++) {
                if (!vertifyItemData(enode.nodes.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * 校验页面是否有数据
     */
    public boolean hasData() {
        return mDataList.size() > 0;
    }

    /**
     * Parked binds are dropped without running, and the pause mode resets to 0 without resuming
     * the components.
     */
    public void clearData() {
        mBindDataPauseMode = 0;
        mFirstPageData = null;
        mDataList.clear();
        mComponentList.clear();
        mDataTaskList.clear();
    }

    /**
     * Returns the last component with this type.
     */
    protected ENode getComponentDataByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // 从后面开始查找
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (type.equals(mDataList.get(i).type)) {
                return mDataList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the last component that contains an item of this type.
     */
    protected ENode getComponentDataByItemType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // 从后面开始查找
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            ENode component = mDataList.get(i);
            if (component.hasNodes()) {
                for (int j = component.nodes.size() - 1; j >= 0; j--) {
                    if (type.equals(component.nodes.get(j).type)) {
                        return component;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes only one component, the last match, from mDataList; components are not rebuilt here.
     */
    protected boolean removeComponentByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // 从后面开始查找
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (type.equals(mDataList.get(i).type)) {
                removeComponentData(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last component that holds an item of this type, and only that one.
     */
    protected boolean removeComponentByItemType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // 从后面开始查找
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            ENode component = mDataList.get(i);
            if (component.hasNodes()) {
                for (int j = component.nodes.size() - 1; j >= 0; j--) {
                    if (type.equals(component.nodes.get(j).type)) {
                        removeComponentData(i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * pos must lie from 0 to the list size, or List.add throws IndexOutOfBoundsException.
     */
    protected void insertComponentData(int pos, ENode component) {
        if (component == null) {
            return;
        }
        mDataList.add(pos, component);
    }

    protected void removeComponentData(int pos) {
        mDataList.remove(pos);
    }

    /**
     * Logs each component's index, its position in its parent, its module's position (or -1 when
     * it has no parent) and its type.
     */
    protected void debugPrintComponentList() {
        int i = 0;
        for (ENode component : mDataList) {
            if (component != null) {
                Log.d(TAG,
                      "item " + i + " component_pos: " + component.getPosInParent() + ", module_pos: "
                      + (component.parent != null ? component.parent.getPosInParent() : -1) + ", type: " + component.type);
            }
            i++;
        }
    }
}
