package com.youku.ai.sdk.common.entity;

/**
 * Base of every model output.
 */
public class ModelOutputParams {
}
