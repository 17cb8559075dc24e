/*
 * Owns one command receiver and ties its lifetime to start and stop. start registers the receiver
 * on the application context, using a filter that holds every command action, and stop unregisters
 * it. With a null context both calls do nothing.
 */
package ali.mmpc.controlcenter.adb;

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
            Context applicationContext = context.getApplicationContext();
            IntentFilter filter = new AdbRemoteCtrlIntentFilter();
            applicationContext.registerReceiver(adbRemoteCtrlReceiver, filter);
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered. That exception is swallowed, so calling stop before start, or calling it twice,
     * is harmless.
     */
    public void stop() {
        if (context!= null) {
            try {
                Context applicationContext = context.getApplicationContext();
                applicationContext.unregisterReceiver(adbRemoteCtrlReceiver);
			}catch(IllegalArgumentException e) {
			}
        }
    }

}
