/*
 * Declares the input and output parameter classes a biz interface works with.
 */
package com.youku.ai.sdk.common.entity;

/**
 * The input and output parameter classes a biz interface accepts.
 */
public class SupportTypeEntity {
    /**
     * Each field holds a single raw Class despite its plural name; both are null until set.
     */
    private Class inputTypes;
    private Class outputTypes;

    public Class getInputTypes() {
        return inputTypes;
    }

    public void setInputTypes(Class inputTypes) {
        this.inputTypes = inputTypes;
    }

    public Class getOutputTypes() {
        return outputTypes;
    }

    public void setOutputTypes(Class outputTypes) {
        this.outputTypes = outputTypes;
    }
}
