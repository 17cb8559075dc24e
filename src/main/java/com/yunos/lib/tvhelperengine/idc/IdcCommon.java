/*
 * Shared types for the connection layer: callback interfaces for login results, errors and
 * virtual-connection packets, the two error kinds, and a key that names a remote module by name
 * and category.
 */
package com.yunos.lib.tvhelperengine.idc;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * idc公共接口
 */
public class IdcCommon {
	public static interface IIdcVConnListener {
		public void onRecvPacket(byte[] packet);
	}
	
	/**
	 * connectFailed is reported when the connection cannot be opened, and connectionErr when an
	 * established connection later fails.
	 */
	static public enum IdcErr {
		connectFailed,
		connectionErr,
	}
	
	static public interface IIdcCommListener {
		public void onLoginSucc(String remoteIp, IdcPacket_LoginResp resp);
		public void onError(IdcErr err);
	}
	
	static public class IdcModuleKey {
		private String mName;
		private String mCategory;
		public IdcModuleKey(String name, String category) {
			AssertEx.logic(StrUtil.isValidStr(name));
			AssertEx.logic(StrUtil.isValidStr(category));
			mName = name;
			mCategory = category;
		}
		/**
		 * The category becomes the empty string here, so hashCode and equals never see a null
		 * category.
		 */
		public IdcModuleKey(String name) {
			AssertEx.logic(StrUtil.isValidStr(name));
			mName = name;
			mCategory = "";
		}
		public String getName() {
			return mName;
		}
		public String getCategory() {
			return mCategory;
		}
		public String toString() {
			// A key named player with category video prints as [player@video]. A category that
			// StrUtil does not accept as valid prints as _null_.
			String cat = StrUtil.isValidStr(mCategory) ? mCategory : "_null_";
			return "[" + mName + "@" + cat + "]";
		}
		
		// hash equals
		public int hashCode() {
			// Equal keys have equal name and category strings, so they always give the same
			// product.
			return mName.hashCode() * mCategory.hashCode();
		}
		public boolean equals(Object o) {
			boolean ret;
			if (o == null) {
				ret = false;
			}
			else if (o == this) {
				ret = true;
			}
			else if (o.getClass() != this.getClass()) {
				ret = false;
			}
			else {
				IdcModuleKey peer = (IdcModuleKey)o;
				ret = mName.equals(peer.mName) && mCategory.equals(peer.mCategory);
			}
			return ret;
		}
	}
}
