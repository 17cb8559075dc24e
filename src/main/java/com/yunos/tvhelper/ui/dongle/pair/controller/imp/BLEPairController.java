/*
 * Adapts DongleBlePairManager to IBLEPairController: it keeps the target network, hands it to the
 * manager only when configuration starts, and forwards the manager's pair callbacks to the caller.
 * Only the first success or failure is reported, and a success also asks DevAutoConnector to
 * connect to the paired device.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.yunos.tvhelper.ui.dongle.pair.DevAutoConnector;
import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEPairController implements IBLEPairController, DongleBlePairManager.PairCallBack {
    private static final String TAG = "BLEPairController";

    private Context context;
    private DongleBlePairManager blePairManager;
    private CallBack callBack;
    private String targetApSsid;
    private String targetApSecret;
    /**
     * Set by the first success or failure so later results are ignored; it is never reset, so one
     * instance reports one outcome.
     */
    private boolean hasResult;
    private int security;
    private boolean hotelMode;
    private boolean isDestroyed;

    public BLEPairController(Context context) {
        this.context = context;
        // The manager is wired back to this object at construction, so its pair callbacks can
        // arrive from then on.
        blePairManager = new DongleBlePairManager(context);
        blePairManager.setCallBack(this);
    }

    @Override
    public void saveTargetNetworkConfiguration(String targetSsid, String targetApSecret, int security, boolean hotelMode) {
        this.targetApSsid = targetSsid;
        this.targetApSecret = targetApSecret;
        this.security = security;
        this.hotelMode = hotelMode;
    }

    @Override
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean startConfigNetWork() {
        // The saved settings reach the manager only here, just before configuration starts.
        blePairManager.saveTargetNetworkConfiguration(targetApSsid, targetApSecret, security, hotelMode);
        return blePairManager.startConfigNetWork();
    }

    @Override
    public void destroy() {
        blePairManager.destroy();
        // After destroy, a result still sets hasResult and a success still auto-connects, but the
        // caller's callback is no longer invoked.
        isDestroyed = true;
    }

    @Override
    public void onPairSucceed(String deviceId) {
        if (!hasResult) {
            if (!isDestroyed && callBack != null) {
                callBack.onConfigSucceed(deviceId);
            }
            try {
                // Auto-connect runs even without a callback; its exceptions are printed and
                // swallowed so hasResult is still set.
                DevAutoConnector.getInstance().connect(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hasResult = true;
        }
    }

    @Override
    public void onPairFail(Exception e) {
        if (!hasResult) {
            if (!isDestroyed && callBack != null) {
                callBack.onConfigFail(e);
            }
            hasResult = true;
        }
    }

    @Override
    public void onPairEnd() {
        // The manager's end-of-pairing signal tears this controller down.
        destroy();
    }
}
