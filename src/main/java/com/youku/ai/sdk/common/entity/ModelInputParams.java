package com.youku.ai.sdk.common.entity;

/**
 * Base of every model input.
 */
public class ModelInputParams {
}
