/*
 * Program response object made of nullable wrapper fields with plain getters and setters and no
 * validation. toString from AbstractRBO prints every field, including the null ones.
 */
package com.yunos.alitv.remote.biz.rbo;

/**
 * Program相关信息
 * 
 *
 */
public class ProgramRBO extends AbstractRBO {
    /**
     * Keeps the serialized form compatible only while it is unchanged.
     */
    private static final long serialVersionUID = -1089501048947126019L;
    
    /**
     * All fields are wrapper types with no defaults, so each starts null. Unboxing a getter result
     * into a primitive throws NullPointerException until its setter has run.
     */
    private Long programId;
    private Integer showType;
    private Integer fileCount;
    private String viewPoint;
    private String viewType;
    private String viewTag;
    /**
     * Boolean rather than boolean, so getIsDynCount can return null and a plain if on it would
     * throw. The get-prefixed name makes bean tools see the property as isDynCount.
     */
    private Boolean isDynCount;
    private Integer rateType;
    /**
     * Stored as text, not a number, so callers parse it themselves.
     */
    private String score;
    private Integer playType;
    private Long lastSequence;
    /**
     * Nullable like the other Integer fields. Callers should compare it with equals rather than
     * ==, since == on boxed values checks identity.
     */
    private Integer from;
    
    
    public Long getProgramId() {
        return programId;
    }
    public void setProgramId(Long programId) {
        this.programId = programId;
    }
    public Integer getShowType() {
        return showType;
    }
    public void setShowType(Integer showType) {
        this.showType = showType;
    }
    public Integer getFileCount() {
        return fileCount;
    }
    public void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }
    public String getViewPoint() {
        return viewPoint;
    }
    public void setViewPoint(String viewPoint) {
        this.viewPoint = viewPoint;
    }
    public String getViewType() {
        return viewType;
    }
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
    public String getViewTag() {
        return viewTag;
    }
    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }
    public Boolean getIsDynCount() {
        return isDynCount;
    }
    public void setIsDynCount(Boolean isDynCount) {
        this.isDynCount = isDynCount;
    }
    public Integer getRateType() {
        return rateType;
    }
    public void setRateType(Integer rateType) {
        this.rateType = rateType;
    }
    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public Integer getPlayType() {
        return playType;
    }
    public void setPlayType(Integer playType) {
        this.playType = playType;
    }
    public Long getLastSequence() {
        return lastSequence;
    }
    public void setLastSequence(Long lastSequence) {
        this.lastSequence = lastSequence;
    }
    public Integer getFrom() {
        return from;
    }
    public void setFrom(Integer from) {
        // The setter stores the given value unchecked, so null or any integer is accepted.
        this.from = from;
    }

}
