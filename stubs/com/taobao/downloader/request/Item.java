// Stub: small working replacement for the maker's downloader SDK (not served). One file to fetch.
package com.taobao.downloader.request;

public class Item {
    public String url;
    public String name;
    public String md5;
    public long size;
}
