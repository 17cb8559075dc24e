/*
 * Maps the device's reported Build.BRAND to a small integer id: getBrandId runs detectBrand, which
 * matches the brand case-insensitively against two names, then toBrandId turns the enum into 0, 1
 * or -1.
 */
package com.cmic.sso.sdk.brand;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class DeviceBrand {
    
	public enum Brand {
        UNKNOWN,
        SAMSUNG, 
        HUAWEI;
    }
    
    static int getBrandId(){
    	return toBrandId(detectBrand());
    }
    
    private static int toBrandId(Brand brand){
    	switch(brand){
    	case HUAWEI:
    		return 0;
    	case SAMSUNG:
    		return 1;
    	case UNKNOWN:
    	default :
    		return -1;
    	}
    }


    /*
     * 判断移动设备的品牌
     */
    private static Brand detectBrand() {
        Brand brand = Brand.UNKNOWN;
        // The array holds a single entry, so the loop runs once, and any brand other than the two
        // names leaves UNKNOWN.
        String[] brands = {Build.BRAND};
        for(String detectBrand : brands) {
            if(detectBrand.equalsIgnoreCase("samsung")){
                brand = Brand.SAMSUNG;
                break;
            }else if (detectBrand.equalsIgnoreCase("Huawei")) {
				 brand = Brand.HUAWEI;
				 break;
			}
        }
        return brand;
    }

}
