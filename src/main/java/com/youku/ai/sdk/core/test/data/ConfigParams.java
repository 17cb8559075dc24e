/*
 * Holds the built-in configuration as JSON text whose biz and models arrays are both empty.
 */
package com.youku.ai.sdk.core.test.data;

/**
 * The SDK's built-in configuration: its biz interfaces and models (none bundled; apps add their
 * own through AiInitParams).
 */
public class ConfigParams {
    public static String text = "{\"biz\":[],\"models\":[]}";
}
