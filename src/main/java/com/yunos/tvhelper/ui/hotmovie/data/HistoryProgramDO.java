/*
 * One play-history entry: program id, type, name and picture, the last sequence and second
 * watched, its status, and its create and modify times. Every field is a string, even numeric ones
 * such as lastSecond, which is 33 in the sample.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class HistoryProgramDO {

    /**
     * programId : 0c456892657d12fc564c7f5ff977662d
     * showType : 9
     * programName : 血色将至
     * lastSequence : THBOO3
     * lastSecond : 33
     * programStatus : 6
     * gmtCreate : 1449457115475
     * gmtModified : 1449457115475
     */

    public String programId;
    public String showType;
    public String programName;
    public String programPicUrl;
    public String lastSequence;
    public String lastSecond;
    public String programStatus;
    public String gmtCreate;
    public String gmtModified;
}
