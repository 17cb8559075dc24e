/*
 * Base class for objects that build one kind of Item and decide whether an ENode can be shown by
 * it. Subclasses implement createItem and may override isValid or getCachedSize.
 */
package com.youku.raptor.framework.model.factory;

import android.text.TextUtils;

import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.Item;
import com.youku.raptor.framework.model.entity.ENode;

/**
 * Item对象创建器
 */
public abstract class ItemCreator {

    /**
     * Returned by getCachedSize unless a subclass overrides it. ItemFactory.getCachedSize reports
     * this per view type.
     */
    private static final int DEFAULT_CACHED_SIZE = 6;

    /**
     * 检验数据合法性: 数据Node非空&&是Item节点&&数据合法&&类型为纯数字
     * @param itemData 数据Node
     * @return true:数据合法; false: 数据不合法
     */
    public boolean isValid(ENode itemData) {
        // The type must be all digits because ItemFactory looks creators up by parsing the node
        // type as an int.
        return itemData != null && itemData.isItemNode() && itemData.isValid() && TextUtils.isDigitsOnly(itemData.type);
    }

    /**
     * 创建该Item的对象View
     * @return Item对象
     */
    public abstract Item createItem(RaptorContext raptorContext);

    /**
     * 获取该Item对象View缓存池中默认的缓存数量
     * @return
     */
    public int getCachedSize() {
        return DEFAULT_CACHED_SIZE;
    }
}
