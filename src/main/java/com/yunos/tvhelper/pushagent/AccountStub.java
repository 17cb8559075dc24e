/*
 * Shared mutable static account fields: login id, password, login type, account GUID, and an
 * active-account ticket that starts as null.
 */
package com.yunos.tvhelper.pushagent;

public class AccountStub {
	    private static final String TAG = "AccountStub";
	    public static String loginId = "sample_user01";
	    public static String password = "PASSWORD_PLACEHOLDER";
	    public static String loginType = "taobao";
	    public static String accountGuid = "ACCOUNT_GUID_PLACEHOLDER";
	    public static String activeAccountTicket = null;
}
