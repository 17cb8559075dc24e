/*
 * Unchecked exception that asserts its message is a valid non-empty string and logs the message
 * with LogEx's caller at construction time, so every throw is logged even if it is caught.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class IdcApiException extends RuntimeException {
	private static final long serialVersionUID = 2587746311168417887L;

	private String tag() {
		return LogEx.tag(this);
	}
	
	public IdcApiException(String msg) {
		super(msg);
		
		AssertEx.logic(StrUtil.isValidStr(msg));
		
		String caller = LogEx.getCaller();
		LogEx.e(tag(), "IdcApiException, caller: " + caller + ", msg: " + msg);
	}

}
