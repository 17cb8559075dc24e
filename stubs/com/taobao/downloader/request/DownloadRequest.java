// Stub: small working replacement for the maker's downloader SDK (not served). A batch of files and where to store them.
package com.taobao.downloader.request;

import java.util.List;

public class DownloadRequest {
    public List<Item> downloadList;
    public Param downloadParam;
}
