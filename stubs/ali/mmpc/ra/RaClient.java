// Stub: stand-in for the maker's conferencing engine (MMPC, not in the tree; a relay/RTC engine,
// not rebuilt). There is no relay service here: every peer reads as offline (status 0), a call
// can't be started, raw data can't be sent, and a projection shows nothing. Answers come through
// the callback given to init, on the main thread.
package ali.mmpc.ra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import ali.mmpc.interfaces.ConferenceException;
import ali.mmpc.session.AppInfo;

public class RaClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IRaClientNativeCallback mCb;
    private AppInfo mAppInfo;

    public void init(Context ctx, AppInfo appInfo, IRaClientNativeCallback cb) throws ConferenceException {
        if (null == appInfo || null == cb) {
            throw new ConferenceException("no app info or callback");
        }
        mAppInfo = appInfo;
        mCb = cb;
    }

    public void queryClientStatus(final String peer, String self) {
        final IRaClientNativeCallback cb = mCb;
        if (null != cb) {
            mHandler.post(() -> cb.onQueryClientStatus(peer, 0));
        }
    }

    public void startConference(String peer, boolean isCaller, String callInfo) throws ConferenceException {
        throw new ConferenceException("no relay service to call " + peer);
    }

    public void stopConference() {
    }

    public void startRemoteProjection(SurfaceView view) {
    }

    public void stopRemoteProjection() {
    }

    /**
     * -1: there is never a conference to send on.
     */
    public int sendRaRawData(byte[] buf, int len, int offset) {
        return -1;
    }
}
