/*
 * Contract for building catalog, topic and program result objects from a numeric id and a string
 * naming the client terminal type.
 */
package com.yunos.alitv.remote.biz.service;

import com.yunos.alitv.remote.biz.rbo.CatalogRBO;
import com.yunos.alitv.remote.biz.rbo.ProgramRBO;
import com.yunos.alitv.remote.biz.rbo.TopicRBO;

/**
 * buildTopics and buildTopic have the same parameters and return type, so only implementations
 * tell them apart; buildProgram alone takes a long id.
 */
public interface IVideoNodeService {

    /**
     * @param id 实体编号
     * @param contextCode 终端类别
     */
    public abstract CatalogRBO buildCatalog(int id, String contextCode);

    /**
     *
     * @param catalogId 实体编号
     * @param channel 终端类别
     */
    public abstract TopicRBO buildTopics(int catalogId, String channel);
    
    /**
     *
     * @param catalogId 实体编号
     * @param channel 终端类别
     */
    public abstract TopicRBO buildTopic(int catalogId, String channel);

    /**
     *
     * @param catalogId 实体编号
     * @param channel 终端类别
     */
    public abstract ProgramRBO buildProgram(long catalogId, String channel);
}
