/*
 * Catalog response object holding a recommend flag, a node list, a filter channel, a node id and
 * name, and charge details. It adds no logic beyond getters and setters, and toString comes from
 * AbstractRBO's reflection.
 */
package com.yunos.alitv.remote.biz.rbo;

import java.util.List;

/**
 * 目录结构
 * 
 * 
 */
public class CatalogRBO extends AbstractRBO {
	private static final long serialVersionUID = -5954405290836707952L;

	/** 是否推荐 */
	private boolean isRecommend = false;
	/**
	 * Starts null until set. The setter stores the caller's list itself, so later changes to that
	 * list show here.
	 */
	private List<NodeRBO> nodeList;
	/**
	 * Defaults to an empty string, not null, unlike the other reference fields.
	 */
	private String filterChannel = "";
	/**
	 * Integer rather than int, so null means unset, and unboxing it then throws.
	 */
	private Integer nodeId;
	private String nodeName;
	private ChargeRBO charge;

	public CatalogRBO() { // NOSONAR
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public List<NodeRBO> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<NodeRBO> nodeList) {
		this.nodeList = nodeList;
	}

	public String getFilterChannel() {
		return filterChannel;
	}

	public void setFilterChannel(String filterChannel) {
		this.filterChannel = filterChannel;
	}

	public Integer getNodeId() {
		return nodeId;
	}

	public void setNodeId(Integer nodeId) {
		this.nodeId = nodeId;
	}

	public ChargeRBO getCharge() {
		return charge;
	}

	public void setCharge(ChargeRBO charge) {
		this.charge = charge;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
