/*
 * Holds one advertised item's fields as public strings, without any logic.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class AdverDO {
	public String item_id;
	public String pic_path;
	public String itemId;
	public String title;
	public String price;
	public String priceWithRate;
}
