/*
 * Receives the result of a TV login request started by LoginTV.
 */
package com.yunos.tvhelper.qrcodescanner;

public interface LoginTVListener {
	void loginTVSuccess();

	void loginTVFailed();
}
