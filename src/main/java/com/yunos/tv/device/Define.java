/*
 * Fixed string identifiers, one per device variant, kept as public compile-time constants.
 */
package com.yunos.tv.device;

public class Define {
	
	public static final String OTT_TTID = "10008171";

	
	public static final String MAGICBOX_TTID = "10004277";
	
	
	public static final String DVB_TTID = "10008172";
	
	
	public static final String MAGICBOX_H5_TTID = "10008173";
}
