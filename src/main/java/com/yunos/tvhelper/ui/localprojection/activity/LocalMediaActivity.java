/*
 * Opens the local media browser only after the READ_EXTERNAL_STORAGE permission is granted. open()
 * submits the permission request through the calling activity, which shows the standard rationale
 * or denied screens as needed. onFinished starts this activity only if every permission was
 * granted. doOpen starts it directly with no check. Once created, the activity hosts a
 * LocalMediaFragment with requestNowbar(null).
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.localprojection.fragment.LocalMediaFragment;

import java.util.Collections;
import java.util.List;

public class LocalMediaActivity extends BaseActivity
{
    /**
     * Shared by every open() call. Holds no state of its own, so reusing one instance is harmless.
     */
    static private UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq()
        {
            @Override
            public List<String> getExpectedPermissions()
            {
                return Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            @Override
            public void onShowPermissionRationale(BasePermissionActivity act, String permission)
            {
                (new StdPermissionRationaleUi()).show(act, permission);
            }

            @Override
            public void onPermissionDenied(BasePermissionActivity act, String permission)
            {
                (new StdPermissionDeniedUi()).show(act, permission);
            }

            @Override
            public void onFinished(BasePermissionActivity act, boolean bIsAllPermsGranted, Object... args)
            {
                // When any permission is refused, nothing is opened.
                if (bIsAllPermsGranted) {
                    doOpen(act);
                }
            }
        };

    static public void open(BaseActivity act)
    {
        act.commitPermissionReq(mPermissionReq);
    }

    static public void doOpen(Context ctx)
    {
        ctx.startActivity(new Intent(ctx, LocalMediaActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LocalMediaFragment.create();

        this.installFragment(LocalMediaFragment.create()// New local media fragment instance.
                                 .requestNowbar(null));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
