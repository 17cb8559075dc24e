/*
 * Bundles the services a caller works with (data, resources, routing, reporting, events, JSON,
 * scheduling, factories and parameter objects) into one context created through the nested
 * Builder. The Builder only collects what the caller supplies. The package-private constructor
 * then fills the gaps with global instances or defaults and creates fresh per-context objects for
 * events, JSON, factories and params. Setters allow later replacement, and release() tears down
 * the parts this context owns while leaving the global DataProvider and ResourceKit alive.
 */
package com.youku.raptor.framework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.youku.raptor.foundation.idleScheduler.IIdleScheduler;
import com.youku.raptor.foundation.idleScheduler.IdleScheduler;
import com.youku.raptor.foundation.reporter.UTReporter;
import com.youku.raptor.foundation.xjson.impl.XJson;
import com.youku.raptor.foundation.xjson.interfaces.IXJson;
import com.youku.raptor.framework.data.DataProvider;
import com.youku.raptor.framework.event.EventKit;
import com.youku.raptor.framework.event.interfaces.IEventKit;
import com.youku.raptor.framework.handler.WeakHandler;
import com.youku.raptor.framework.model.factory.ComponentFactory;
import com.youku.raptor.framework.model.factory.ItemFactory;
import com.youku.raptor.framework.model.factory.NodeParserFactory;
import com.youku.raptor.framework.model.params.ComponentParam;
import com.youku.raptor.framework.model.params.FormParam;
import com.youku.raptor.framework.model.params.ItemParam;
import com.youku.raptor.framework.reporter.Reporter;
import com.youku.raptor.framework.resource.ResourceKit;
import com.youku.raptor.framework.router.IRouter;
import com.youku.raptor.framework.scheduler.PriorityJobScheduler;

public class RaptorContext {
    /**
     * Never null for a context made by build(), because the Builder rejects a null context.
     */
    protected Context mContext;
    protected ResourceKit mResourceKit;
    protected DataProvider mDataProvider;
    protected IEventKit mEventKit;
    protected Reporter mReporter;
    protected IXJson mXJson;
    protected PriorityJobScheduler mJobScheduler;
    protected IIdleScheduler mIdleScheduler;
    protected ComponentFactory mComponentFactory;
    protected ItemFactory mItemFactory;
    protected NodeParserFactory mNodeParserFactory;
    protected FormParam mFormParam;
    protected ComponentParam mComponentParam;
    protected ItemParam mItemParam;
    protected IRouter mRouter;
    /**
     * Not set by the constructor; stays null until setRecycledViewPool is called, and release()
     * clears it if present.
     */
    protected RecyclerView.RecycledViewPool mRecycledViewPool;
    protected WeakHandler mWeakHandler;
    protected IStateStore mStateStore;

    /**
     * Builder of {@link RaptorContext} 用作创建 RaptorContext 的入口
     */
    public static class Builder {
        /**
         * Each stays null unless its setter is called; build() hands them to the constructor,
         * which decides the fallbacks.
         */
        Context mContext;
        DataProvider mDataProvider;
        ResourceKit mResourceKit;
        Reporter mReporter;
        IRouter mRouter;
        WeakHandler mHandler;
        IStateStore mStateStore;

        /**
         * 创建 RaptorContext.Builder 的构造函数
         * @param context android 上下文
         */
        public Builder(Context context) {
            // Failing here, before build, guarantees a context for the getGlobalInstance lookups
            // in the constructor and in release().
            if (context == null) {
                throw new IllegalArgumentException(
                        "Fail to construct RaptorContext Builder with context is null");
            }
            mContext = context;
        }

        /**
         * 数据提供者
         * @param provider 数据提供者
         * @return Builder
         */
        public Builder dataProvider(DataProvider provider) {
            // Null is accepted here and simply leads the constructor to use the global
            // DataProvider.
            mDataProvider = provider;
            return this;
        }

        /**
         * 资源Kit
         * @param resourceKit 资源Kit
         * @return Builder
         */
        public Builder resourceKit(ResourceKit resourceKit) {
            mResourceKit = resourceKit;
            return this;
        }

