/*
 * Search request; callers set keyWord and paging, while appType, sort and filter start at "0",
 * "score" and "free". appClass and label stay null, so Gson leaves them out.
 */
package com.yunos.tvhelper.appstore.http;

public class AsHttp_Search_Req extends AsHttpBaseReq {

    public AsHttpReqParams params = new AsHttpReqParams();

    public AsHttp_Search_Req() {
        super("searchApp");
    }

    public class AsHttpReqParams {

        public String keyWord;
        public String appType = "0";
        public String appClass;
        public String sort = "score";
        public String filter = "free";
        public int itemsPerPage;
        public int page;
        public String label;

    }

}
