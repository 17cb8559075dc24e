/*
 * Single-method contract for turning raw JSON text into a result object; implementations may throw
 * to signal failure.
 */
package com.yunos.tv.detail.utils;

/**
 * Turns a raw answer of the detail service into the object a screen needs.
 */
public interface Processer {
    Object process(String json) throws Exception;
}
