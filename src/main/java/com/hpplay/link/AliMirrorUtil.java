/*
 * Keeps at most one HpplayCast session in a lazily created singleton. startMirror creates it only
 * when none exists, startMirrorResult forwards activity results to it, and stopMirror stops and
 * drops it so the next startMirror builds a new one. Calls made before startMirror or after
 * stopMirror do nothing.
 */
package com.hpplay.link;

import android.content.Context;
import android.content.Intent;

import com.hpplay.hpplaylink.HpplayCast;

public class AliMirrorUtil {

    private HpplayCast mHpplayCast = null;
    private static AliMirrorUtil mAliMirrorUtil;

    public synchronized static AliMirrorUtil getInstance() {
        if (mAliMirrorUtil == null) {
            mAliMirrorUtil = new AliMirrorUtil();
        }
        return mAliMirrorUtil;
    }

    public synchronized void startMirror(Context mContext, String info) {
        if (mHpplayCast == null) {
            mHpplayCast = new HpplayCast(mContext, info);
        }
    }
    
    public void startMirrorResult(int requestCode, int resultCode, Intent data) {
        if (mHpplayCast != null) {
            mHpplayCast.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void stopMirror() {
        if (mHpplayCast != null) {
            mHpplayCast.stop();
            mHpplayCast = null;
        }
    }

}
