/*
 * Holds the logo, name and package name of an app, and validates all three in isValid.
 */
package com.yunos.tvhelper.appstore.data;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.appstore.http.AsHttpUtil;

public class SimulatorAppDO {
	private String tag() {
        return LogEx.tag(this);
    }
	
	/**
	 * 应用logo
	 */
	public String logo;
	
	/**
	 * 应用名字
	 */
	public String name;
	
	/**
	 * 应用包名
	 */
	public String packageName;

	/**
	 * logo is checked first and purified immediately, before name and packageName, so a false
	 * result can still leave logo rewritten.
	 */
	public boolean isValid() {
		boolean bSucc = false;
        if (!StrUtil.isValidStr(this.logo)) {
            LogEx.e(tag(), "invalid logo");
        } else {
            this.logo = AsHttpUtil.purifyUrl(this.logo);
            if (!StrUtil.isValidStr(this.name)) {
                LogEx.e(tag(), "invalid name");
            } else if (!StrUtil.isValidStr(this.packageName)) {
                LogEx.e(tag(), "invalid packageName");
            } else {
                bSucc = true;
            }
        }
        return bSucc;
	}
}
