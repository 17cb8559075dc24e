/*
 * Declares an indexed, removable collection of IImage entries that can be looked up by position or
 * Uri, report bucket ids as a string map, and be closed.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
	int getCount();
	boolean isEmpty();
	IImage getImageAt(int i);											//获取位于指定索引的那个图片
	IImage getImageForUri(Uri uri);										//通过Uri获取相应的图片
	int getImageIndex(IImage image);									//获取指定图片的索引
	HashMap<String, String> getBucketIds();
	boolean removeImage(IImage image);									//移除指定图片
	boolean removeImageAt(int location);								//在指定位置移除指定图片
	void close();
}
