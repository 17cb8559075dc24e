/*
 * Builds the getHomePage request. Its only parameter is the field's fixed dataVersion of "3", so
 * params holds {"dataVersion":"3"}.
 */
package com.yunos.tvhelper.ui.gamestore.model.request;

import com.google.gson.Gson;

public class GameStoreGetHomePageRequest extends GameStoreBaseRequest {
    public GameStoreGetHomePageRequest() {
        method = "getHomePage";
        Parameters parameters = new Parameters();
        params = new Gson().toJson(parameters);
    }

    private class Parameters {
        public String dataVersion = "3"; // data version number
    }
}
