/*
 * Groups a list of AdverDO items with its paging counts.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

import java.util.ArrayList;

public class MovieAdverDo {
	public ArrayList<AdverDO> adverList;
	public int pageSize;
	public int totalPage;
	public int totalResults;
}
