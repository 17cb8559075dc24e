/*
 * Registers one AdbRemoteCtrlReceiver on the application context for the intents
 * AdbRemoteCtrlIntentFilter matches, and stop unregisters it; both do nothing without a context.
 */
package ali.mmpc.controlcenter.adb;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;

public class AdbRemoteCtrl {

    private AdbRemoteCtrlReceiver adbRemoteCtrlReceiver = new AdbRemoteCtrlReceiver();
    private Context context= null;

    public AdbRemoteCtrl(Context context) {
        this.context = context;
    }

    public void start() {
        if (context != null) {
            // Using the application context keeps the registration independent of the caller's
            // lifetime.
            Context applicationContext = context.getApplicationContext();
            IntentFilter filter = new AdbRemoteCtrlIntentFilter();
            // only a sender holding DUMP, as the adb shell does, may send the commands
            applicationContext.registerReceiver(adbRemoteCtrlReceiver, filter, Manifest.permission.DUMP, null);
        }
    }

    public void stop() {
        if (context!= null) {
            try {
                Context applicationContext = context.getApplicationContext();
                // Throws IllegalArgumentException if not registered, such as stop before start or
                // a second stop; it is ignored.
                applicationContext.unregisterReceiver(adbRemoteCtrlReceiver);
			}catch(IllegalArgumentException e) {
			}
        }
    }

}
