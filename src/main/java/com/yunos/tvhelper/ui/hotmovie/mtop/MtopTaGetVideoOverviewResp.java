/*
 * Holds one node's sub nodes and a parallel list of program groups, where index i of each list
 * describes the same sub node. The validity check prunes both lists in place, so it must run
 * before the lists are read.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeDO;
import com.yunos.tvhelper.ui.hotmovie.data.SubNodeProgramDo;

import java.util.List;

public class MtopTaGetVideoOverviewResp implements MtopPublic.IMtopDo {
	public String nodeId = null;
	public String nodeName = null;
	public List<SubNodeDO> subNodeList = null;
	public List<SubNodeProgramDo> subNodeProgramList = null;
	
	private final int MIN_NUM = 6;

	/** default constructor */
	public MtopTaGetVideoOverviewResp() {
		// empty
	}

	@Override
	public boolean checkValidMtopDo() {
		// Rejects the reply if either list is missing or if there are fewer program groups than
		// sub nodes, because pairing by index needs a program group for every sub node.
		if (subNodeList == null || subNodeProgramList == null || subNodeProgramList.size() < subNodeList.size()) {
			return false;
		}
		for (int i = 0; i < subNodeList.size(); i++) {
			if (subNodeProgramList.get(i).programList.size() < MIN_NUM) {
				// drop sub nodes with fewer than MIN_NUM programs
				subNodeList.remove(i);
				subNodeProgramList.remove(i);
				// Steps back after a removal because the next entry has shifted down into index i.
				// For example, with three pairs where pair 1 has 4 programs, both entries at index
				// 1 are removed and index 1 is checked again.
				i--;
			}
		}
		// all ok
		return true;
	}
}
