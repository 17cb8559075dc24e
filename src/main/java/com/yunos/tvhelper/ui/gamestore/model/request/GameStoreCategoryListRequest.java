/*
 * Builds the getCategoryPage request, whose only parameter is the order type, serialized into
 * params as {"orderType":...}.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

public class GameStoreCategoryListRequest extends GameStoreBaseRequest {
    public GameStoreCategoryListRequest(String orderType) {
        method = "getCategoryPage";
        Parameters parameters = new Parameters();
        parameters.orderType = orderType; // order type
        params = new Gson().toJson(parameters);
    }
    private class Parameters {
        public String orderType;
    }
}
