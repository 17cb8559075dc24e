package com.youku.ai.sdk.common.entity;

/**
 * Base of every biz output.
 */
public class BaseAiOutPutParams {
}
