/*
 * Single-method callback that reports the result code and the typed payload together.
 */
package com.yunos.tv.listener;

/**
 * A request's outcome: a code (200 for success) and its payload.
 */
public interface IGeneralResultCallback<T> {
    void onResult(int code, T result);
}
