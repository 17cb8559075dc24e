/*
 * Declares operations over an indexed list of IImage entries: count, lookup by index or Uri,
 * reverse index lookup, removal, bucket id map and closing.
 */
package com.yunos.tvhelper.imageutil;

import android.net.Uri;
import com.yunos.tvhelper.ui.localprojection.imageutil.IImage;

import java.util.HashMap;

public interface IImageList {

	public int getCount();

	public IImage getImageAt(int index);

	public boolean removeImage(IImage image);

	public boolean removeImageAt(int i);

	public boolean isEmpty();

	public void close();

	public HashMap<String, String> getBucketIds();

	public IImage getImageForUri(Uri uri);

	public int getImageIndex(IImage image);
}
