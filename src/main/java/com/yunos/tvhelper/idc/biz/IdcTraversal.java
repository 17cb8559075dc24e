/*
 * Scans for TVs by running IdcDetector probes over a list of hosts, at most 32 at a time.
 * traverseLan builds the list, probeNext starts probes until the limit is reached or the list runs
 * out, and each probe's result frees a slot that probeNext refills. Listeners hear onStartDetect,
 * then one onDetectProgress per result, preceded by onDevDetected when a TV answered. They hear
 * onFinishDetectIf when the last probe reports or cancelIf stops the scan. A second traverseLan
 * while one is running is ignored.
 */
package com.yunos.tvhelper.idc.biz;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.LinkedList;

/**
 * Finds TVs on the LAN: every host of the phone's /24 Wi-Fi subnet is probed with a detector on
 * the detect port. The setting IDC_TV_HOST (system property "tvhelper.idc.tvhost", else the
 * Appcfgs key "IDC_TV_HOST") names the one host to probe instead.
 */
class IdcTraversal implements IdcPublic.IIdcTraversal {

    private String tag() {
        return LogEx.tag(this);
    }

    /** port the TV answers detection on */
    static final int DETECT_PORT = 13511;
    /** probes running at once */
    private static final int MAX_PROBES = 32;

    static final String TV_HOST_PROP = "tvhelper.idc.tvhost";
    static final String TV_HOST_CFG = "IDC_TV_HOST";

    private final LinkedList<IdcPublic.IIdcTraversalListener> mListeners = new LinkedList<>();
    private final LinkedList<String> mHostsToProbe = new LinkedList<>();
    /**
     * Detectors running now; each stays here from its start until its result arrives or the scan
     * is cancelled.
     */
    private final LinkedList<IdcDetector> mProbes = new LinkedList<>();
    private boolean mTraversing;
    /**
     * mTotal is the host count of this scan and mDone the number of results so far; both go to
     * onDetectProgress.
     */
    private int mTotal;
    private int mDone;

    @Override
    public void traverseLan() {
        if (mTraversing) {
            LogEx.i(tag(), "already traversing");
            return;
        }
        mTraversing = true;
        mHostsToProbe.clear();
        // An empty list is allowed: probeNext then finds nothing queued or running and finishes at
        // once, so listeners hear start and then finish with a total of 0.
        mHostsToProbe.addAll(hosts());
        mTotal = mHostsToProbe.size();
        mDone = 0;
        LogEx.i(tag(), "hosts to probe: " + mTotal);

        for (Object obj : mListeners.toArray()) {
            ((IdcPublic.IIdcTraversalListener) obj).onStartDetect();
        }
        probeNext();
    }

    @Override
    public boolean isTraversing() {
        return mTraversing;
    }

    @Override
    public void cancelIf() {
        if (!mTraversing) {
            return;
        }
        LogEx.i(tag(), "cancel, probed " + mDone + " of " + mTotal);
        // closeObj silences each detector, so none reports after the scan has ended.
        for (IdcDetector probe : mProbes) {
            probe.closeObj();
        }
        mProbes.clear();
        mHostsToProbe.clear();
        finish();
    }

    @Override
    public void registerTraversalListener(IdcPublic.IIdcTraversalListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    @Override
    public void unregisterTraversalListenerIf(IdcPublic.IIdcTraversalListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    /** The setting's host when it is set, else the other hosts of the Wi-Fi /24 subnet. */
    static LinkedList<String> hosts() {
        LinkedList<String> hosts = new LinkedList<>();
        // The system property wins over the Appcfgs setting, which is read only when an Appcfgs
        // instance exists.
        String tvHost = System.getProperty(TV_HOST_PROP, "");
        if (!StrUtil.isValidStr(tvHost) && Appcfgs.haveInst()) {
            tvHost = Appcfgs.getInst().getString(TV_HOST_CFG, "");
        }
        if (StrUtil.isValidStr(tvHost)) {
            hosts.add(tvHost);
            return hosts;
        }

        String ip = ConnectivityMgr.ConnectivityType.WIFI == ConnectivityMgr.getInst().getCurrentConnectivity()
                ? ConnectivityMgr.getInst().getIPAddress(ConnectivityMgr.ConnectivityType.WIFI) : null;
        // Without a Wi-Fi connection or an IPv4 address, the list stays empty.
        if (!StrUtil.isIPv4Address(ip)) {
            return hosts;
        }
        // For ip a.b.c.23 the prefix is "a.b.c." and own is 23, giving a.b.c.1 through a.b.c.254
        // without .23, which is 253 hosts; .0 and .255 are never probed.
        int idx = ip.lastIndexOf('.');
        String prefix = ip.substring(0, idx + 1);
        int own = Integer.parseInt(ip.substring(idx + 1));
        for (int i = 1; i <= 254; ++i) {
            if (i != own) {
                hosts.add(prefix + i);
            }
        }
        return hosts;
    }

    private void probeNext() {
        while (mProbes.size() < MAX_PROBES && !mHostsToProbe.isEmpty()) {
            IdcDetector probe = new IdcDetector(mHostsToProbe.removeFirst(), DETECT_PORT, mDetectorListener);
            // The probe is added before detect so that its result can always be matched to it.
            mProbes.add(probe);
            probe.detect();
        }
        if (mProbes.isEmpty() && mHostsToProbe.isEmpty()) {
            finish();
        }
    }

    private final IdcPublic.IIdcDetectorListener mDetectorListener = new IdcPublic.IIdcDetectorListener() {
        @Override
        public void onDetectResult(IdcPublic.IIdcDetector detector, IdcPublic.IdcDevInfo info) {
            // Results from detectors not in mProbes, such as those closed by cancelIf, are
            // dropped, so mDone counts each probe once.
            if (!mProbes.remove(detector)) {
                return;
            }
            ++mDone;
            for (Object obj : mListeners.toArray()) {
                IdcPublic.IIdcTraversalListener listener = (IdcPublic.IIdcTraversalListener) obj;
                if (null != info) {
                    listener.onDevDetected(info);
                }
                listener.onDetectProgress(mTotal, mDone);
            }
            // Slots are refilled only while the scan runs; probeNext ends the scan once the last
            // probe has reported and nothing is queued.
            if (mTraversing) {
                probeNext();
            }
        }
    };

    private void finish() {
        mTraversing = false;
        LogEx.i(tag(), "traversal finished");
        for (Object obj : mListeners.toArray()) {
            ((IdcPublic.IIdcTraversalListener) obj).onFinishDetectIf();
        }
    }
}
