/*
 * Holds a string id, the MediaItem it names and the file path it was built from. The id, item and
 * path are fixed at construction, and only the thumbnail path can be set later.
 */
package com.yunos.tvhelper.ui.localprojection.mediaserver;

public class ContentNode {
	// Directory or Item ID
	private String id;

	// MediaItem object
	private MediaItem item;
	
	private String thumbnailPath;
	
	private String fullPath;

	public ContentNode(String id, MediaItem item, String fullPath) {
		this.id = id;
		this.item = item;
		this.fullPath = fullPath;
	}
	
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	
	public String getThumbnailPath() {
		return this.thumbnailPath;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the item
	 */
	public MediaItem getItem() {
		return item;
	}
	
	/**
	 * Returns fullPath exactly as given to the constructor, including null.
	 */
	public String getFullPath() {
	    if (this.fullPath != null) {
	        return this.fullPath;
	    } else {
	        return null;
	    }
	}
}
