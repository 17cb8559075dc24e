/*
 * Builds the queryGameDetail request from an app id, a package name and a version number,
 * serialized by Gson into params.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

/**
 * 游戏商店 游戏详情 请求封装
 */
public class GameStoreGameDetailRequest extends GameStoreBaseRequest{

    public GameStoreGameDetailRequest(String appID, String packageName, String appVersionNumber) {
        method = "queryGameDetail";
        Parameters parameters = new Parameters();
        parameters.appId = appID; // 应用ID，临时方案可先传入Package包名
        parameters.packageName = packageName; // 应用的Package包名
        parameters.appVersionNumber = appVersionNumber; // 版本号
        // The appID argument goes out under the key appId, because that is the field name Gson
        // writes.
        params = new Gson().toJson(parameters);
    }

    private class Parameters {
        public String appId;
        public String packageName;
        public String appVersionNumber;
    }
}
