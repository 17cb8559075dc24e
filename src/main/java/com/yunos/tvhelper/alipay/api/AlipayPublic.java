/*
 * Empty class in the API package; it declares no members.
 */
package com.yunos.tvhelper.alipay.api;

public class AlipayPublic {

}
