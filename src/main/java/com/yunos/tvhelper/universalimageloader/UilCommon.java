/*
 * Holds the scheme prefixes and field separator used to build image-loader URIs.
 */
package com.yunos.tvhelper.universalimageloader;

public class UilCommon {
	public static final String SPLIT_WORD = "|";
	public static final String IMAGE_TYPE = "image://";
	public static final String VIDEO_TYPE = "video://";
}
