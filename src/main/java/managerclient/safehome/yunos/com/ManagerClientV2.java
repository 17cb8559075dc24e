/*
 * Implements the client with blocking HTTP GET requests. Init picks http or https from the port,
 * sets up a trust manager and an HttpInvoker, and keeps the EvdeTo for keys. Each request method
 * builds a query on the base URL from BuildUri and adds a fresh request ID. Device-side actions
 * also add a token: a signature made with the device private key over the device ID, a timestamp
 * and the action name. The JSON reply is parsed with Gson, and its status goes to the callback on
 * the calling thread. The method returns ErrCode_OK unless sending or parsing failed.
 */
package managerclient.safehome.yunos.com;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import homesafe.yunos.com.ConstCode;
import homesafe.yunos.com.ConstNames;
import homesafe.yunos.com.GrantResponseObj;
import homesafe.yunos.com.HttpInvoker;
import homesafe.yunos.com.PagingResponseObj;
import homesafe.yunos.com.RSACoder;
import homesafe.yunos.com.RegisterResponseObj;
import homesafe.yunos.com.TaoX509TrustManager;
import homesafe.yunos.com.UngrantResponseObj;

import java.io.InputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import evdeto.safehome.yunos.com.EvdeTo;

class ManagerClientV2 implements ManagerClientInterface {
    /**
     * Two loggers run side by side: this java.util.logging one for most methods, and
     * android.util.Log under TAG in userUnbindDevice and parts of GetTaobaoIDDevList.
     */
    static Logger log = Logger.getLogger(ManagerClientV2.class.getName());
    private final static String TAG = ManagerClientV2.class.getSimpleName();
    private String ServerIP;
    private int ServerPort;
    /**
     * True only when ServerPort is 443; BuildUri reads it to choose the scheme.
     */
    private boolean IsUseHttps;
    /**
     * Set only when Init finishes. Register reads its public key and the signed requests read its
     * private key, so each request method needs a successful Init first.
     */
    private EvdeTo evdeTo;

    /**
     * Shared by every request method; replaced each time Init gets past the trust-manager setup.
     */
    private HttpInvoker httpInvoker;

    /**
     * Returns ErrCode_OK or ErrCode_Unkown_Exception. On failure it returns at once, and ServerIP,
     * ServerPort and IsUseHttps keep the new values already assigned. For example, port 443
     * selects https, while 8080 or 80 selects http.
     */
    @Override
    public int Init(String ServerIP, int ServerPort, InputStream cerFileStream, EvdeTo km) {
        this.ServerIP = ServerIP;
        this.ServerPort = ServerPort;

        if (this.ServerPort == 443) {
            IsUseHttps = true;
        } else {
            IsUseHttps = false;
        }

        X509TrustManager TrustManager;

        // A certificate stream is handed to TaoX509TrustManager's static init before an instance
        // is made. Without a stream, the platform's default trust store is used. Either way, an
        // exception becomes an error code rather than escaping.
        if (cerFileStream != null) {

            try {
                TaoX509TrustManager.init(cerFileStream);

                TrustManager = new TaoX509TrustManager();
            } catch (Exception e) {
                log.warning("TaoX509TrustManager Init Exception: " + e.toString());
                return ConstCode.ErrCode_Unkown_Exception;
            }
        } else {
            try {
                TrustManager = defaultTrustManager();
            } catch (Exception e) {
                log.warning("Default TrustManager Init Exception: " + e.toString());
                return ConstCode.ErrCode_Unkown_Exception;
            }
        }

        // Created before evdeTo is assigned. If any step fails, evdeTo keeps its previous value,
        // which is null on first use.
        httpInvoker = new HttpInvoker();

        try {
            httpInvoker.Init(TrustManager);
        } catch (Exception e) {
            log.warning("HttpInvoker Init Exception: " + e.toString());
            return ConstCode.ErrCode_Unkown_Exception;
        }

        this.evdeTo = km;

        return ConstCode.ErrCode_OK;
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the platform default trust
     * anchors. The first X509TrustManager among the results is returned; if there is none,
     * IllegalStateException is thrown, which Init turns into ErrCode_Unkown_Exception.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Releases nothing: the fields and httpInvoker stay as they are until the next Init overwrites
     * them.
     */
    @Override
    public void Uninit() {
    }

    /**
     * Sends the device ID, name, extra text and public key, with no token. The returned int only
     * says whether a reply arrived and parsed. The server's own status, possibly recoded, goes to
     * cb, which runs before this returns. Each failure path calls cb with ErrCode_Unkown_Exception
     * and returns that same code.
     */
    @Override
    public int Register(String DevID, String DevName, String Extra, RegisterResponseProcessor cb) {

        // A new random UUID for each call, put in the query and in every log line, so one
        // request's log entries can be matched.
        String RequestID = Generate_RequestID();

        // Parameters are added to the base URL from BuildUri in the order written below.
        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_register);
        encoder.addParam(ConstNames.param_name_devid, DevID);
        // Needs a EvdeTo that was given to Init and holds a key pair. The public key is loaded
        // from its store if not cached.
        encoder.addParam(ConstNames.param_name_raskey, evdeTo.GetPublicKey());
        encoder.addParam(ConstNames.param_name_devname, DevName);
        encoder.addParam(ConstNames.param_name_extra, Extra);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);

