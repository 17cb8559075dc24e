/*
 * Receives a request's outcome: response JSON text on success, error JSON text on failure.
 */
package com.yunos.lib.tvhelperengine.mtop;

public interface IMtopCallback {
	public void success(String resJson);
	public void fail(String errInfoJson);
}
