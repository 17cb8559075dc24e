/*
 * Base class of the idc packets, which are exchanged through the AIDL packet interface it
 * implements as a stub. The wire form is an 8-byte header, packetId then requestId as big-endian
 * ints, followed by a JSON object in the platform default charset. Subclasses fill in the JSON in
 * preEncodeProperties() and read it back in preDecodeProperties(). To send, pre_encode() builds
 * the buffer, then length() gives its size and encode() copies it out. decode() parses a received
 * buffer and, when it has a body, hands the JSON to the subclass.
 */
package com.yunos.tv.appstore.idc.datapacket;

import android.util.Log;

import com.yunos.tv.appstore.idc.IdcConstant;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsIdcDataPacket extends IIdcVConnPacket.Stub {

	public static final int HEAD_LEGTH = 8;

	// below is packetId
	public static final int ID_INVALID = -1;
	public static final int ID_GETAPPINFO_REQUEST = 2;
	public static final int ID_GETAPPINFO_RESPONSE = 3;
	public static final int ID_GETLIST_REQUEST = 4;
	public static final int ID_GETLIST_RESPONSE = 5;

	public static final int ID_INSTALL_REQUEST = 7;
	public static final int ID_INSTALL_RESPONSE = 8;
	public static final int ID_INSTALL_STATUS = 9;
	public static final int ID_INSTALL_CANCEL = 10;
	public static final int ID_UNINSTALL_REQUEST = 11;
	public static final int ID_UNINSTALL_RESPONSE = 12;

	public static final int ID_OPENAPP_REQUEST = 14;
	public static final int ID_OPENAPP_RESPONSE = 15;
	public static final int ID_UPDATE_REQUEST = 20;
	public static final int ID_UPDATE_RESPONSE = 21;

	public static final int ID_CONTINUE_DOWNLOAD = 24;
	public static final int ID_CANCEL_GETLIST = 26;

	public static final int ID_GET_SYSTEMINFO = 40;
	public static final int ID_SYSTEMINFO = 41;

	// below is key
	static final String KEY_STATUS = "appStatus";
	static final String KEY_PKNAME = "packageName";
	static final String KEY_ERRORCODE = "errorCode";
	static final String KEY_PROGRESS = "progress";
	static final String KEY_APKURL = "apkUrl";
	static final String KEY_APPNAME = "appName";

	static final String KEY_APPINFO = "appInfo";
	static final String KEY_ICONTYPE = "iconType";

	static final String KEY_OPENURI = "uri";
	static final String KEY_OPENFAILED_REASON = "reason";
	static final String KEY_LIST = "apps";

	static final String KEY_ICONURL = "iconUrl";
	/**
	 * Shared by all packet types, so request ids stay distinct across them until the counter
	 * wraps.
	 */
	static AtomicInteger baseReuquestId = new AtomicInteger();

	private int packetId;
	private int requestId;
	/**
	 * Holds either the buffer built by pre_encode() or the received array wrapped by decode();
	 * length() reports its capacity.
	 */
	private ByteBuffer mBuf;

	/**
	 * Raw body text from the last decode() whose body parsed.
	 */
	public String mOriginJsonStr;

	/**
	 * The name, not the flag, is what goes into the JSON under iconType.
	 */
	public enum ICON_BITMAP_TYPE {
        KEY_ICONBITMAP_JPEG("JPEG", 1),
        KEY_ICONBITMAP_PNG("PNG",2);

        // 成员变量
        private String iconBitmapName;
        private int typeFlag;

        // 构造方法
        private ICON_BITMAP_TYPE(String name, int index) {
            this.iconBitmapName = name;
            this.typeFlag = index;
        }

		public String getIconBitmapName() {
			return iconBitmapName;
		}

		public void setIconBitmapName(String iconBitmapName) {
			this.iconBitmapName = iconBitmapName;
		}

		public int getTypeFlag() {
			return typeFlag;
		}

		public void setTypeFlag(int typeFlag) {
			this.typeFlag = typeFlag;
		}

		@Override
        public String toString() {
            return this.iconBitmapName;
        }
    }

	public AbsIdcDataPacket(int packetId) {
		setDefaultReuqestId();
		this.packetId = packetId;
	}

	/**
	 * Keeps the given request id instead of drawing one from the shared counter.
	 */
	public AbsIdcDataPacket(int packetId, int requestId) {
		this.packetId = packetId;
		this.requestId = requestId;
	}

	public int gePacketId() {
		return packetId;
	}

	public int getRequestId() {
		return requestId;
	}

	public void decodeParams(byte[] buf) {
		decode(buf);
	}

	@Override
	public boolean decode(byte[] buf) {
		logd("AbsIdcDataPacket.decode   buf = " + buf);
		// A null buffer or one shorter than 8 bytes returns false; exactly 8 bytes sets the ids
		// and returns true without calling preDecodeProperties().
		if (null != buf && buf.length >= HEAD_LEGTH) {

			mBuf = ByteBuffer.wrap(buf);
			// The header ids are overwritten before the body is parsed, so a bad body still leaves
			// them changed while decode() returns false.
			packetId = mBuf.getInt();
			requestId = mBuf.getInt();
			if (buf.length > HEAD_LEGTH) {
				JSONObject json = new JSONObject();
				String jsonStr = decodeBodyFromBuf(buf);
				logd("decoded   packetId = " + packetId + "  , body : "
						+ jsonStr);
				try {
					json = new JSONObject(jsonStr);
					mOriginJsonStr = jsonStr;
					preDecodeProperties(json);
				} catch (JSONException e) {
					loge("decode buf error", e);
					return false;
				}

			}
			return true;
		}

		return false;
	}

	@Override
	public void pre_encode() {
		JSONObject json = new JSONObject();
		preEncodeProperties(json);
		logd("pre_encode after put : " + json.toString());
		byte[] body = json.toString().getBytes();
		// E.g. the body {} of 2 bytes gives a 10-byte buffer: 4 bytes of packetId, 4 bytes of
		// requestId, then the body.
		mBuf = ByteBuffer.allocate(AbsIdcDataPacket.HEAD_LEGTH + body.length);
		mBuf.putInt(packetId);
		mBuf.putInt(requestId);
		mBuf.put(body);
		logd("pre_encode result : " + mBuf);
	}

	@Override
	public void encode(byte[] buf) {
		logd("AbsIdcDataPacket.encode   buf.l = " + buf.length + " , l =" + length());
		// pre_encode() or decode() must run first, because mBuf.array() is read whatever the count
		// is; buf must hold at least length() bytes.
		int count = length();
		byte[] dataSrouce = mBuf.array();
		for (int i = 0; i < count; i++) {
			buf[i] = dataSrouce[i];
		}
		logd("encode , buf=" + buf);
	}

	@Override
	public int length() {
		if (null != mBuf) {
			logd("length : " + mBuf.capacity());
			return mBuf.capacity();
		} else {
			return 0;
		}
	}

	protected abstract void preEncodeProperties(JSONObject json);

	protected abstract void preDecodeProperties(JSONObject json);

	private void setDefaultReuqestId() {
		// getAndIncrement hands out 0, 1, 2 and so on; once the counter reaches Integer.MAX_VALUE
		// it is reset to 0, e.g. handing out MAX_VALUE - 1 leaves MAX_VALUE, which is then reset.
		requestId = baseReuquestId.getAndIncrement();
		if (baseReuquestId.get() >= Integer.MAX_VALUE) {
			baseReuquestId.set(0);
		}
	}

	private String decodeBodyFromBuf(byte[] buf) {
		// Skips the header bytes.
		return new String(buf, HEAD_LEGTH, buf.length - HEAD_LEGTH);
	}

	public static void logd(String msg) {
		if (IdcConstant.debug) {
			Log.d(IdcConstant.TAG, msg);
		}
	}

	public static void logi(String msg) {
		if (IdcConstant.debug) {
			Log.i(IdcConstant.TAG, msg);
		}
	}

	public static void loge(String msg, Throwable e) {
		if (IdcConstant.debug) {
			Log.e(IdcConstant.TAG, msg, e);
		}
	}

}
