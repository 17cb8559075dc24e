/*
 * Shared broadcast actions, call ids, CMNS status codes, the certificate asset name and error
 * codes used by AgentService and its receivers, all matched by exact string or int equality.
 */
package com.yunos.tvhelper.pushagent;

public interface Constants {
	public static final String CLIENT_CERT_FILE_NAME = "client-cert.pem";

	// CID is ID to identity a call, just for notify result to caller. 
	public static final String CID_asyncLogin = "CID_asyncLogin";
	public static final String CID_asyncCheckForLogin = "CID_asyncCheckForLogin";
	/**
	 * AccountCallback matches refresh results against this text, so every refresh request must
	 * pass the same id.
	 */
	public static final String CID_asyncRefreshToken = "CID_asyncRefreshToken";
	public static final String CID_asyncActiveAccount = "CID_asyncActiveAccount";
	
	// recv open account serive info
	public static final String ACCOUNT_SERVICE_BROADCAST = "com.yunos.tvhelper.openservice";
	
	// recv msg from app -- appagent 	
	static final String SEND_PUSH_MESSSAGE_ACTION = "com.yunos.tvhelper.pushagent.SEND_PUSH_MESSSAGE_ACTION";  // send

	// cmns connect status
	public static final int CMNS_STATUS_NOT_READY = 1;
    /**
     * Values of the "status" extra in CMNS status broadcasts; any other value is treated as link
     * down.
     */
    public static final int CMNS_STATUS_READY = 0;
    public static final int CMNS_STATUS_TOKEN_INVALID = 2;
	/**
	 * Action of the broadcast that CmnsStatusReceiver listens for.
	 */
	public static final String CMNS_Status_Broadcast = "com.yunos.cmns.ConnectStatus";
	
	// phone notify logout -- agent
	public static final String PHONE_NOTIFY_LOGOUT_TO_PUSH = "com.yunos.tvhelp.USER_LOGOUT";
	
	// push message data
	public static final String Push_Data_Rec_Broadcast = "com.yunos.tvhelper";
	
	// error code
	int ErrorCodeOK = 0;
	int ErrorCodePushNotReady = 1; 

}