        log.info("RequestID: " + RequestID + " Register DevID:" + DevID);

        // The call blocks until a reply or failure; a null result is handled as a transport
        // failure.
        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnRegisterResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        RegisterResponseObj RspObj;
        // A fresh Gson for each call. fromJson can throw on malformed JSON or return null on empty
        // input, and both cases take the same failure path.
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, RegisterResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnRegisterResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        // A non-OK status is logged with the server message before any recoding. For example, a
        // message containing ":1009" makes cb receive ErrCode_DB_PrimaryKey_Already_Exist instead
        // of the server's status.
        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " Register ErrMsg:" + RspObj.getMessage());
            // Special handling for db primary key duplicate error code :1009
            if (null != RspObj && RspObj.getMessage().indexOf(":1009") != -1) {
                RspObj.setStatus(ConstCode.ErrCode_DB_PrimaryKey_Already_Exist);
            }
        }

        // Reached for every parsed reply, whether it succeeded or not, and the return value stays
        // ErrCode_OK.
        cb.OnRegisterResult(RspObj.getStatus());

        return ConstCode.ErrCode_OK;
    }

    /**
     * Sends only the device ID and request ID, with no key or token. The reply is read as the same
     * RegisterResponseObj type as in Register, without the 1009 recoding.
     */
    @Override
    public int UndoRegister(String DevID, UndoRegisterResponseProcessor cb) {

        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_undoregister);

        encoder.addParam(ConstNames.param_name_devid, DevID);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);

        log.info("RequestID: " + RequestID + " UndoRegister DevID:" + DevID);

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnUndoRegisterResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        RegisterResponseObj RspObj;
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, RegisterResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnUndoRegisterResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " UndoRegister ErrMsg:" + RspObj.getMessage());
        }

        cb.OnUndoRegisterResult(RspObj.getStatus());

        return ConstCode.ErrCode_OK;
    }

    /**
     * A signed request: the token is the device's private-key signature over DevID, the timestamp
     * and the grant action name. The account ID, nickname and account type are sent but not
     * signed.
     */
    @Override
    public int Grant(String DevID, String TaobaoID, String TaobaoNickName, String AccountType, GrantResponseProcessor cb) {

        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        // Taken once and used both in the token and as the timestamp parameter, so the signed text
        // matches what is sent. Two separate calls could differ across a second boundary.
        String Timestamp = BuildTimestamp();

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_grant);
        encoder.addParam(ConstNames.param_name_devid, DevID);
        // The action constant passed here must match the one sent as the action parameter, because
        // it is part of the signed text.
        encoder.addParam(ConstNames.param_name_token, BuildTokenString(evdeTo.GetPrivateKey(), DevID, Timestamp, ConstNames.action_name_grant));
        encoder.addParam(ConstNames.param_name_taobaoid, TaobaoID);
        encoder.addParam(ConstNames.param_name_taobaonickname, TaobaoNickName);
        encoder.addParam(ConstNames.param_name_accounttype, AccountType);
        encoder.addParam(ConstNames.param_name_timestamp, Timestamp);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);

        log.info("RequestID: " + RequestID + " Grant DevID:" + DevID + " TaobaoID:" + TaobaoID);

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnGrantResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        GrantResponseObj RspObj;
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, GrantResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnGrantResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " Grant ErrMsg:" + RspObj.getMessage());
        }

        cb.OnGrantResult(RspObj.getStatus());

        return ConstCode.ErrCode_OK;
    }

    /**
     * Uses the caller's token as given, adds no timestamp parameter, and logs only through
     * android.util.Log. The callback receives devId back on every path, including the failure
     * paths.
     */
    @Override
    public int userUnbindDevice(String devId, String taobaoId, String token, String accountType, UserUnbindDeviceProcessor cb) {
        Log.d(TAG, "userUnbindDevice");

        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        BuildTimestamp();

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_user_unbind);
        encoder.addParam(ConstNames.param_name_devid, devId);
        encoder.addParam(ConstNames.param_name_taobaoid, taobaoId);
        encoder.addParam(ConstNames.param_name_accounttype, accountType);
        // This token comes from the caller; nothing is signed with the device key here.
        encoder.addParam(ConstNames.param_name_token, token);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);

        Log.d(TAG, "RequestID: " + RequestID + " UndoGrant DevID:" + devId + " TaobaoID:" + taobaoId);
        // The full URL carries the token, so only the base is logged
        Log.d(TAG, "Do get url:" + BuildUri());

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            Log.w(TAG, "RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.onUnbindDeviceResult(ConstCode.ErrCode_Unkown_Exception, devId);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        UngrantResponseObj RspObj;
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, UngrantResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            Log.w(TAG, "RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.onUnbindDeviceResult(ConstCode.ErrCode_Unkown_Exception, devId);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            Log.d(TAG, "RequestID:" + RequestID + " userUnbindDevice: ErrMsg:" + RspObj.getMessage());
        }

        cb.onUnbindDeviceResult(RspObj.getStatus(), devId);

        return ConstCode.ErrCode_OK;
    }

    /**
     * Same flow as Grant but with the ungrant action. AccountType is sent but left out of the
     * signed text, and the reply is read as UngrantResponseObj.
     */
    @Override
    public int UndoGrant(String DevID, String TaobaoID, String AccountType, UndoGrantResponseProcessor cb) {

        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        String Timestamp = BuildTimestamp();

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_ungrant);
        encoder.addParam(ConstNames.param_name_devid, DevID);
        encoder.addParam(ConstNames.param_name_token, BuildTokenString(evdeTo.GetPrivateKey(), DevID, Timestamp, ConstNames.action_name_ungrant));
        encoder.addParam(ConstNames.param_name_taobaoid, TaobaoID);
        encoder.addParam(ConstNames.param_name_timestamp, Timestamp);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);
        encoder.addParam(ConstNames.param_name_accounttype, AccountType);

        log.info("RequestID: " + RequestID + " UndoGrant DevID:" + DevID + " TaobaoID:" + TaobaoID);

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnUndoGrantResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        UngrantResponseObj RspObj;
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, UngrantResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnUndoGrantResult(ConstCode.ErrCode_Unkown_Exception);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " UndoGrant ErrMsg:" + RspObj.getMessage());
        }

        cb.OnUndoGrantResult(RspObj.getStatus());

        return ConstCode.ErrCode_OK;
    }

    //返回TaobaoIDList
    @Override
    public int GetDevTaobaoIDList(String DevID, GetDevTaobaoIDListProcessor cb) {

        // A signed device-side query. On transport or parse failure cb gets a null list; otherwise
        // it gets whatever getRecords returns from the parsed PagingResponseObj.
        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        String Timestamp = BuildTimestamp();

        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_get_monitor_granted);
        encoder.addParam(ConstNames.param_name_devid, DevID);
        // Signed over the same action constant that is sent as the action parameter.
        encoder.addParam(ConstNames.param_name_token, BuildTokenString(evdeTo.GetPrivateKey(), DevID, Timestamp, ConstNames.action_name_get_monitor_granted));
        encoder.addParam(ConstNames.param_name_timestamp, Timestamp);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);

        log.info("RequestID: " + RequestID + " GetDevTaobaoIDList DevID:" + DevID);

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnTaobaoIDListResult(ConstCode.ErrCode_Unkown_Exception, null);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        PagingResponseObj RspObj;
        Gson gson = new GsonBuilder().create();

        try {
            RspObj = gson.fromJson(reader, PagingResponseObj.class);
            if (RspObj == null) throw new IllegalStateException("Empty response");
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnTaobaoIDListResult(ConstCode.ErrCode_Unkown_Exception, null);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " GetDevTaobaoIDList ErrorMsg:" + RspObj.getMessage());
        }

        // The records go to cb even when the status is an error, so the receiver checks the status
        // first.
        cb.OnTaobaoIDListResult(RspObj.getStatus(), RspObj.getRecords());

        return ConstCode.ErrCode_OK;
    }

    @Override
    public int GetTaobaoIDDevList(String TaobaoID, String Token, String AccountType, GetTaobaoIDDevListProcessor cb) {

        // A null argument returns an error before any request is built, and cb is not called in
        // that case.
        if (TaobaoID == null || Token == null || AccountType == null) {
            Log.e(TAG, "GetTaobaoIDDevList,input parameter is null");
            return ConstCode.ErrCode_Unkown_Exception;
        }

        String RequestID = Generate_RequestID();

        QueryStringEncoder encoder = new QueryStringEncoder(BuildUri());

        // No device signature or timestamp here; the token is supplied by the caller.
        encoder.addParam(ConstNames.param_name_action, ConstNames.action_name_get_taobaoid_monitor);
        encoder.addParam(ConstNames.param_name_taobaoid, TaobaoID);
        encoder.addParam(ConstNames.param_name_token, Token);
        encoder.addParam(ConstNames.param_name_requestid, RequestID);
        encoder.addParam(ConstNames.param_name_accounttype, AccountType);

        log.info("RequestID: " + RequestID + " GetTaobaoIDDevList TaobaoID:" + TaobaoID);
        // The full URL carries the token, so only the base is logged
        Log.d(TAG, "GetTaobaoIDDevList url:" + BuildUri());

        String ResponseJson = httpInvoker.doGet(encoder.toString());

        // Logs the raw reply as received; it is null when the request failed.
        Log.d(TAG, "GetTaobaoIDDevList response json:" + ResponseJson);

        if (ResponseJson == null) {
            log.warning("RequestID: " + RequestID + " httpInvoker.doGet Failed ");
            cb.OnDevListResult(ConstCode.ErrCode_Unkown_Exception, null);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        StringReader reader = new StringReader(ResponseJson);

        Gson gson = new GsonBuilder().create();

        // Process response
        PagingResponseObj RspObj;

        try {
            RspObj = gson.fromJson(reader, PagingResponseObj.class);
        } catch (Exception e) {
            log.warning("RequestID: " + RequestID + " Parser Http Respose Failed ");
            cb.OnDevListResult(ConstCode.ErrCode_Unkown_Exception, null);
            return ConstCode.ErrCode_Unkown_Exception;
        }

        // Gson gives null here for an empty reply. This return skips cb, so the caller sees only
        // the returned code.
        if (null == RspObj) {
            log.warning("RspObj == null!");
            return ConstCode.ErrCode_Unkown_Exception;
        }

        if (RspObj.getStatus() != ConstCode.ErrCode_OK) {
            log.info("RequestID:" + RequestID + " GetTaobaoIDDevList ErrorMsg: " + RspObj.getMessage());
        }

        // cb receives the whole parsed PagingResponseObj as the Object argument, not just its
        // records, so the receiver must cast it.
        cb.OnDevListResult(RspObj.getStatus(), RspObj);

        return ConstCode.ErrCode_OK;
    }

    // 构造请求HTTP URL
    private String BuildUri() {
        StringBuilder sb = new StringBuilder();
        if (IsUseHttps) {
            sb.append("https" + "://");
        } else {
            sb.append("http" + "://");
        }

        sb.append(ServerIP);
        sb.append(":");
        sb.append(ServerPort);
        sb.append("/");

        return sb.toString();
    }

    // 生成时间戳
    private String BuildTimestamp() {
        // Local time in the default time zone, as 14 digits from year down to seconds. A new
        // formatter each call means no formatter is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String Timestamp = df.format(new Date());

        return Timestamp;
    }

    // 生成Token
    private String BuildTokenString(String RasKey, String DevID, String Timestamp, String ActionString) {
        // If signing throws, the stack trace is printed and the token stays the empty string this
        // starts as.
        String Token = "";
        // Fields are joined with no separators: DevID "abc" gives "westlake:abc", then the
        // 14-digit timestamp, then the action name. getBytes encodes with the platform default
        // charset.
        String TokenSrc = "westlake:" + DevID + Timestamp + ActionString;
        try {
            Token = RSACoder.sign(TokenSrc.getBytes(), RasKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Token;
    }

    // 生成Http请求的RequestID
    private String Generate_RequestID() {
        // A random UUID in its 36-character text form, hyphens included.
        return UUID.randomUUID().toString();
    }

    /**
     * There is nothing to wait for: every request method here finishes its HTTP call and callback
     * before returning.
     */
    @Override
    public void WaitAllPendingRequestComplete() {
    }
}
