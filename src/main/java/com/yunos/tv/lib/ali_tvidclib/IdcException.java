/*
 * An exception that logs its message at error level, tagged through LogEx.tag, as soon as it is
 * constructed.
 */
package com.yunos.tv.lib.ali_tvidclib;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class IdcException extends Exception {

	private static final long serialVersionUID = 7174226747601427359L;
	
	private String tag() {
		return LogEx.tag(this);
	}

	public IdcException(String msg) {
		super(msg);
		LogEx.e(tag(), "IdcException, msg: " + msg);
	}
}