        /**
         * 路由对象
         * @param router 路由对象
         * @return Builder
         */
        public Builder router(IRouter router) {
            mRouter = router;
            return this;
        }

        /**
         * 上报系统对象
         * @param reporter 上报系统对象
         * @return Builder
         */
        public Builder reporter(Reporter reporter) {
            mReporter = reporter;
            return this;
        }

        /**
         * 异步处理Handler添加
         * @param handler 异步处理Handler
         * @return Builder
         */
        public Builder weakHandler(WeakHandler handler) {
            // Not defaulted: if omitted, getWeakHandler returns null.
            mHandler = handler;
            return this;
        }

        public Builder stateStore(IStateStore stateStore) {
            // Also not defaulted; the context only stores it and hands it out through
            // getStateStore.
            mStateStore = stateStore;
            return this;
        }

        /**
         * 创建 RaptorContext 对象
         * @return RaptorContext 对象
         */
        public RaptorContext build() {
            // Each call makes a new context from the Builder's current values, so one Builder can
            // produce several contexts sharing the supplied objects.
            return new RaptorContext(this);
        }
    }

    /**
     * RaptorContext的构造函数
     * @param builder RaptorContext的建造者
     */
    RaptorContext(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException(
                    "Fail to construct RaptorContext with builder is null");
        }

        // The context is copied first because the DataProvider and ResourceKit fallbacks look up
        // their global instances by it; the router, handler and state store are copied as given
        // and may be null, while every other field gets a value.
        mContext = builder.mContext;

        // 初始化DataProvider，使用默认的GlobalInstance作为兜底。
        setDataProvider(builder.mDataProvider != null ?
                builder.mDataProvider : DataProvider.getGlobalInstance(builder.mContext));

        // 初始化ResourceKit，使用默认的GlobalInstance作为兜底。
        setResourceKit(builder.mResourceKit != null ?
                builder.mResourceKit : ResourceKit.getGlobalInstance(builder.mContext));

        // 初始化Router
        setRouter(builder.mRouter);

        // 初始化Reporter，使用UTReporter作为兜底。
        setReporter(builder.mReporter != null ?
                builder.mReporter : new UTReporter());

        // 初始化Handler
        setWeakHandler(builder.mHandler);

        // 初始化StateStore
        setStateStore(builder.mStateStore);
        // 初始化 EventKit
        setEventKit(new EventKit());

        // 初始化XJSON
        setXJson(new XJson());

        // 初始化 JobScheduler
        setJobScheduler(PriorityJobScheduler.getGlobalInstance());

        // 初始化 ComponentFactory
        setComponentFactory(new ComponentFactory());

        // 初始化 ItemFactory
        setItemFactory(new ItemFactory());

        // 初始化 NodeParserFactory
        setNodeParserManager(new NodeParserFactory());

        // Each context gets its own FormParam, ComponentParam and ItemParam, so changes made
        // through one context's getters do not reach another.
        setFormParam(new FormParam());

        setComponentParam(new ComponentParam());

        setItemParam(new ItemParam());

