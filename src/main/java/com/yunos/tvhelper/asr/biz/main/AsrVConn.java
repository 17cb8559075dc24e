/*
 * Virtual connection endpoint for ASR over idc. It sends outgoing ASR packets through the remote
 * module given at creation and decodes incoming ones. Received data is decoded twice: first as a
 * base packet to read its message type, then as the concrete packet that AsrPacketFactory makes
 * for that type. Only language and mode packets change anything, and they do so by writing the
 * static settings that ASR reads.
 */
package com.yunos.tvhelper.asr.biz.main;

import android.text.TextUtils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacketFactory;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_in_asrLanguage;
import com.yunos.tvhelper.asr.biz.main.packet.AsrPacket_in_asrMode;
import com.yunos.tvhelper.asr.biz.main.packet.BaseAsrPacket;
import com.yunos.tvhelper.idc.api.IdcPublic;

public class AsrVConn implements IdcPublic.IIdcVConnListener {
    // region misc

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // region static methods

    private static AsrVConn mInst;
    
    public static void createInst(IdcPublic.IIdcRemoteModule asrModule) {
        AssertEx.logic(null == mInst);
        mInst = new AsrVConn(asrModule);
    }

    public static void freeInstIf() {
        if (null == mInst) {
            return;
        }

        AsrVConn t = mInst;
        // The static field is cleared before closeObj, so haveInst is false during shutdown.
        mInst = null;
        t.closeObj();
    }

    public static AsrVConn getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // endregion

    private IdcPublic.IIdcRemoteModule mAsrModule;

    private AsrVConn(IdcPublic.IIdcRemoteModule asrModule) {
        AssertEx.logic(null != asrModule);
        LogEx.i(tag(), "hit");

        mAsrModule = asrModule;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        mAsrModule = null;
    }

    @Override // IIdcVConnListener
    public void onRecvPacket(byte[] data) {
        try {

            BaseAsrPacket basePacket = new BaseAsrPacket();

            // A failed decode or an unknown type drops the packet with a log entry. Exceptions
            // thrown while decoding or handling are caught and logged rather than passed to the
            // caller.
            boolean okDecode = basePacket.decode(data);
            if (!okDecode) {
                LogEx.e(tag(), "decode base packet failed");
                return;
            }

            BaseAsrPacket reqPacket = AsrPacketFactory.createRecvPacket(basePacket.mMsgType);
            if (null == reqPacket) {
                LogEx.w(tag(), "discard unrecognized packet: " + basePacket.mMsgType);
                return;
            }

            okDecode = reqPacket.decode(data);

            if (!okDecode) {
                LogEx.e(tag(), "decode failed, msg type: " + basePacket.mMsgType);
                return;
            }

            handleRecvPacket(reqPacket);
        } catch (Exception ex) {
            LogEx.e(tag(), ex.toString());
        }
    }

    private void handleRecvPacket(BaseAsrPacket packet) {
        AssertEx.logic(null != packet);
        LogEx.w(tag(), packet.toString());

        if (packet instanceof  AsrPacket_in_asrLanguage) {
            String asrLanguage = ((AsrPacket_in_asrLanguage) packet).mLanguage;
            // An empty language is ignored and the previous one is kept. ASR checks the value on
            // its next startRecord.
            if (!TextUtils.isEmpty(asrLanguage)) {
                ASR.asrLanguage = asrLanguage;
            }
        }else if (packet instanceof  AsrPacket_in_asrMode){
            // The mode is stored as received, and ASR reads it only when its engine is created.
            ASR.asrMode = ((AsrPacket_in_asrMode) packet).mAsrMode;
        }


    }

    public void sendPacket(BaseAsrPacket packet) {
        AssertEx.logic(null != packet);
        mAsrModule.sendVConnPacket(packet);
    }

} // class
