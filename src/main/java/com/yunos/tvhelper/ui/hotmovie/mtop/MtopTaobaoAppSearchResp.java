/*
 * Holds the items from a search reply and rewrites each item's image path to a larger thumbnail
 * during the validity check, which always returns true.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.AdverDO;

import java.util.List;

public class MtopTaobaoAppSearchResp implements MtopPublic.IMtopDo {
	public List<AdverDO> itemsArray = null;

	/** default constructor */
	public MtopTaobaoAppSearchResp() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// all ok
		if (this.itemsArray != null) {
			for (int i = 0; i < this.itemsArray.size(); i++) {
				AdverDO mAdverDO = itemsArray.get(i);
				// Swaps the size suffix in the image path, so that "x_60x60.jpg" becomes
				// "x_150x150.jpg"; paths that are null or lack the suffix stay unchanged.
				if (mAdverDO.pic_path != null && mAdverDO.pic_path.contains("60x60.jpg")) {
					mAdverDO.pic_path = mAdverDO.pic_path.replace("60x60.jpg", "150x150.jpg");
				}
			}
		}
		return true;
	}
}
