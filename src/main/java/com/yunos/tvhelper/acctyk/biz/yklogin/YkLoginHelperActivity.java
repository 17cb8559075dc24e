/*
 * Opens the passport login screen for a caller's Activity and reports back when the user returns.
 * onCreate starts the passport login activity, and the first onResume only sets a flag. The next
 * onResume, after the passport screen closes, tells YkLoginBiz the run is complete and finishes.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;

public class YkLoginHelperActivity extends AppCompatActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * False until the first onResume; a second resume means the passport screen has come and gone.
     */
    private boolean mWillFinish;

    public static void open(Activity act) {
        AssertEx.logic(null != act);
        final Intent intent = new Intent(act, YkLoginHelperActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");
        PassportManager.getInstance().startLoginActivity(this, "login");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogEx.i(tag(), "hit, will finish: " + mWillFinish);

        if (mWillFinish) {
            // YkLoginBiz must still exist here, since getInst asserts otherwise.
            YkLoginBiz.getInst().onLoginBizComplete();
            finish();

        } else {
            mWillFinish = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogEx.i(tag(), "hit");
    }

}
