// Stub: the older package of the maker's device-id SDK (not served); the id comes from the newer
// stand-in in stubs/com/ut/device.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ut.device.UTDevice.getUtdid(context);
    }
}
