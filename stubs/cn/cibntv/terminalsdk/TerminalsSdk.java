// Stub: the licence partner's terminal-certification SDK (not served): it records init and
// certifies nothing.
package cn.cibntv.terminalsdk;

import android.app.Application;

public class TerminalsSdk {
    private static final TerminalsSdk sInstance = new TerminalsSdk();
    private boolean mInit;

    public static TerminalsSdk getInstance() {
        return sInstance;
    }

    public void init(Application app, String pid) {
        mInit = app != null;
    }

    public boolean isInit() {
        return mInit;
    }
}
