/*
 * Plain data holder for one catalog node, filled and read through its getters and setters, with no
 * logic of its own.
 */
package com.yunos.alitv.remote.biz.rbo;

/**
 * One node of a catalog: a programme or a sub-catalog with its title and poster.
 */
public class NodeRBO extends AbstractRBO {
    /**
     * nodeId and programId are boxed, so they stay null until set, and callers that unbox them
     * from the getters must handle that case.
     */
    private Integer nodeId;
    private String nodeName;
    private String nodeType;
    private String picUrl;
    private Long programId;

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }
}
