/*
 * Displays diagnostic text for the idc link in an IdcdiagFragment. open checks the text, stores it
 * as a string extra and starts the activity. onCreate pulls the same extra and passes it to
 * IdcdiagFragment.create.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.idcdiag.IdcdiagFragment;

public class IdcdiagActivity extends BaseActivity {

    /**
     * Intent extra key that open and onCreate both use for the diagnostic text.
     */
    private static final String EXTRA_IDC_DIAG_INFO = "idc_diag_info";

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity, String diagInfo) {
        // Precondition: the caller must pass a string that StrUtil.isValidStr accepts, and it is
        // checked before the intent is built.
        AssertEx.logic(StrUtil.isValidStr(diagInfo));
        Intent intent = new Intent(fromActivity, IdcdiagActivity.class).putExtra(EXTRA_IDC_DIAG_INFO, diagInfo);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String diagInfo = getIntent().getStringExtra(EXTRA_IDC_DIAG_INFO);
        installFragment(IdcdiagFragment.create(diagInfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
