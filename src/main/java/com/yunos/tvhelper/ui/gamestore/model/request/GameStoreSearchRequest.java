/*
 * Builds the searchGame request for a keyword, optionally limited to a category, with paging
 * arguments, serialized by Gson into params.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

/**
 * 游戏商店 搜索 请求封装
 */
public class GameStoreSearchRequest extends GameStoreBaseRequest {
    public GameStoreSearchRequest(String keyWord,
                                  String catType,
                                  String catId,
                                  String pageNum,
                                  String itemPerPage) {
        method = "searchGame";
        Parameters parameters = new Parameters();
        parameters.keyWord = keyWord; // search keywords
        parameters.catType = catType; // 0：普通分类；1：term分类  由分类列表或首页带出
        parameters.catId = catId; // 所属categoryId
        parameters.pageNum = pageNum; // page
        parameters.itemPerPage = itemPerPage; // number of records per page
        // Arguments passed as null are dropped from the JSON rather than sent as null.
        params = new Gson().toJson(parameters);
    }

    private class Parameters {
        public String keyWord;
        public String catType;
        public String catId;
        public String pageNum;
        public String itemPerPage;
    }
}
