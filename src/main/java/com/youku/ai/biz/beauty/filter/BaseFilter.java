/*
 * Base of the beauty filters. A subclass lists its steps in onCreateFilters via addFilter, and
 * toArray snapshots them into the array handed to the engine. getFilterInfoEntities builds that
 * array lazily and afterwards returns the cached one.
 */
package com.youku.ai.biz.beauty.filter;

import com.youku.ai.biz.beauty.ax3d.jni.FilterInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A beauty filter: the steps it adds (addFilter), turned by toArray into the array the engine
 * draws.
 */
public abstract class BaseFilter {
    /**
     * Working list refilled on every toArray. Entries added outside onCreateFilters are lost at
     * the next rebuild.
     */
    private final List<FilterInfoEntity> mSteps = new ArrayList<FilterInfoEntity>();
    /**
     * Null until the first toArray; after that it is replaced by a new array on each rebuild.
     */
    private FilterInfoEntity[] mArray;

    protected abstract void onCreateFilters();

    protected void addFilter(String name, float intensity) {
        mSteps.add(new FilterInfoEntity(name, intensity));
    }

    /**
     * Clears first so that a second call does not append the steps again. Then it runs the
     * subclass hook and copies the list into a new array. It is synchronized because mSteps and
     * mArray are shared across callers.
     */
    public synchronized void toArray() {
        mSteps.clear();
        onCreateFilters();
        mArray = mSteps.toArray(new FilterInfoEntity[0]);
    }

    /**
     * After the first build it returns the same cached array, so a filter whose steps change needs
     * an explicit toArray.
     */
    public synchronized FilterInfoEntity[] getFilterInfoEntities() {
        if (mArray == null) {
            toArray();
        }
        return mArray;
    }
}
