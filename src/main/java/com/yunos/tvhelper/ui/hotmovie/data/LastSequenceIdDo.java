/*
 * Pairs a program id with the sequence id last played in that program.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class LastSequenceIdDo {
    /**
     * programId : "7ab1928b4c524dc988d0955e6cf1fade"
     * sequence : "THBOO16"
     */

    public String programId;
    public String sequence;
}
