package com.yunos.baseservice.cmns_client.config;

/**
 * Settings of the push client.
 */
public class Config {
    /** How many failed connects are retried; -1 retries without end. */
    public static int retryCount = -1;
}
