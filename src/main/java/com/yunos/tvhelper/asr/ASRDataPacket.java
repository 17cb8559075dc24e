/*
 * Wraps one speech-recognition message as a JSON object holding a name and a data string, so it
 * can travel as bytes over the inter-device connection. To send, construct it with a name and
 * bytes, call pre_encode to build the byte buffer, then call length to size the target and encode
 * to copy into it. To receive, fromDecode parses bytes back into the two public fields, or returns
 * null when parsing fails.
 */
package com.yunos.tvhelper.asr;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRDataPacket extends IIdcVConnPacket.Stub {

    public static final boolean DATA_LOG = false;
    private static final String TAG = "ASRDataPacket";
    public String mASRName;
    public String mData;

    private static final String ASR_NAME = "asr_name";
    private static final String ASR_DATA = "asr_data";

    /**
     * Set only by pre_encode; until then length reports 0 and encode copies nothing.
     */
    private byte[] mBytePackage;

    public ASRDataPacket() {
    }

    public ASRDataPacket(String asrName, byte[] data) {
        mASRName = asrName;
        // The bytes become a String using the platform default charset, and pre_encode turns it
        // back into bytes the same way.
        mData = new String(data);
    }

    @Override
    public void pre_encode() throws RemoteException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ASR_NAME, mASRName);
            jsonObject.put(ASR_DATA, mData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        if (null != json) {
            mBytePackage = json.getBytes();
        }
    }

    @Override
    public int length() throws RemoteException {
        int length = 0;
        if (mBytePackage != null) {
            length = mBytePackage.length;
            Log.v(TAG, "length: " + length);
        }
        return length;
    }

    @Override
    public void encode(final byte[] buf) throws RemoteException {
        int size = length();

        for (int i = 0; i < size; i++) {
            buf[i] = mBytePackage[i];
        }
    }

    @Override
    public boolean decode(byte[] buf) throws RemoteException {
        boolean result = false;
        if (buf != null && buf.length > 0) {
            String jsonStr = new String(buf);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                mASRName = jsonObject.getString(ASR_NAME);
                mData = jsonObject.getString(ASR_DATA);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return result;
    }

    public static ASRDataPacket fromDecode(byte[] buf) throws RemoteException {
        ASRDataPacket packet = null;
        if (buf != null && buf.length > 0) {
            packet = new ASRDataPacket();
            if (false == packet.decode(buf)) {
                packet = null;
            }
        }
        return packet;
    }
}
