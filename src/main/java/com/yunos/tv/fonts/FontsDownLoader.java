/*
 * Turns a list of font models into one batch download request, with one download item per model
 * carrying its url, name, md5 and size. It then hands the request and the caller's listener to the
 * shared Downloader instance.
 */
package com.yunos.tv.fonts;

import com.taobao.downloader.Downloader;
import com.taobao.downloader.request.DownloadListener;
import com.taobao.downloader.request.DownloadRequest;
import com.taobao.downloader.request.Item;
import com.taobao.downloader.request.Param;

import java.util.ArrayList;
import java.util.List;

public class FontsDownLoader {
	public void excute(final List<FontModel> fontModels, final DownloadListener listener){
		// A null or empty list returns without touching the listener, so the caller then gets no
		// callback at all.
		if(fontModels != null && fontModels.size() > 0){
			List<Item> items = new ArrayList<Item>();
			for(FontModel fontModel : fontModels){
				Item item = new Item();
				item.url = fontModel.url;
				item.name = fontModel.name;
				item.md5 = fontModel.md5;
				item.size = fontModel.size;
				items.add(item);
			}

			DownloadRequest request = new DownloadRequest();
			request.downloadList = items;
			Param param = new Param();
			param.network = 7;
			// all fonts are stored in the directory of the first model
			param.fileStorePath = fontModels.get(0).path;
			param.callbackCondition = 0;
			param.foreground = false;
			request.downloadParam = param;
			param.priority = 20;
			param.bizId = "FontsDownLoader";

			// The result is reported only through the listener passed in; nothing is returned
			// here.
			Downloader.getInstance().download(request, listener);
		}
	}
}
