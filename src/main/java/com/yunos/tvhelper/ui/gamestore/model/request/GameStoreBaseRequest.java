/*
 * Common envelope for game store requests. Each subclass sets method and fills params with the
 * Gson JSON of its own Parameters object. system holds the client details, already serialized to a
 * JSON string when the object is created.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

public class GameStoreBaseRequest {
    public String system = new Gson().toJson(new SystemInfo());
    public String method = "";
    public String callBackData = "";

    public String params = "";

    public static class SystemInfo {
        public String clientType = ""; //client identifier
        public String clientVersion = "2.7";
        public String modelType = "MagicBox1s_Plus";
        public String uuid = "";
        public String channelId = "tv_mobile"; // channel identification
        public String dataVersion = "3"; // data version number
    }
}
