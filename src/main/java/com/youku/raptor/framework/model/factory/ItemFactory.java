/*
 * Registers ItemCreator objects under integer view types and uses them to create Item views, wrap
 * them in ItemHolder objects, and validate item ENode data. Each instance has its own SparseArray
 * of creators. Every lookup goes through getItemCreator, which falls back to the lazily created
 * general factory when the instance has no entry. The general and custom type queries split known
 * types into those held by the shared factory and those held by this instance.
 */
package com.youku.raptor.framework.model.factory;

import android.util.SparseArray;

import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.Item;
import com.youku.raptor.framework.model.entity.ENode;
import com.youku.raptor.framework.model.holder.ItemHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Item工厂类，用来创建和管理业务里面的所有Item
 */
public class ItemFactory {

    private static final String TAG = "ItemFactory";

    protected static ItemFactory sGeneralFactory;
    /**
     * Keyed by view type. registerItem rejects negative keys, so every key here is zero or
     * greater.
     */
    private SparseArray<ItemCreator> mItemCreators = new SparseArray<>();

    public ItemFactory() {}

    /**
     * Copies each key and creator pair from the other factory. A null argument gives an empty
     * factory.
     */
    public ItemFactory(ItemFactory other) {
        if (other != null) {
            for (int i = 0; i < other.mItemCreators.size(); i++) {
                mItemCreators.put(other.mItemCreators.keyAt(i), other.mItemCreators.valueAt(i));
            }
        }
    }

    public static ItemFactory getGeneralFactory() {
        if (sGeneralFactory == null) {
            synchronized (ItemFactory.class) {
                if (sGeneralFactory == null) {
                    sGeneralFactory = new ItemFactory();
                }
            }
        }
        return sGeneralFactory;
    }

    /**
     * 创建 ViewHolder, 内部缓存的ItemHolder使用
     * @param context 上下文
     * @param viewType 类型
     * @return
     */
    public ItemHolder createViewHolder(RaptorContext context, int viewType) {
        // Returns null when createItem fails, so callers must check the result before use.
        Item item = createItem(context, viewType);
        if (item == null) {
            Log.w(TAG, "createViewHolder, Fail to createItem with type: " + viewType);
            return null;
        }
        return new ItemHolder(item);
    }

    /**
     * 创建Item对象View
     *
     * @param context  上下文
     * @param viewType 类型
     * @return 创建出来的Item
     */
    public Item createItem(RaptorContext context, int viewType) {
        // A null context or a negative type returns null without any lookup.
        if (context == null || viewType < 0) {
            return null;
        } else {
            ItemCreator itemCreator = getItemCreator(viewType);
            if (itemCreator == null) {
                return null;
            }
            Item item = itemCreator.createItem(context);
            if (item == null) {
                return null;
            }
            // Records on the new item the view type it was built for.
            item.setItemType(viewType);
            return item;
        }
    }

    /**
     * 将该类型的Item注册到工厂, 已经注册的ItemView不会注册
     *
     * @param viewType     对应ItemView的类型
     * @param itemCreator Itemview创建器
     */
    public void registerItem(int viewType, ItemCreator itemCreator) {
        if (viewType < 0 || itemCreator == null) {
            return;
        }
        // An existing registration is kept. Call unregisterItemView first to replace it.
        if (mItemCreators.get(viewType) == null) {
            mItemCreators.put(viewType, itemCreator);
        }
    }

    /**
     * 通过类型删除注册到工厂里的Itemview类
     *
     * @param viewType
     */
    public void unregisterItemView(int viewType) {
        // Removes only from this instance. A type also held by the general factory still resolves
        // through the fallback.
        if (viewType < 0) {
            return;
        }

        ItemCreator itemCreator = mItemCreators.get(viewType);
        if (itemCreator != null) {
            mItemCreators.remove(viewType);
        }
    }

    /**
     * 判断Itemview是否能显示, 并且其类型需要注册到工厂里
     *
     * @param itemData 数据
     * @return true - 类型正确
     */
    public boolean isItemDataValid(ENode itemData) {
        if (itemData != null && itemData.isItemNode()) {
            ItemCreator creator = null;
            try {
                // Type "12" looks up view type 12. A type such as "ab" throws
                // NumberFormatException, which leaves creator null, so the method returns false.
                creator = getItemCreator(Integer.parseInt(itemData.type));
            } catch (NumberFormatException e) {
                // type contains non-digits
            }
            if (creator == null) {
                return false;
            }

            return creator.isValid(itemData);
        }

        return false;
    }

    /**
     * Returns 0 when no creator is found. Otherwise it returns the creator's size, which is 6
     * unless overridden.
     */
    public int getCachedSize(int viewType) {
        ItemCreator itemCreator = getItemCreator(viewType);
        if (itemCreator != null) {
            return itemCreator.getCachedSize();
        }
        return 0; // default
    }

    /**
     * 获取所有支持的Item
     * @return
     */
    public Set<Integer> getAllItemTypes() {
        Set<Integer> itemTypes = new HashSet<>();
        // The result is a set, so a type registered both here and in the general factory appears
        // once.
        itemTypes.addAll(getGeneralItemTypes());
        itemTypes.addAll(getCustomItemTypes());
        return itemTypes;
    }

    /**
     * 获取内置的所有支持的Item
     * @return
     */
    public Set<Integer> getGeneralItemTypes() {
        Set<Integer> itemTypes = new HashSet<>();
        // Always reads the general factory's map, so every instance returns the same set.
        for (int i = 0; i < getGeneralFactory().mItemCreators.size(); i++) {
            itemTypes.add(getGeneralFactory().mItemCreators.keyAt(i));
        }
        return itemTypes;
    }

    /**
     * 获取业务自定义的所有支持的Item
     * @return
     */
    public Set<Integer> getCustomItemTypes() {
        Set<Integer> itemTypes = new HashSet<>();
        // Called on the general factory itself, this returns the same set as getGeneralItemTypes.
        for (int i = 0; i < mItemCreators.size(); i++) {
            itemTypes.add(mItemCreators.keyAt(i));
        }
        return itemTypes;
    }

    /**
     * 判断是否为内置的Item
     * @param viewType
     * @return
     */
    public boolean isGeneralItem(int viewType) {
        // Negative types are never registered, so they return false before building the set.
        if (viewType < 0) {
            return false;
        }
        Set<Integer> genralItemTypes = getGeneralItemTypes();
        return genralItemTypes != null && genralItemTypes.contains(viewType);
    }

    /**
     * 判断是否为业务自定义的Item
     * @param viewType
     * @return
     */
    public boolean isCustomItem(int viewType) {
        if (viewType < 0) {
            return false;
        }
        Set<Integer> customItemTypes = getCustomItemTypes();
        return customItemTypes != null && customItemTypes.contains(viewType);
    }

    /**
     * 释放所有的ItemCreator
     */
    public void release() {
        // Clears only this instance's creators. The general factory's entries stay reachable
        // through the fallback.
        mItemCreators.clear();
    }

    /**
     * This instance's creator takes priority over the general factory's creator for the same type.
     * A miss in both logs a warning.
     */
    private ItemCreator getItemCreator(int viewType) {
        ItemCreator itemCreator = mItemCreators.get(viewType);
        if (itemCreator == null) {
            itemCreator = getGeneralFactory().mItemCreators.get(viewType);
        }
        if (itemCreator != null) {
            return itemCreator;
        }
        Log.w(TAG, "Fail to getItemCreator with type: " + viewType);
        return null;
    }

}
