/*
 * bindData gets the holder and untyped data; unBindData gets only the holder, so any state to
 * release must hang on it.
 */
package com.youku.raptor.framework.model.interfaces;

import com.youku.raptor.framework.model.holder.ItemHolder;

/**
 * Binds list data to an item holder and releases it when the holder is recycled.
 */
public interface IDataHandleDelegate {
    void bindData(ItemHolder itemHolder, Object data);

    void unBindData(ItemHolder itemHolder);
}
