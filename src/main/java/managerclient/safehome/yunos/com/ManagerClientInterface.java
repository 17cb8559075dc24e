/*
 * Declares the client for registering devices and granting accounts on a server. Init sets the
 * server address, the certificate and the EvdeTo key holder. Each request method then returns an
 * int code and reports the server's status through a one-method callback. The list queries also
 * hand their data to the callback: a list of string maps for a device, or an untyped Object for an
 * account.
 */
package managerclient.safehome.yunos.com;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import evdeto.safehome.yunos.com.EvdeTo;

public interface ManagerClientInterface {
    /**
     * Must run before any request method; the EvdeTo given here supplies the keys the requests
     * use.
     */
    int Init(String ServerIP, int ServerPort, InputStream cerFileStream, EvdeTo km);

    void Uninit();

    int Register(String DevID, String DevName, String Extra, RegisterResponseProcessor cb);

    int UndoRegister(String DevID, UndoRegisterResponseProcessor cb);

    int Grant(String DevID, String TaobaoID, String TaobaoNickName, String AccountType, GrantResponseProcessor cb);

    int GetDevTaobaoIDList(String DevID, GetDevTaobaoIDListProcessor cb);

    /**
     * The caller passes the token in, and the device list reaches the callback untyped, as Object.
     */
    int GetTaobaoIDDevList(String TaobaoID, String Token, String AccountType, GetTaobaoIDDevListProcessor cb);

    int UndoGrant(String DevID, String TaobaoID, String AccountType, UndoGrantResponseProcessor cb);

    int userUnbindDevice(String devId, String taobaoId, String token, String accountType, UserUnbindDeviceProcessor cb);

    void WaitAllPendingRequestComplete();

    public interface RegisterResponseProcessor {
        void OnRegisterResult(int status);
    }

    public interface UndoRegisterResponseProcessor {
        void OnUndoRegisterResult(int status);
    }

    public interface GrantResponseProcessor {
        void OnGrantResult(int status);
    }

    public interface GetDevTaobaoIDListProcessor {
        void OnTaobaoIDListResult(int status, ArrayList<Map<String, String>> TaobaoIDList);
    }

    public interface GetTaobaoIDDevListProcessor {
        void OnDevListResult(int status, Object DevList);
    }

    public interface UndoGrantResponseProcessor {
        void OnUndoGrantResult(int status);
    }

    /**
     * The callback also gets the device ID back, so one processor can serve several unbind calls.
     */
    public interface UserUnbindDeviceProcessor {
        void onUnbindDeviceResult(int status, String device_id);
    }

}
