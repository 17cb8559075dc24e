package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.connect;
import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static com.yunos.tvhelper.rc.RcTestUtil.waitForTv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcActivity;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.rinput.RinputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Remote text input: the TV's input box asks the phone for text, and what the user types there
 * reaches the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class RinputTest {

    private TvStandin mTv;
    /**
     * The linked pad screen that receives the TV's request.
     */
    private ActivityController<RcActivity> mRc;
    /**
     * Built from the intent the app started; null if the test fails before that point.
     */
    private ActivityController<RinputActivity> mInput;

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(RcTestUtil.TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        RcTestUtil.loadBundles();
    }

    @After
    public void tearDown() {
        if (null != mInput) {
            mInput.pause().stop().destroy();
        }
        if (null != mRc) {
            mRc.pause().stop().destroy();
        }
        try {
            RcTestUtil.unloadBundles();
        } finally {
            mTv.stop();
        }
    }

    @Test
    public void textTypedOnThePhoneReachesTheTv() throws Exception {
        connect();
        // The pad screen is open in keypad mode while the request arrives.
        mRc = Robolectric.buildActivity(RcActivity.class, new Intent(LegoApp.ctx(), RcActivity.class)
                .putExtra("rc_mode", RcCommon.RcMode.KEYPAD)).setup().visible();

        // The TV asks for text with the prompt "Search films" and empty starting text.
        mTv.startRemoteInput("Search films", "");
        final Application app = (Application) LegoApp.ctx();
        final Intent[] started = new Intent[1];
        // The input screen may be started from the application context or from the pad screen, so
        // both are checked each round. Intents for other screens are consumed and ignored.
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (null == i) {
                i = shadowOf(mRc.get()).getNextStartedActivity();
            }
            if (null != i && null != i.getComponent()
                    && RinputActivity.class.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return null != started[0];
        });

        // Robolectric does not open a started activity by itself, so the screen is built from the
        // captured intent.
        mInput = Robolectric.buildActivity(RinputActivity.class, started[0]).setup().visible();
        EditText edit = (EditText) mInput.get().findViewById(R.id.rinput_edit);
        // The TV's prompt is shown as the edit box's hint.
        assertEquals("Search films", String.valueOf(edit.getHint()));
        edit.setText("hello tv");
        // Setting the text is enough to send it; no button press is needed.
        waitForTv(mTv, "input text \"hello tv\"");

        // Finish sends an input action to the TV and closes the screen.
        mInput.get().findViewById(R.id.rinput_finish).performClick();
        waitForTv(mTv, "input action");
        assertTrue(mInput.get().isFinishing());
    }
}
