/*
 * Shows a program's detail page by hosting a MovieDetailFragment built from the program id, an
 * optional nav type and an immediate-projection flag. The static mLastProgramId blocks a second
 * open for the same id until onDestroy resets it to empty, and openSelf skips that check. The
 * fragment gets requestNowbar(null) unless an IDC link is established to a device whose info is
 * non-null and not of LAN type.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieDetailFragment;

public class MovieDetailActivity extends BaseActivity {


    /**
     * Shared by all instances: the id last passed to open or openSelf, used to drop repeated opens
     * of the same program.
     */
    public static String mLastProgramId = "";

    public static void open(Context fromContext, String programId, String progType) {
        // Invalid ids and a repeat of the last opened id are ignored, so two quick taps on one
        // program start a single activity.
        if (!StrUtil.isValidStr(programId) || mLastProgramId.equals(programId)) {
            return;
        }

        mLastProgramId = programId;
        Intent intent = new Intent(fromContext, MovieDetailActivity.class);
        intent.putExtra("programId", programId);
        if(StrUtil.isValidStr(progType)) {
            intent.putExtra("navType", progType);
        }
        fromContext.startActivity(intent);
    }

    public static void open(Context fromContext, String programId, String navType, boolean immediateProj) {
        if (!StrUtil.isValidStr(programId) || mLastProgramId.equals(programId)) {
            return;
        }
        mLastProgramId = programId;
        Intent intent = new Intent(fromContext, MovieDetailActivity.class);
        intent.putExtra("programId", programId);
        intent.putExtra("immediateProj", immediateProj);
        if (StrUtil.isValidStr(navType)) {
            intent.putExtra("navType", navType);
        }
        fromContext.startActivity(intent);
    }

    /**
     * Skips the validity and repeat checks but still records the id, so a later open with the same
     * id is ignored.
     */
    public static void openSelf(Context fromContext, String programId) {
        mLastProgramId = programId;
        Intent intent = new Intent(fromContext, MovieDetailActivity.class);
        intent.putExtra("programId", programId);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String programId = getIntent().getExtras().getString("programId");
        String navType = getIntent().getExtras().getString("navType");
        // getBoolean gives false when the extra is missing, as with the three-argument open and
        // with openSelf.
        boolean immediateProj = getIntent().getExtras().getBoolean("immediateProj");
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(MovieDetailFragment.create(programId, navType, immediateProj).requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            if (devInfo == null || devInfo.mDevType == IdcPublic.IdcDevType.LAN) {
                installFragment(MovieDetailFragment.create(programId, navType, immediateProj).requestNowbar(null));
            } else {
                installFragment(MovieDetailFragment.create(programId, navType, immediateProj));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the id lets the same program be opened again once this page is gone.
        mLastProgramId = "";
    }
}
