/*
 * Envelope for the JSON responses: callers treat status 200 as success and read data, and log
 * message otherwise.
 */
package com.yunos.videochat.base.businessdata;

public class Result<T> {
	public int status;
	public T data;
	public String message;
}
