/*
 * Builds an input boost command as a JSON object and serializes it for the idc virtual connection:
 * put fills fields, pre_encode freezes the UTF-8 bytes, then length and encode report and copy
 * them. For example, new IbPacket("mouse_move").put("x", 3).put("y", 4) encodes as a JSON object
 * with cmd "mouse_move", x 3 and y 4.
 */
package com.yunos.tvhelper.inputboost.biz.main;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * One input boost command on the input boost module's virtual connection: a UTF-8 JSON object
 * {"cmd": name, ...fields}.
 */
public class IbPacket extends IIdcVConnPacket.Stub {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final JSONObject mJson = new JSONObject();
    private byte[] mBytes;

    private String tag() {
        return LogEx.tag(this);
    }

    public IbPacket(String cmd) {
        put("cmd", cmd);
    }

    public IbPacket put(String key, Object val) {
        try {
            mJson.put(key, val);
        } catch (JSONException e) {
            // programming error: keys are fixed names, values plain numbers
            throw new RuntimeException(e);
        }
        return this;
    }

    @Override
    public void pre_encode() {
        // Must run before length and encode, which read these bytes; fields put afterwards are not
        // sent until it runs again.
        mBytes = mJson.toString().getBytes(UTF8);
    }

    @Override
    public int length() {
        return mBytes.length;
    }

    @Override
    public void encode(byte[] to) {
        // The target array must hold at least length() bytes.
        System.arraycopy(mBytes, 0, to, 0, mBytes.length);
    }

    @Override
    public boolean decode(byte[] from) {
        try {
            JSONObject obj = new JSONObject(new String(from, UTF8));
            // Received fields are merged into mJson, overwriting any with the same name, cmd
            // included.
            for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                mJson.put(key, obj.get(key));
            }
            return true;
        } catch (JSONException e) {
            LogEx.e(tag(), "decode failed: " + e);
            return false;
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
