/*
 * Callback for focus reaching an item edge; direction and edge arrive as plain ints.
 */
package com.youku.raptor.framework.model.interfaces;

import com.youku.raptor.framework.model.Item;

/**
 * Hears focus reach an edge of an item; returning true consumes it.
 */
public interface OnItemReachEdgeListener {
    boolean onReachEdge(int direction, int edge, Item item);
}
