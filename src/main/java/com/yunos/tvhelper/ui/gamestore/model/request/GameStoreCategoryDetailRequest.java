/*
 * Builds the getCategoryGame request for one page of games in a category. It packs the six string
 * arguments into a Parameters object and stores that object's JSON in params.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

/**
 * 游戏商店分类详情 请求封装
 */
public class GameStoreCategoryDetailRequest extends GameStoreBaseRequest {
    public GameStoreCategoryDetailRequest(String catId,
                                          String catType,
                                          String orderType,
                                          String pageNum,
                                          String itemPerPage,
                                          String sessionId) {
        method = "getCategoryGame";
        Parameters parameters = new Parameters();
        parameters.catId = catId; // category id
        parameters.catType = catType; // 0：普通分类；1：term分类  由分类列表或首页带出
        parameters.orderType = orderType; // order type
        parameters.pageNum = pageNum; // page number
        parameters.itemPerPage = itemPerPage; // amount of element per page
        parameters.sessionId = sessionId; // session id
        // Gson writes each field under its declared name, so renaming a Parameters field changes
        // the key the server receives. With Gson's default settings, an argument passed as null is
        // left out of the JSON.
        params = new Gson().toJson(parameters);
    }

    private class Parameters {
        public String catId;
        public String catType;
        public String orderType;
        public String pageNum;
        public String itemPerPage;
        public String sessionId;
    }
}
