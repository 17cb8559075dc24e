/*
 * Stand-in for the device-security SDK's network hook (the maker's SDK, not served): the SDK would
 * send its requests through it; the stand-in sends none.
 */
package com.taobao.dp.http;

public interface IUrlRequestService {
}