        // 初始化 IdleScheduler
        setIdleScheduler(IdleScheduler.getGlobalInstance());
    }

    /**
     * Releases the router, the three factories, then DataProvider and ResourceKit, and finally
     * clears the view pool; the event kit, JSON helper, job scheduler, idle scheduler, handler and
     * state store are not touched.
     */
    public void release() {
        // 释放router
        if (mRouter != null) {
            mRouter.release();
        }

        // 释放ComponentFactory
        if (mComponentFactory != null) {
            mComponentFactory.release();
        }

        // 释放ItemFactory
        if (mItemFactory != null) {
            mItemFactory.release();
        }

        // 释放NodeParserFactory
        if (mNodeParserFactory != null) {
            mNodeParserFactory.release();
        }

        // 释放DataProvider
        if (mDataProvider != null && mDataProvider != DataProvider.getGlobalInstance(mContext)) {
            // Compared by identity with the global instance for the same context, so a provider
            // that came from the constructor's fallback is shared and left alive, while one
            // supplied through the Builder is released.
            mDataProvider.release();
        }

        // 释放ResourceKit
        if (mResourceKit != null && mResourceKit != ResourceKit.getGlobalInstance(mContext)) {
            mResourceKit.release();
        }

        if (mRecycledViewPool != null) {
            // Clearing drops the pooled view holders so they are not kept past release.
            mRecycledViewPool.clear();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Context getApplicationContext() {
        if (mContext != null) {
            return mContext.getApplicationContext();
        }

        return null;
    }

    public IEventKit getEventKit() {
        return mEventKit;
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public IXJson getXJson() {
        return mXJson;
    }

    public DataProvider getDataProvider() {
        return mDataProvider;
    }

    public ResourceKit getResourceKit() {
        return mResourceKit;
    }

    /**
     * The global PriorityJobScheduler unless replaced, so jobs from different contexts go to the
     * same scheduler.
     */
    public PriorityJobScheduler getJobScheduler() {
        return mJobScheduler;
    }

    public NodeParserFactory getNodeParserManager() {
        return mNodeParserFactory;
    }

    /**
     * Setters only replace the reference: the previous object is not released, and release() acts
     * only on whatever is held when it runs.
     */
    public void setEventKit(IEventKit eventKit) {
        mEventKit = eventKit;
    }

    public void setReporter(Reporter reporter) {
        mReporter = reporter;
    }

    public void setXJson(IXJson xJson) {
        mXJson = xJson;
    }

    public void setDataProvider(DataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    public void setResourceKit(ResourceKit resourceKit) {
        mResourceKit = resourceKit;
    }

    public void setJobScheduler(PriorityJobScheduler jobScheduler) {
        mJobScheduler = jobScheduler;
    }

    public void setComponentFactory(ComponentFactory componentFactory) {
        mComponentFactory = componentFactory;
    }

    public ComponentFactory getComponentFactory() {
        return mComponentFactory;
    }

    public void setItemFactory(ItemFactory itemFactory) {
        mItemFactory = itemFactory;
    }

    public ItemFactory getItemFactory() {
        return mItemFactory;
    }

    public void setNodeParserManager(NodeParserFactory nodeParserFactory) {
        mNodeParserFactory = nodeParserFactory;
    }

    public FormParam getFormParam() {
        return mFormParam;
    }

    public void setFormParam(FormParam formParam) {
        mFormParam = formParam;
    }

    public ComponentParam getComponentParam() {
        return mComponentParam;
    }

    public void setComponentParam(ComponentParam componentParam) {
        mComponentParam = componentParam;
    }

    public ItemParam getItemParam() {
        return mItemParam;
    }

    public void setItemParam(ItemParam itemParam) {
        mItemParam = itemParam;
    }

    public IIdleScheduler getIdleScheduler() {
        return mIdleScheduler;
    }

    public void setIdleScheduler(IIdleScheduler idleScheduler) {
        mIdleScheduler = idleScheduler;
    }

    public IRouter getRouter() {
        return mRouter;
    }

    /**
     * A router set here is released by release() no matter where it came from, unlike DataProvider
     * and ResourceKit.
     */
    public void setRouter(IRouter mRouter) {
        this.mRouter = mRouter;
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return mRecycledViewPool;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool mRecycledViewPool) {
        this.mRecycledViewPool = mRecycledViewPool;
    }

    public WeakHandler getWeakHandler() {
        return mWeakHandler;
    }

    public void setWeakHandler(WeakHandler mWeakHandler) {
        this.mWeakHandler = mWeakHandler;
    }

    public IStateStore getStateStore() {
        return mStateStore;
    }

    public void setStateStore(IStateStore mStateStore) {
        this.mStateStore = mStateStore;
    }

    /**
     * Supplied through the Builder and only stored by this class; its two queries are for callers
     * that fetch it through getStateStore, which may return null.
     */
    public interface IStateStore {
        boolean isUIBusy();

        int getActivityState();
    }
}
