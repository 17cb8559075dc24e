/*
 * Keeps a long-running link between this app and a push channel reached through a bound CMNS
 * client service, using an account token from a bound account service. The service first reads a
 * client certificate from assets, then binds both services; a connection is tried only once the
 * CMNS binder is held and the account service is connected, in whichever order those callbacks
 * arrive. App broadcasts are wrapped as PushMessage and sent to a peer by KP or by device ID.
 * Incoming payloads are unwrapped and relaunched as an activity or a broadcast. Status broadcasts
 * update a shared link flag that drives a backoff reconnect loop on a Handler.
 */
package com.yunos.tvhelper.pushagent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.tvhelper.Manifest;
import com.yunos.baseservice.cmns_client.client.CmnsServiceForTvHelper;
import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;
import com.yunos.tvhelper.accountservice.AccountClient;
import com.yunos.tvhelper.accountservice.Result;
import com.yunos.tvhelper.accountservice.TokenInfo;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs as a started, unbound service; all work is driven by binder callbacks, dynamically
 * registered receivers and one Handler message.
 */
public class AgentService extends Service {

	/**
	 * The only message id the Handler acts on; each delivery makes one reconnect attempt and
	 * schedules the next.
	 */
	protected static final int MSG_ID_CMNS_RETRY = 0;    

	private String TAG = AgentService.class.getSimpleName();
	private Context mContext;
	/**
	 * Stays null until the CMNS binder arrives and is reset on disconnect; every caller checks it
	 * before use except the two send helpers, which rely on pushMessage having checked the link
	 * first.
	 */
	private CmnsClientSDK sdk = null;
	/**
	 * Stays empty if the asset cannot be read; it is passed unchanged to initConnection and to
	 * both send calls.
	 */
	private String clientCert = "";
	/**
	 * Sender identity stamped into each outgoing PushMessage, rebuilt from every token used to
	 * connect; pushMessage refuses to send while it is null.
	 */
	private SenderInfo selfInfo = null;

	// account 
	private final AccountClient accountClient = new AccountClient();
	private final AccountCallback accountCallback = new AccountCallback();
	
	/**
	 * Set only by AccountCallback; startConnectCmns refuses to run until it is true.
	 */
	private boolean isAccountServiceConnected = false;
	private boolean isAccountLogined = false;
	private final boolean needSelfLogin = false;
	
	// cmns retry connect
    private static int []mRetryTime = {1, 5, 10, 30, 60, 2*60, 5*60};
    private static int mMaxRetryNum = mRetryTime.length;
    /**
     * Starts true, so the retry loop begins only after a NOT_READY status or a binder disconnect
     * clears it; static, so it and the counter persist across service instances in the same
     * process.
     */
    private static boolean mCmnsLinkStat = true;
    private static int mCmnsRetries = 0;  


    /**
     * Built during field initialization, so it runs on the thread that creates the service, which
     * for a Service is the main thread.
     */
    private Handler mHandler = new Handler()
    {    	
    	public void handleMessage(Message msg) {			
    		Log.v(TAG, "mHandler, handleMessage, msg = " + msg);
    		if(msg == null) {
    			Log.d(TAG, "mHandler is null");
    			return;
    		} 	
    		
			switch (msg.what) 
			{
			case MSG_ID_CMNS_RETRY:
				Log.i(TAG, "cmns connect, retries " + mCmnsRetries);
				// Attempts the connection first, then cmnsRetryConnect queues the next attempt;
				// the chain stops only when a READY status sets the link flag or the network is
				// gone.
				startConnectCmns(null);
				cmnsRetryConnect();
				break;
				
			default:
				break;
			}    		
    	}
    };
    
	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate!");
		super.onCreate();
		
		mContext = this;
		
		// account
		Log.v(TAG, "bindService in onCreate");
		// The certificate must be loaded before binding, because the binder callback may start a
		// connection that sends it.
		clientCert = readCertFromAsset();
		Log.v(TAG, "clientCert len is :"+clientCert.length());
		bindCmnsService();
		// The callback is set before binding so the connected event cannot be missed.
		accountClient.setCallback(accountCallback);
		accountClient.bindService(this);
		
