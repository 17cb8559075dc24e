/*
 * Subscribes to plugin message 65536 and, when that message carries a map, builds a string from it
 * with a.assembleWithFullFields and hands any non-empty result, with "3", to b_2.a().a; exceptions
 * are printed rather than thrown.
 */
package com.ut.mini.plugin.imps;

import com.ut.mini.core.b_2;
import com.ut.mini.core.d.a;
import com.ut.mini.plugin.UTPlugin;

import java.util.Map;

public class UTAggregatedLogPlugin extends UTPlugin {
	@Override
	public int[] returnRequiredMsgIds() {
		return new int[]{65536};
	}
	@Override
	public void onPluginMsgArrivedFromSDK(int aInPluginMsgId, Object aMsgObject) {
		if(aInPluginMsgId == 65536 && aMsgObject instanceof Map){
			try{
				@SuppressWarnings("unchecked")
				Map<String, String> lLogMap = (Map<String, String>)aMsgObject;
				String lLogStr = a.assembleWithFullFields(lLogMap);
				if(lLogStr != null && lLogStr.length() > 0) {
					b_2.a().a(lLogStr, "3");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
