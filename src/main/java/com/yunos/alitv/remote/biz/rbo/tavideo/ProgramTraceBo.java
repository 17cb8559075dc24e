/*
 * Plain data holder for one program a user follows, read and written only through the getter and
 * setter pairs below. It keeps no rules between fields, so any value, including null for the
 * reference types, is accepted and returned unchanged. A fixed serialVersionUID is declared so the
 * serialized form can stay stable when fields are added.
 */
package com.yunos.alitv.remote.biz.rbo.tavideo;

import com.yunos.alitv.remote.biz.rbo.AbstractRBO;

import java.util.Date;

public class ProgramTraceBo extends AbstractRBO {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3051605181887175480L;

	/**
	 * 追剧编号
	 */
	private long programId;

	/**
	 * 节目名称
	 */
	private String programName;

	/**
	 * 追剧类型
	 */
	private int traceType;

	/**
	 * 节目海报url
	 */
	private String programPicUrl;

	/**
	 * 节目组成类型
	 */
	private int showType;

	/**
	 * 记录创建时间
	 */
	private Date gmtCreate;

	/**
	 * 记录修改时间
	 */
	private Date gmtModified;

	/**
	 * 最后访问顺序
	 */
	private int lastAccessSequence;

	/**
	 * 是否是动态节目
	 */
	private boolean isDynCount;

	/***
	 * 文件总数
	 */
	private Integer fileCount;

	/**
	 * No documentation and no link to lastAccessSequence in this class, so the two values must be
	 * set separately; unset, it reads as 0.
	 */
	private int lastSequence;

	
	public int getLastSequence() {
		return lastSequence;
	}

	public void setLastSequence(int lastSequence) {
		this.lastSequence = lastSequence;
	}

	public long getProgramId() {
		return programId;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public int getTraceType() {
		return traceType;
	}

	public void setTraceType(int traceType) {
		this.traceType = traceType;
	}

	public String getProgramPicUrl() {
		return programPicUrl;
	}

	public void setProgramPicUrl(String programPicUrl) {
		this.programPicUrl = programPicUrl;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public int getLastAccessSequence() {
		return lastAccessSequence;
	}

	public void setLastAccessSequence(int lastAccessSequence) {
		this.lastAccessSequence = lastAccessSequence;
	}

	/**
	 * The getter is named getIsDynCount rather than isDynCount, so bean-style tools see this
	 * property as "isDynCount".
	 */
	public boolean getIsDynCount() {
		return isDynCount;
	}

	public void setIsDynCount(boolean isDynCount) {
		this.isDynCount = isDynCount;
	}

	/**
	 * fileCount is a boxed Integer, so it stays null until set, unlike the int fields, which
	 * default to 0; unboxing an unset value throws a NullPointerException.
	 */
	public Integer getFileCount() {
		return fileCount;
	}

	public void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}

}
