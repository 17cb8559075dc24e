/*
 * A serializable record of one photo: its display name, MediaStore id and file path, as filled by
 * PhotoHelper's scan.
 */
package com.yunos.tvhelper.ui.localprojection.photo;

import java.io.Serializable;

public class PhotoItem implements Serializable {
	public String mName;
	public String mId;	
	public String mPath;
	
	public String toString() {
		String out = "PhotoItem name=" + this.mName + ", id=" + this.mId
				+ " path=" + this.mPath;
		return out;
	}
}
