/*
 * Holds one page of episodes with its paging numbers; data starts as an empty list rather than
 * null.
 */
package com.yunos.tv.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a programme's episodes and where the paging stands.
 */
public class SequenceRBOWrapper implements Serializable {
    public ArrayList<SequenceRBO> data = new ArrayList<SequenceRBO>();
    public boolean hasNext;
    public int pageNo;
    public int pageSize;
    public int totalCount;
}
