/*
 * Pairs one episode with the sound/picture version it belongs to. Both parts are fixed at
 * construction, are not checked for null, and are only read afterwards.
 */
package com.yunos.tv.entity;

/**
 * An episode in one of its sound/picture versions (original, Dolby, DTS, 3D, 60 fps).
 */
public class EnhanceSequence {
    private final EnhanceVideoType enhanceVideoType;
    private final SequenceRBO sequenceRBO;

    public EnhanceSequence(EnhanceVideoType enhanceVideoType, SequenceRBO sequenceRBO) {
        this.enhanceVideoType = enhanceVideoType;
        this.sequenceRBO = sequenceRBO;
    }

    public EnhanceVideoType getEnhanceVideoType() {
        return enhanceVideoType;
    }

    public SequenceRBO getSequenceRBO() {
        return sequenceRBO;
    }
}
