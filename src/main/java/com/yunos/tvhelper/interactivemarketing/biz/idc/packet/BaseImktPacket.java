/*
 * Builds and parses the JSON packets exchanged over the inter-device connection, each shaped as
 * messageType, requestId and a data object, behind the IIdcVConnPacket stub interface. On the send
 * side, the typed constructor stamps the type and a new request id. pre_encode then serialises
 * everything into a cached string, which length and encode both read, so pre_encode must run
 * before either. On the receive side, decode fills the type and id, then hands the data object to
 * param_decode. Subclasses add their own fields through the param_pre_encode, param_decode and
 * param_desc hooks.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc.packet;

import android.os.RemoteException;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

/*
        packet format:
        {
                "messageType": "now_request"/"now_response"/"player_stat"
                , "requestId": 123
                , "data":
                {
                        ...
                }
        }
 */
public class BaseImktPacket extends IIdcVConnPacket.Stub
{
    private String tag()
    {
        return LogEx.tag(this);
    }

    ////////////////////////////// DATA MEMBER //////////////////////
    private static int s_mReqId; // unique request id
    public String mMsgType;
    public int mReqId;
    ////////////////////////////// INIT/UNINIT //////////////////////
    protected BaseImktPacket(String msgType)
    {
        AssertEx.logic(StrUtil.isValidStr(msgType));
        mMsgType = msgType;
        // Pre-increment, so ids start at 1 and the counter keeps the last id handed out.
        ++s_mReqId;
        mReqId = s_mReqId;
    }

    /**
     * Used for packets about to be decoded: no id is consumed and mMsgType stays null until decode
     * sets it.
     */
    public BaseImktPacket()
    {
    }
    ////////////////////////////// OVERRIDE
    @Override
    public String toString()
    {
        return "[" + mMsgType + ", " + mReqId + "|" + param_desc() + "]"; // the sub-class's msg to log
    }
    ////////////////////////////// OVERRIDE, IIdcVConnPacket ////////
    @Override
    @SuppressWarnings("checkstyle:hiddenfield")
    public final void pre_encode() throws RemoteException {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("messageType", mMsgType);
            jObj.put("requestId", mReqId);
            JSONObject jDataObj = new JSONObject();
            // The data object is always present in the output, as {} when the subclass adds
            // nothing.
            param_pre_encode(jDataObj);
            jObj.put("data", jDataObj);
        } catch (JSONException e) {
            // On a JSON error this asserts, and mJStr below still gets whatever was built so far.
            AssertEx.logic(e.toString(), false);
        }
        // Cached so length and encode work from the same text.
        mJStr = jObj.toString();
    }

    @Override
    public final int length() throws RemoteException
    {
        AssertEx.logic(StrUtil.isValidStr(mJStr));
        // Byte count in the platform default charset, the same conversion encode uses, so the two
        // agree.
        return mJStr.getBytes().length;
    }

    @Override
    public final void encode(byte[] bytes) throws RemoteException
    {
        // Copies exactly bytes.length bytes, so the caller must size the array from length().
        System.arraycopy(mJStr.getBytes(), 0, bytes, 0, bytes.length);
    }

    @Override
    @SuppressWarnings("checkstyle:hiddenfield")
    public boolean decode(byte[] bytes) throws RemoteException {
        boolean bSucc = false;
        // The do/while(false) lets each failed check break straight to the return with bSucc still
        // false.
        do {
            try {
                JSONObject jObj = new JSONObject(new String(bytes));
                mMsgType = jObj.getString("messageType");
                if (!StrUtil.isValidStr(mMsgType)) {
                    LogEx.e(tag(), "invalid message type");
                    break;
                }
                // A missing requestId decodes as -1 rather than failing.
                mReqId = jObj.optInt("requestId", -1);
                // Throws when data is missing, which the catch below turns into a false result.
                JSONObject jDataObj = jObj.getJSONObject("data");
                if (!param_decode(jDataObj)) {
                    LogEx.e(tag(), "param decode failed: " + getClass());
                    break;
                }
                bSucc = true;
            } catch (JSONException e) {
                LogEx.e(tag(), e.toString() + ":" + getClass());
            }
        } while (false);
        return bSucc;
    }
    ////////////////////////////// OVERRIDE, FOR SUB-CLASS //////////
    protected void param_pre_encode(JSONObject jObj) throws JSONException
    {
        // The base hook writes nothing, leaving the data object empty.
        AssertEx.logic(null != jObj);
    }

    protected boolean param_decode(JSONObject jObj) throws JSONException
    {
        AssertEx.logic(null != jObj);
        return true;
    }

    protected String param_desc()
    {
        return "";
    }

    private String mJStr;
}
