/*
 * Paged request for one category's app list; callers set catCode, page and itemsPerPage, while
 * sort and filter default to "score" and "free".
 */
package com.yunos.tvhelper.appstore.http;

public class AsHttp_AppCategory_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_AppCategory_Req() {
        super("queryCatAppList");
    }

    public class AsHttpReqParams {
        public String catCode;
        public String sort = "score";
        public String filter = "free";
        public int page;
        public int itemsPerPage;
    }

}