		// the receivers take the app's own broadcasts only
		String permission = Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION;

		// msg receiver, send msg to server
		IntentFilter appMsgFilter = new IntentFilter();
		appMsgFilter.addAction(Constants.SEND_PUSH_MESSSAGE_ACTION);
		registerReceiver(appMsgReceiver, appMsgFilter, permission, null);	
		
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.CMNS_Status_Broadcast);
        registerReceiver(cmnsStatusReceiver, intentFilter, permission, null);
		
		// msg receiver, recv msg from server
		IntentFilter recPushMsgFilter = new IntentFilter();
		recPushMsgFilter.addAction(Constants.Push_Data_Rec_Broadcast);
		registerReceiver(pushMsgReceiver, recPushMsgFilter, permission, null);

		// receiver for cmd from account service		
		Log.v(TAG, "register accountMsgReceiver");
		IntentFilter recvAccountFilter = new IntentFilter();
		recvAccountFilter.addAction(Constants.ACCOUNT_SERVICE_BROADCAST);
		registerReceiver(accountMsgReceiver, recvAccountFilter, permission, null);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();

		Log.v(TAG, "onDestroy unbindService");

        Log.v(TAG, "force set cmns unconnect");
        // Tells the CMNS side the account is gone while mContext is still usable, before receivers
        // and bindings are torn down.
        notifyCmnsAccountLogout(); 

		unregisterReceiver(accountMsgReceiver);
		unbindService(myServiceConnection);
		unregisterReceiver(pushMsgReceiver);
		unregisterReceiver(appMsgReceiver);
		accountClient.unbindService(this);
		unregisterReceiver(cmnsStatusReceiver);
		
		// Pending retries are dropped before the Handler reference is cleared, so no queued
		// attempt runs against a destroyed service.
		mHandler.removeMessages(MSG_ID_CMNS_RETRY);
		mHandler = null;
		
		Log.v(TAG, "AgentService destroyed"); 
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {   	
		Log.v(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and rebinds everything.
        return START_STICKY ;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind do nothing");
		// Returning null means clients cannot bind; interaction is only through broadcasts.
		return null;
	}

	/**
	 * Refresh is asynchronous; its outcome arrives in AccountCallback.onResult, but only if the
	 * call id matches the one checked there.
	 */
	void asyncRefreshAccountToken() {
		if (isAccountServiceConnected && accountClient != null) {
			try {
				accountClient.asyncRefreshToken("CID_asyncRefreshToken");
			} catch (RemoteException re) {
				Log.v(TAG, "asyncAccountLogin RemoteException", re);
				return;
			} catch (IllegalAccessException e) {
				Log.v(TAG, "asyncAccountLogin IllegalAccessException", e);
				return;
			}
		} else {
			Log.v(TAG, "asyncRefreshAccountToken,accountService not ready");
		}
	}
		
	/**
	 * Returns null when the account call throws or yields no token; startConnectCmns treats null
	 * as "do not connect".
	 */
	public TokenInfo loadAccountToken() {
		TokenInfo tk = null;
		try {
			tk = accountClient.loadToken();
		} catch (RemoteException re) {
			Log.v(TAG, "loadAccountToken RemoteException", re);
		} catch (IllegalAccessException e) {
			Log.v(TAG, "loadAccountToken IllegalAccessException", e);
		}
		
		if (tk == null) {
			Log.v(TAG, "loadAccountToken faile,token is null");
		} else {
			Log.v(TAG, "loadAccountToken Success!");
		}		
		
		return tk;
	}
	
	/**
	 * A null token leaves the previous selfInfo in place.
	 */
	public void setAccountToken(TokenInfo token) {
		if (token != null) {
			initSelfSendInfo(token);
		} else {
			Log.v(TAG, "setAccountToken faile,token is null");
		}		
	}
	
	/**
	 * Reads the whole asset in one buffer sized by available() and decodes it as UTF-8; any
	 * exception yields an empty string rather than failing onCreate.
	 */
	private String readCertFromAsset() {
		String fileName = Constants.CLIENT_CERT_FILE_NAME;
		String res = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			Log.v(TAG, "readCertFromAsset Exception ", e);
		}
		return res;
	}

	/**
	 * Replaces the certificate only for later connections and sends; an existing connection is not
	 * redone.
	 */
	void setClientCert(String cert) {
		clientCert = cert;
	}
	
	private ServiceConnection myServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "CmnsService, onServiceConnected");
			// asInterface turns the raw binder into the AIDL proxy used for all CMNS calls.
			sdk = CmnsClientSDK.Stub.asInterface(service);
			// Connecting succeeds here only if the account service already connected; otherwise
			// AccountCallback starts it later.
			startConnectCmns(null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "CmnsService, onServiceDisconnected");
			sdk = null;
			// Clearing the link flag makes pushMessage drop messages until a READY status arrives.
			setPushStatus(false);
		}
	};
	
	private void bindCmnsService() {
		Log.v(TAG, "bindCmnsService");
		Intent pushServiceIntent = new Intent(this, CmnsServiceForTvHelper.class);
		bindService(pushServiceIntent, myServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Callers pass only a non-null token, since token.mAccessToken is read without a check; a
	 * RemoteException is logged and swallowed, so success is learned only from a later status
	 * broadcast.
	 */
	private void doConnectCmns(TokenInfo token) {
		Log.v(TAG, "doConnectCmns...");	
		
		try {
			if (sdk != null) {
				sdk.initConnection(clientCert, token.mAccessToken);
			} else {
				Log.v(TAG, "doConnectCmns failed,but sdk is null");
			}
		} catch (RemoteException e) {
			Log.v(TAG, "doConnectCmns RemoteException", e);
		} finally {
			Log.v(TAG, "leave doConnectCmns");
		}
	}

	/**
	 * Passing null makes it fetch the stored token; an explicit token, as from a login result,
	 * skips that call.
	 */
	void startConnectCmns(TokenInfo token) {
		Log.v(TAG, "startConnectCmns!");
		if (sdk == null || !isAccountServiceConnected) {
			Log.v(TAG, "startConnectCmns failed! isAccountServiceConnected="
					+ isAccountServiceConnected);
			return;
		}

		if (token == null) {
			token = loadAccountToken();
		}

		if (token != null) {
			// selfInfo is refreshed from the same token before connecting, so outgoing messages
			// carry the identity used for this connection.
			setAccountToken(token);
			doConnectCmns(token);
		} else {
			Log.v(TAG, "startConnectCmns failed,token is null!");
		}
	}

	/**
	 * Only broadcasts the logout action; the local link flag and retry state are left for the CMNS
	 * status broadcast to change.
	 */
	void notifyCmnsAccountLogout() {
		Log.v(TAG, "notifyCmnsAccountLogout,action=" + Constants.PHONE_NOTIFY_LOGOUT_TO_PUSH);
		Intent in = new Intent();
		in.setAction(Constants.PHONE_NOTIFY_LOGOUT_TO_PUSH);
		mContext.sendBroadcast(in); 
	}
	
	/**
	 * Returns null when the binder is absent or the remote call throws.
	 */
	public String getDeviceID() {
		String s = null;
		try {
		    if(sdk != null){
		        s = sdk.getDeviceId();
		    }		    
		} catch (RemoteException e) {
		}
		return s;
	}

	/**
	 * Drops the message without error when the link flag is false, the data or target key is
	 * empty, the key type is rejected or no sender identity exists yet.
	 */
	void pushMessage(int keyType, String targetKey, String appType, int cmd, String action, String data) {
		if (!cmnsLinkOk()) {
			Log.v(TAG, "cmns disconnected when pushMessage");
			return;
		}
		
		if (data == null || data.length() == 0 || selfInfo == null || !PushMessage.isValidKeyType(keyType)
				|| targetKey == null || targetKey.length() <= 0) {
			Log.v(TAG, "param error,when pushMessage");
			return;
		}

		PushMessage pushMessage = new PushMessage(appType, PushMessage.PushMessage_Current_Version, 
		                                          selfInfo, cmd, action, data);
		// Only the KP and device-ID key types lead to a send; the message is serialized with
		// toString in both cases.
		if (keyType == PushMessage.KEY_TYPE_KP) {
			sendMessageByKp(targetKey, pushMessage.toString());
		} else if (keyType == PushMessage.KEY_TYPE_DEVICEID) {
			sendMessageByToken(targetKey, pushMessage.toString());
		}
	}

	/**
	 * The server's reply arrives later on a binder thread through MessageResult and is only
	 * logged.
	 */
	private void sendMessageByKp(String targetKp, String message) {
		try {
			Log.v(TAG, "push message to server by kp:" + targetKp);
			sdk.sendMessage(clientCert, message, targetKp,
					new MessageResult.Stub() {
						@Override
						public void msgResult(Map result) throws RemoteException {
							Log.v(TAG, "result of push msg from server: "
									+ result.toString());
						}
					});
		} catch (RemoteException e) {
			Log.v(TAG, "sendMessageByKp RemoteException", e);
		}
	}


	/**
	 * Same as the KP path but addressed by device ID through sendMessageByToken.
	 */
	private void sendMessageByToken(String targetDeviceId, String message) {
		try {
			Log.v(TAG, "push message to server by token:" + targetDeviceId);
			
			sdk.sendMessageByToken(clientCert, message, targetDeviceId,
					new MessageResult.Stub() {
						@Override
						public void msgResult(Map result) throws RemoteException {
							Log.v(TAG, "result of push msg from server:"
									+ result.toString());
						}
					});
		} catch (RemoteException e) {
			Log.v(TAG, "sendMessageByToken RemoteException", e);
		}
	}
	
	private void initSelfSendInfo(TokenInfo token) {
		// deviceId is null if the CMNS binder is not yet held, and is then stored that way in
		// selfInfo.
		String deviceId = getDeviceID();
		Log.v(TAG, "initSelfSendInfo id=" + token.mLoginId + " kp="  + token.mKP + " devicdId=" + deviceId);
		selfInfo = new SenderInfo(token.mLoginId, token.mKP, deviceId);
	}
	
	
	/**
	 * Turns a server push into a local Intent whose action, extras and delivery mode all come from
	 * the decoded PushMessage.
	 */
	public class PushMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            // The payload is JSON text whose "dat" string holds the serialized PushMessage; a
            // missing key or malformed JSON ends handling.
            byte[] payload = intent.getExtras().getByteArray("payload");
			if (payload != null) {
				String message = new String(payload);
                try {
                    JSONTokener jsonParser = new JSONTokener(message);
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    message = person.getString("dat");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return;
                }
				PushMessage msg = PushMessage.parseString(message);
				if (msg == null) {
					Log.v(TAG, "recv msg from pushserver,but parse failed,msg="
							+ message);
				} else {
					Log.v(TAG, "recv msg from ps"
							+ ", kp=" + msg.getSendInfo().getKp()
							+ " deviceId=" + msg.getSendInfo().getDeviceId()
							+ " type=" + msg.getAppType() 
							+ " action=" + msg.getAction() 
							+ " cmd=" + msg.getCmd()
							+ " content=" + msg.getMessageContent());

					// Receivers read the sender's id, kp and deviceid, the app type and the
					// content from these extras.
					Intent in = new Intent();
					in.setAction(msg.getAction());
					in.putExtra("id", msg.getSendInfo().getId());
					in.putExtra("apptype", msg.getAppType());
					in.putExtra("kp", msg.getSendInfo().getKp());
					in.putExtra("deviceid", msg.getSendInfo().getDeviceId());
					in.putExtra("dat", msg.getMessageContent());

					// cmd 0: start an activity, 1: send a broadcast
					if (msg.getCmd() == 0) {
						Log.v(TAG, "startActivity when recv msg from pushserver");
						// NEW_TASK is needed because the start comes from a receiver context, not
						// an activity.
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else if (msg.getCmd() == 1) {
						Log.d(TAG, "sendBroadcast when recv msg from pushserver");
						context.sendBroadcast(in);
					} 
				}
			}
		}
	}

	/**
	 * Decodes an app's send request; the key is read from "kp" or "deviceid" depending on
	 * "keytype", and any other key type is rejected here.
	 */
	public class AppMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getInt returns 0 when the extra is absent.
			int keyType = intent.getExtras().getInt("keytype");
			String key = "";
            if(keyType == PushMessage.KEY_TYPE_KP){
                key = intent.getExtras().getString("kp");
            } else if(keyType == PushMessage.KEY_TYPE_DEVICEID){
                key = intent.getExtras().getString("deviceid");
            } else {
                Log.v(TAG, "AppMsgReceiver recv invalid keyType:"+keyType);
                return;
            }
			
            String appType = intent.getExtras().getString("apptype");
			int cmd = intent.getExtras().getInt("cmd");
			String action = intent.getExtras().getString("action");
			String data = intent.getExtras().getString("dat");
			
			Log.v(TAG, "AppMsgReceiver keyType=" + keyType
					+ "(0=kp) key=" + key
			        + " appType=" + appType 
					+ " cmd=" + cmd
					+ " action=" + action 
					+ " content=" + data);

			// Final validation and the link check happen inside pushMessage.
			pushMessage(keyType, key, appType, cmd, action, data);
		}
	}

	/**
	 * Only the exact strings "logout" and "logoin" trigger an action; other values are logged and
	 * ignored.
	 */
	public class AccountMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getExtras().getString("cmd");
			Log.v(TAG, "AccountMsgReceiver str=" + str);

			if (str.equals("logout")) {
				Log.v(TAG, "Account logout,we notify cmns");
				// Logout only notifies CMNS; the link flag and retry loop are left unchanged here.
				notifyCmnsAccountLogout();
			} else if (str.equals("logoin")) {
				Log.v(TAG, "Account login,we connect cmns");
				startConnectCmns(null); 
			}
		}
	}

	/**
	 * Maps CMNS status codes onto the link flag; READY is the only status that sets it true.
	 */
	public class CmnsStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getExtras().getInt("status");
			Log.v(TAG, "CmnsStatusReceiver, onReceive, status(0 is ok)="
					+ status);
			switch (status) {
			case Constants.CMNS_STATUS_READY:
				Log.i(TAG, "CMNS_STATUS_READY");
				setPushStatus(true);

				// Resetting the counter means the next outage restarts backoff at 1 s.
				mCmnsRetries = 0;
				mHandler.removeMessages(MSG_ID_CMNS_RETRY);		
				break;

			case Constants.CMNS_STATUS_NOT_READY:
				Log.i(TAG, "CMNS_STATUS_NOT_READY");
				setPushStatus(false);
				
				// Starts or continues backoff; with 0 retries so far the first attempt is queued
				// after 1 s.
				cmnsRetryConnect();
				break;

			case Constants.CMNS_STATUS_TOKEN_INVALID:
				setPushStatus(false);
				try {
					// The refresh result comes back in AccountCallback.onResult, which reconnects
					// with the fresh token on success.
					accountClient.asyncRefreshToken(Constants.CID_asyncRefreshToken);
				} catch (RemoteException e) {
					Log.v(TAG, "CmnsStatusReceiver asyncRefreshToken RemoteException", e);
				} catch (IllegalAccessException e) {
					Log.v(TAG, "CmnsStatusReceiver asyncRefreshToken IllegalAccessException", e);
				}
				break;

			default:
				setPushStatus(false);
				break;
			}
		}
	}

	public void notifyError(int error_code) {
	}

	public void callbackMsgToApp(int error_code) {
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	private AccountMsgReceiver accountMsgReceiver = new AccountMsgReceiver();
	/**
	 * Receivers are created at field initialization, so they exist before onCreate registers them
	 * and until onDestroy unregisters them.
	 */
	private CmnsStatusReceiver cmnsStatusReceiver = new CmnsStatusReceiver();
	private AppMsgReceiver appMsgReceiver = new AppMsgReceiver();
	private PushMsgReceiver pushMsgReceiver = new PushMsgReceiver();	
	
	/////////////////////////////////////////////////////////////////////////////////////
    class AccountCallback implements AccountClient.Callback {

    @Override
        public void onServiceConnected(AccountClient client) {
        Log.v(TAG, "AccountCallback:onServiceConnected");
        // Repeated connected callbacks are ignored, so a connection attempt is not started twice.
        if (isAccountServiceConnected) {
            Log.v(TAG,"AccountCallback:onServiceConnected already connect,ignore");
        }else{
            Log.v(TAG,"AccountCallback:onServiceConnected cancall=" + client.canCall());
            isAccountServiceConnected = true;
            startConnectCmns(null);
        }
    }

    @Override
        public void onServiceDisconnected(AccountClient client) {
        Log.v(TAG, "onServiceDisconnected");
        // Further connection attempts are refused until the next connected callback.
        isAccountServiceConnected = false;
    }

     /**
      * Dispatches on callId; results with any other id are only logged.
      */
     @Override
         public void onResult(String callId, Result result, TokenInfo token,
                              boolean isSuccess) {
        String rt = "callId: "+callId+", isSuccess: "+isSuccess+", token: "+token+", result: "+result;
        Log.v(TAG, rt);
        if(callId.equals(Constants.CID_asyncLogin)){
            if(isSuccess){
                isAccountLogined = true;
                // Uses the token from the login result directly instead of reloading it.
                startConnectCmns(token);  
            }else{
                isAccountLogined = false;
            }
        }else if(callId.equals(Constants.CID_asyncRefreshToken)){
            if(isSuccess){               
				// Reloads the token, which should now be the refreshed one, and reconnects.
				startConnectCmns(null); 
            }else{
               Log.v(TAG, "call failed:"+Constants.CID_asyncRefreshToken);
            }
        }
    }
   }
	
	/////////////////////////////////////////////////////////////////////////////
	private boolean isNetworkAvailable(Context context) {  
        // Requires an active network that reports connected, available and the CONNECTED state; a
        // null NetworkInfo counts as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
        return info != null && info.isConnected() && info.isAvailable()  
                && info.getState() == NetworkInfo.State.CONNECTED;  
    }  

    /**
     * Reflects only the last status seen; it is not a live check of the connection.
     */
    private boolean cmnsLinkOk() {
        return mCmnsLinkStat;
    }
    
    /**
     * Example: with the link down and the network up, counts 0 through 6 queue delays of 1, 5, 10,
     * 30, 60, 120 and 300 s, raising the count to 7; from then on each call queues 300 s without
     * changing it. Any existing retry message is removed first, so at most one is pending.
     */
    private void cmnsRetryConnect() {                              
        if (cmnsLinkOk()) {
            mHandler.removeMessages(MSG_ID_CMNS_RETRY);
        } else {
            if (isNetworkAvailable(mContext)) {
                if (mCmnsRetries >= mMaxRetryNum) {// retries used up, keep retrying at the largest period
                    mHandler.removeMessages(MSG_ID_CMNS_RETRY);                    
                    mHandler.sendEmptyMessageDelayed(MSG_ID_CMNS_RETRY, 
                                                     mRetryTime[mMaxRetryNum-1]*1000);                           
                } else {
                    mHandler.removeMessages(MSG_ID_CMNS_RETRY);                    
                    mHandler.sendEmptyMessageDelayed(MSG_ID_CMNS_RETRY,
                                                     mRetryTime[mCmnsRetries]*1000);                         
                    mCmnsRetries++;                                               
                }             	            	
            } else {
                // With no network the chain stops, and it resumes only when a later NOT_READY
                // status calls this again.
                mHandler.removeMessages(MSG_ID_CMNS_RETRY);
            }
        }
    }
    
    /**
     * Only writes the shared flag; retries are scheduled and cancelled by the status receiver, not
     * here.
     */
    private void setPushStatus(boolean ready) {
        if (ready) {
            mCmnsLinkStat = true;            
        } else {
            mCmnsLinkStat = false;
            
        }
    }
	
}
