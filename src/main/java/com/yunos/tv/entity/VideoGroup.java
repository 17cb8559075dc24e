package com.yunos.tv.entity;

import java.io.Serializable;

/**
 * A group of a programme's videos (the episodes, trailers, extras...) with the pages loaded so far.
 */
public class VideoGroup implements Serializable {
    public long groupId;
    public String groupName;
    public int groupType;
    /** position of the group's first video in the merged list */
    public int startPosition;
    public SequenceRBOWrapper video;
}
