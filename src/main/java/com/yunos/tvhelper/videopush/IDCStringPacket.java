/*
 * Wraps one text string as a JSON object with an integer type and a string content, for exchange
 * over an AIDL packet interface. To send, pre_encode builds the byte form, length sizes the buffer
 * and encode copies the bytes into it. To receive, decode parses the raw bytes, after which
 * getType and getStrConent return the parsed fields.
 */
package com.yunos.tvhelper.videopush;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCStringPacket extends IIdcVConnPacket.Stub {
    private final String TAG = "IDCStringPacket";

    private final String PACKET_TYPE = "type";
    private final String PACKET_CONTENT = "content";
    
    private final int PACKET_STRING_TYPE = 1;
    
    private int mType = 0;
    private String mStrBuf;
    
    /**
     * Byte form built by pre_encode; it is null until then, so length and encode need pre_encode
     * to have run first.
     */
    private byte[] packetbyte;
    public IDCStringPacket() {

    }

    public IDCStringPacket(String strPacket) {
        mStrBuf = strPacket;
    }
    @Override
    public boolean decode(byte[] buf) throws RemoteException {

        Log.i(TAG, "decode");
        
        String jsonStr =  new String(buf);
        
        try {
            JSONObject json = new JSONObject(jsonStr);
            
            mType = json.getInt(PACKET_TYPE);
            mStrBuf = json.getString(PACKET_CONTENT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return true;

    }

    @Override
    public void encode(byte[] buf) throws RemoteException {
        Log.i("TAG", "encode");

        final int length = packetbyte.length;
        for (int i = 0; i < length; i++) {
            buf[i] = packetbyte[i];
        }
    }

    @Override
    public int length() throws RemoteException {

        Log.i(TAG, "length:" +packetbyte.length);
        return packetbyte.length;
    }

    @Override
    public void pre_encode() throws RemoteException {
        Log.i(TAG, "pre_encode");
        
        JSONObject json = new JSONObject();
        
        try {
            json.put(PACKET_TYPE, PACKET_STRING_TYPE);
            json.put(PACKET_CONTENT, mStrBuf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String jsonStr = json.toString();
        if(jsonStr != null) {
            packetbyte = jsonStr.getBytes();
        }
    }

    public int getType() {
        return mType;
    }
    
    public String getStrConent() {
        Log.i(TAG, "getStrConent");
        return mStrBuf;
    }

}
