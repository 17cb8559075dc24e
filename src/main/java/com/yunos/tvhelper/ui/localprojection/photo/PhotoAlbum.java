/*
 * A serializable group of photos from one MediaStore bucket. It holds the bucket id, the display
 * name, a photo count and the photo list, all filled by PhotoHelper's scan.
 */
package com.yunos.tvhelper.ui.localprojection.photo;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoAlbum implements Serializable {
    public String id;
	public String mName;
	public int mCount;
	public ArrayList<PhotoItem> mItemList = new ArrayList<PhotoItem>();
	
	public String toString() {
		String out = "PhotoAlbum name=" + this.mName
				+ ", count=" + this.mCount;
		return out;
	}
}
