/*
 * Interface that AlipayApiBu casts its looked-up bundle to; it exposes only a name.
 */
package com.yunos.tvhelper.alipay.api;

public interface IAlipayApi {

	String getName();
}
