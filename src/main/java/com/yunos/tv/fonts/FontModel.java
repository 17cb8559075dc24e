/*
 * Holds one font's file name, directory, download url, md5, size and, once loaded, its Typeface.
 */
package com.yunos.tv.fonts;

import android.graphics.Typeface;

public class FontModel {
	public String name = null;
    public String path = null;
    public String url = null;
    public String md5 = null;
    public long size;
    
    public Typeface typeface = null;
}
