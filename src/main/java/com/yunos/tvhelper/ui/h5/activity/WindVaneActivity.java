/*
 * Hosts a WindVane web page in a fragment built from a UiH5Opt that travels as the serializable
 * intent extra "opt". open builds that intent, onCreate reads it back and installs the fragment,
 * with a now bar only when requested and no WAN device connection is established. Activity results
 * are forwarded to the fragment.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.WindVaneFragment;

public class WindVaneActivity  extends BaseActivity {

    private WindVaneFragment mFragment;

    public static void open(Context context, UiH5Public.UiH5Opt opt) {
        AssertEx.logic(null != context);
        AssertEx.logic(null != opt);
        Intent intent = new Intent(context, WindVaneActivity.class).
                putExtra("opt", opt);
        // A Context that is not an Activity has no task to start into, so NEW_TASK is needed.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UiH5Public.UiH5Opt opt = (UiH5Public.UiH5Opt) getIntent().getSerializableExtra("opt");
        // Without opt no fragment is installed and mFragment stays null, so onActivityResult
        // forwards nothing.
        if (null == opt) {
            return;
        }
        mFragment = WindVaneFragment.create(opt);

        // isEstablished is checked first, so getEstablishedDevInfo is called only when a
        // connection exists.
        boolean isWanConnected = IdcApiBu.api().idcComm().isEstablished()
                && (IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevType == IdcPublic.IdcDevType.WAN);

        // For example, mNeedNowbar true with a WAN connection installs the plain fragment with no
        // now bar.
        if (opt.mNeedNowbar && !isWanConnected) {
            installFragment(mFragment.requestNowbar(null));
        } else {
            installFragment(mFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onResult(requestCode, resultCode, data);
        }
    }
}
