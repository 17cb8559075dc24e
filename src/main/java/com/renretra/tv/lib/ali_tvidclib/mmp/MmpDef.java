/*
 * Holds listener interfaces for the mmp number; the class itself has no state.
 */
package com.renretra.tv.lib.ali_tvidclib.mmp;

public class MmpDef {

    public interface IMmpNumberBizListener {
        /** Called once, on the main thread, with the number of this device. */
        void onMmpNumberReady(String number);
    }
}
