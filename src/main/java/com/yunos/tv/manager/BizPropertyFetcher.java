/*
 * Answers named property lookups by mapping each known name, compared case-insensitively, to a
 * value from app config, system properties, login state, the Android build or a fixed string.
 * getPropertyValue walks one if-else chain, so the first matching name wins, and any name not
 * listed falls through to null. Several names are aliases that read the same source.
 */
package com.yunos.tv.manager;

import android.os.Build;

import com.yunos.security.label.IBizPropertyFetcher;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.utils.MiscUtils;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.yingshi.boutique.AppEnvConfig;

public class BizPropertyFetcher implements IBizPropertyFetcher {
	@Override
	public String getPropertyValue(String name, String extension){
		String value = null;
		if("app_package".equalsIgnoreCase(name)){
			value = BusinessConfig.getPackageName();
		}
		else if("card_no".equalsIgnoreCase(name)){
			value = null;
		}
		else if("mac".equalsIgnoreCase(name)){
			value = BusinessConfig.getMacAddress(BusinessConfig.walnmac);
		}
		else if("ethmac".equalsIgnoreCase(name)){
			value = BusinessConfig.getMacAddress(BusinessConfig.ethmac);
		}
		else if("uuid".equalsIgnoreCase(name)){
			value = BusinessConfig.getUUID();
		}
		else if("bcp".equalsIgnoreCase(name)){
			value = SystemProUtils.getLicense();
		}
		else if("from".equalsIgnoreCase(name)){
			// Tracing the appends below: a result of "0" becomes "0,7" and then "0,7,9".
			value = SystemProUtils.getContents("0,7,9");
            // make sure sources 7 and 9 are always included
            if(!value.contains("7"))
                value = value+",7";
            if(!value.contains("9"))
                value = value+",9";
		}
		else if("device_model".equalsIgnoreCase(name)){
			value = SystemProUtils.getDeviceModel();
		}
		else if("device_media".equalsIgnoreCase(name)){
			value = BusinessConfig.getAppMediaAbility();
		}
		else if("device_vendorid".equalsIgnoreCase(name)){
			value = null;
		}
		else if("pid".equalsIgnoreCase(name)){
			// pid and ykPid are aliases that both return BusinessConfig.getPid().
			value = BusinessConfig.getPid();
		}
		else if("ykPid".equalsIgnoreCase(name)) {
			value = BusinessConfig.getPid();
		}
		else if("device_system_version".equalsIgnoreCase(name)){
			value = SystemProUtils.getSystemVersion();
		}
		else if("device_sn".equalsIgnoreCase(name)){
			// device_sn is derived from the UUID, not read separately; an exception in getSubStr
			// is printed and leaves sn null, so the lookup returns null instead of throwing.
			String guid = BusinessConfig.getUUID();
			String sn = null;
			try{
				sn = StringUtils.getSubStr(guid, 32, false);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			value = sn;
		}
		else if("device_firmware_version".equalsIgnoreCase(name)){
			// device_firmware_version and firmware both report the Android release string.
			value = Build.VERSION.RELEASE;
		}
		else if("firmware".equalsIgnoreCase(name)){
			value = Build.VERSION.RELEASE;
		}
		else if("charge_type".equalsIgnoreCase(name)){
			value = "2,3,5,7";
		}
		else if("version_code".equalsIgnoreCase(name)){
			// version_code and yingshi_version both give the app's version code for the
			// application context, as a string.
			value = String.valueOf(BusinessConfig.getVersionCode(BusinessConfig.getApplicationContext()));
		}
		else if("yingshi_version".equalsIgnoreCase(name)){
			value = String.valueOf(BusinessConfig.getVersionCode(BusinessConfig.getApplicationContext()));
		}
		else if("ccode".equalsIgnoreCase(name)){
			value = SystemProUtils.getCCode();
        }
        else if("package_name".equalsIgnoreCase(name)){
            value = BusinessConfig.getPackageName();
        }
		else if("license".equalsIgnoreCase(name)){
			value = SystemProUtils.getLicense();
		}
		else if("v_model".equalsIgnoreCase(name)){
			value = BusinessConfig.getDesktopMode();
		}
		else if("chip".equalsIgnoreCase(name)){
			value = SystemProUtils.getChip();
		}else if ("ytid".equalsIgnoreCase(name)) {
			value = LoginManager.instance().getYoukuID();
		} else if ("stoken".equalsIgnoreCase(name)) {
			value = LoginManager.instance().getStoken();
		}else if ("layout_version".equalsIgnoreCase(name)){
            // layout_version is a fixed "7.0" and is not read from any config.
            value = "7.0";
        }else if("utdid".equalsIgnoreCase(name)){
			value = BusinessConfig.getUtDid(BusinessConfig.getApplicationContext());
		}else if("is_first_launch".equalsIgnoreCase(name)){
			// These values are turned into strings with String.valueOf.
			value = String.valueOf(BusinessConfig.isAppFirstInstall());
		}else if("first_launch_time".equalsIgnoreCase(name)){
			value = String.valueOf(BusinessConfig.getAppFirstInstallTime());
        }else if ("device_level".equalsIgnoreCase(name)) {
            value = String.valueOf(MiscUtils.getDeviceLevel());
        }else if ("is_lite".equalsIgnoreCase(name)) {
            // is_lite uses "1" and "0", not the String.valueOf form used by the entries above.
            value = AppEnvConfig.isLiteMode ? "1" : "0";
        }
		return value;
	}
}
