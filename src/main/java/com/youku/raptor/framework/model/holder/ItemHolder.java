/*
 * Wraps an Item view as a RecyclerView ViewHolder and forwards bind and unbind calls to it.
 */
package com.youku.raptor.framework.model.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.youku.raptor.framework.model.Item;
import com.youku.raptor.framework.model.entity.ENode;

/**
 * Item对象View的ViewHolder类，内部缓存Item对象View使用
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ItemHolder";

    /**
     * ItemFactory.createViewHolder passes an Item here, but any View is accepted.
     */
    public ItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Does nothing when the held view is not an Item, so non-Item holders can be bound without
     * error.
     */
    public void bindData(ENode itemData) {
        if (itemView instanceof Item) {
            Item item = (Item) itemView;
            item.bindData(itemData);
        }
    }

    /**
     * Like bindData, this is a no-op for views that are not Items.
     */
    public void unbindData() {
        if (itemView instanceof Item) {
            Item item = (Item) itemView;
            item.unbindData();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
