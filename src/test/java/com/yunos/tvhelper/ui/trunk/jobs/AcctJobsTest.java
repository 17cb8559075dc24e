/*
 * Walks the account screens the way a user would. Screens opens each activity and follows the one
 * it started next, so the chain from PcenterActivity through the account list and the login helper
 * to the passport page is checked in order. The first test signs in through the passport form and
 * signs out again, watching the account card's name follow each change. The second signs in
 * directly through PassportManager, connects IdcComm to a TvStandin that offers the account
 * module, and sends the account to it. tearDown signs out and finishes the screens, so no login
 * state carries into the next test.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.activity.PassportLoginActivity;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctsActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Youku sign-in from the account list: the passport page's own checks, signing in, the account
 * page, signing out; the signed-in account sent to the TV (remote account).
 */
@RunWith(RobolectricTestRunner.class)
public class AcctJobsTest {
    /**
     * Shared by both tests and finished in tearDown.
     */
    private final Screens mScreens = new Screens();

    @Before
    public void setUp() {
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Signs out only when someone is signed in, so a test that failed before signing in leaves
        // nothing to undo.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        mScreens.finish();
    }

    @Test
    public void signingInFromTheAccountListShowsTheAccountAndSigningOutClearsIt() {
        PcenterActivity pcenter = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.trunk().openAccts(pcenter);
        AcctsActivity accts = (AcctsActivity) mScreens.follow(pcenter);
        // This same view is read again after sign-in and after sign-out, to see the card update in
        // place.
        TextView ykName = (TextView) accts.findViewById(R.id.accts_card_yk).findViewById(R.id.acct_card_name);
        assertEquals(accts.getString(R.string.accts_not_login), ykName.getText().toString());

        accts.findViewById(R.id.accts_card_yk).performClick();
        Activity helper = mScreens.follow(accts);
        assertTrue(helper instanceof YkLoginHelperActivity);
        // The helper screen does not hold the login form; it starts the passport page itself.
        Activity passport = mScreens.follow(helper);
        assertTrue(passport instanceof PassportLoginActivity);

        ((EditText) passport.findViewById(R.id.passport_account)).setText("alice");
        ((EditText) passport.findViewById(R.id.passport_password)).setText("secret");
        // the terms are not accepted yet: nobody is signed in
        passport.findViewById(R.id.passport_login_btn).performClick();
        assertEquals(passport.getString(R.string.passport_protocol_unchecked), ShadowToast.getTextOfLatestToast());
        assertFalse(passport.isFinishing());

        ((CheckBox) passport.findViewById(R.id.passport_protocol_checkbox)).setChecked(true);
        passport.findViewById(R.id.passport_login_btn).performClick();
        // Lets the work posted by the login click finish before the passport page is checked.
        Screens.idle();
        assertTrue(passport.isFinishing());
        // The helper finishes only once it is resumed, as the next check expects.
        mScreens.resume(helper);
        assertTrue(helper.isFinishing());
        assertTrue(AcctykApiBu.api().ykLogin().isLogined());
        assertEquals("alice", ykName.getText().toString());

        Activity acctYk = mScreens.follow(accts);
        assertTrue(acctYk instanceof AcctYkActivity);
        assertEquals("alice", ((TextView) acctYk.findViewById(R.id.acct_name)).getText().toString());

        acctYk.findViewById(R.id.acct_logout).performClick();
        Screens.idle();
        // The logout click opens a confirmation, and its OK button does the sign-out.
        Screens.button(acctYk, R.string.ok).performClick();
        Screens.idle();
        assertFalse(AcctykApiBu.api().ykLogin().isLogined());
        assertEquals(accts.getString(R.string.accts_not_login), ykName.getText().toString());
        // signing out offers the sign-in page again
        assertTrue(mScreens.follow(acctYk) instanceof YkLoginHelperActivity);
    }

    @Test
    public void theSignedInAccountIsSentToTheTvFromTheAccountPage() throws Exception {
        // The TV listens on localhost at the ports the phone uses for communication and for
        // detection.
        TvStandin tv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        // The account module is offered so the remote account can become available once connected,
        // as awaited below.
        tv.offerModule("com.yunos.tv.account");
        tv.start();
        try {
            // signed in on the phone (the passport service's own page is covered above)
            PassportManager.getInstance().loginWithPassword("bob", "secret");
            // Sign-in completes after the call returns, so the flag is polled for up to 3000 ms.
            assertTrue(Screens.waitFor(() -> AcctykApiBu.api().ykLogin().isLogined(), 3000));
            // A NORMAL login to the same port the TV listens on.
            IdcApiBu.api().idcComm().connect("127.0.0.1", TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
            assertTrue(Screens.waitFor(() -> RacctApiBu.api().isRacctAvailable(), 5000));

            PcenterActivity pcenter = mScreens.open(PcenterActivity.class, new Intent());
            UiApiBu.trunk().openAcctyk(pcenter);
            Activity acctYk = mScreens.follow(pcenter);
            assertTrue(acctYk instanceof AcctYkActivity);
            acctYk.findViewById(R.id.acct_racct).performClick();
            // The confirmation text names the signed-in account.
            assertNotNull(Screens.shownText("Sign the TV in as bob?"));
            Screens.button(acctYk, R.string.racct_dlg_btn_now).performClick();
            // Success is judged by the TV having received text that contains the account name.
            assertTrue(Screens.waitFor(() -> tv.receivedText().toString().contains("bob"), 5000));
            assertEquals(acctYk.getString(R.string.racct_succ), ShadowToast.getTextOfLatestToast());
        } finally {
            // Disconnects before stopping the TV. This runs even when an assertion fails, so the
            // next test starts unconnected.
            IdcApiBu.api().idcComm().disconnectIf();
            tv.stop();
        }
    }
}
