/*
 * Starts a route from a start node with its TBSInfo, optionally using a cache, and can release its
 * resources.
 */
package com.youku.raptor.framework.router;

import com.youku.android.mws.provider.ut.TBSInfo;
import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.model.entity.ENode;

public interface IRouter {

    void start(RaptorContext raptorContext, ENode startNode, TBSInfo tbsInfo);

    void start(RaptorContext raptorContext, ENode startNode, TBSInfo tbsInfo, boolean isUseCache);

    void release();
}
