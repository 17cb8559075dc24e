/*
 * Gives each entity a validity check and a pruning step; here both accept everything, and
 * subclasses override them.
 */
package com.youku.raptor.framework.model.entity;

import java.io.Serializable;

/**
 * Base of the node entities parsed from page data: each can say whether it is usable and prune
 * what is not.
 */
public class BaseEntity implements Serializable {

    public boolean isValid() {
        return true;
    }

    /** Drops invalid parts and returns this entity. */
    public BaseEntity verify() {
        return this;
    }
}
