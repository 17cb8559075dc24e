/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.util.HpplayDeviceListener from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.util;

import com.hpplay.hpplaylink.bean.HpplayCastDevice;

/** Told the cast receiver once a connection to it is made. */
public interface HpplayDeviceListener {
    void onHpplayDevice(HpplayCastDevice castDevice);
}
