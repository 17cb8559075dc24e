/*
 * Exercises the home screen on the full app from LegoApp.init2, against a local MtopStubServer
 * whose url goes through the mtop.server.url property. openHome records its controller in mHome so
 * tearDown can destroy it. dial types a number digit by digit and presses call. waitFor polls
 * until a condition holds and fails after 10 s. started consumes the next started activity, so
 * each call inspects a new launch.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.activity.PhoneHomeActivity;
import com.youku.phonevideochat.service.VCLiveService;
import com.youku.usercenter.passport.PassportManager;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.yunos.tvhelper.ui.appstore.jobs.StoreScreens;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mtopserver.MtopStubServer;

/**
 * The video chat home, in the running program: the dial page takes the number typed on its
 * keypad, deletes its last digit, and refuses a number that is not a phone number or that the
 * cloud (stand-in server) knows no user of; a call started signed out waits on signing in, and
 * once signed in the contacts page lists the account's friends and a tap calls one.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {
    /**
     * Indexed by digit value: DIGITS[3] is party_text_3, which is how dial maps a character to its
     * key.
     */
    private static final int[] DIGITS = {R.id.party_text_0, R.id.party_text_1, R.id.party_text_2,
            R.id.party_text_3, R.id.party_text_4, R.id.party_text_5, R.id.party_text_6,
            R.id.party_text_7, R.id.party_text_8, R.id.party_text_9};
    private MtopStubServer mServer;
    /**
     * Set only by openHome. A test that builds its own screen leaves it null, and tearDown then
     * skips destroying.
     */
    private ActivityController<PhoneHomeActivity> mHome;

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        // the bundles load once the privacy statement is accepted, as WelcomeActivity does
        LegoApp.init2();
        VCAliRtcConfig.sContext = LegoApp.ctx();
        VCAliRtcConfig.mApplication = LegoApp.ctx();
    }

    @After
    public void tearDown() {
        // Destroying the home before logout means the screen does not react to the sign-out while
        // tearing down.
        if (null != mHome) {
            mHome.pause().stop().destroy();
        }
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        ShadowLooper.idleMainLooper();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    private PhoneHomeActivity openHome() {
        mHome = Robolectric.buildActivity(PhoneHomeActivity.class).setup().visible();
        // Runs what the home posted while starting, such as tab and list setup, before the first
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        return mHome.get();
    }

    private static void dial(Activity home, String number) {
        for (char c : number.toCharArray()) {
            // c - '0' maps '7' to 7 and so to party_text_7. A non-digit character falls outside
            // the array and throws ArrayIndexOutOfBoundsException.
            home.findViewById(DIGITS[c - '0']).performClick();
        }
        home.findViewById(R.id.start_call_btn).performClick();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Unlike the calling test's helper, a timeout fails here at once with the awaited step's
        // name. Each round runs 20 ms of looper time and sleeps 20 ms of real time.
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static boolean started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns. A false result also drops a launch
        // of another class, and two checks in a row need two launches.
        Intent next = shadowOf(from).getNextStartedActivity();
        return null != next && cls.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void bundleStartsTheChatServiceAndOpensTheHome() {
        UiVideochatBu bundle = new UiVideochatBu();
        // Creating the bundle must start VCLiveService.
        bundle.onBundleCreate();
        Intent service = shadowOf(LegoApp.ctx()).getNextStartedService();
        assertNotNull(service);
        assertEquals(VCLiveService.class.getName(), service.getComponent().getClassName());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // open launches the home from whatever activity is passed, so a plain Activity is enough
        // as the caller.
        bundle.open(caller);
        assertEquals(PhoneHomeActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        bundle.onBundleDestroy();
    }

    @Test
    public void keypadTypesTheNumberAndAShortOneIsRefused() {
        PhoneHomeActivity activity = Robolectric.buildActivity(PhoneHomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.party_text_1).performClick();
        activity.findViewById(R.id.party_text_3).performClick();
        activity.findViewById(R.id.party_text_8).performClick();
        activity.findViewById(R.id.party_text_5).performClick();
        TextView number = (TextView) activity.findViewById(R.id.dial_input_text);
        // The keys 1, 3, 8 and 5 show as "138 5": the display puts a space after the third digit.
        assertEquals("138 5", number.getText().toString());

        activity.findViewById(R.id.party_text_delete).performClick();
        // trim drops a trailing space the field may keep once the fourth digit is deleted.
        assertEquals("138", number.getText().toString().trim());
        activity.findViewById(R.id.start_call_btn).performClick();
        // Three digits are refused at once with this toast, and nothing is sent to the server.
        assertEquals("电话号码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNumberNoUserHasIsRefused() throws Exception {
        PhoneHomeActivity home = openHome();
        // The number is a valid phone number, so it passes the local check; the refusal comes only
        // from the server's reply.
        dial(home, "13912345678");
        // the dial page's own toast: the other side is no registered user
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("注册用户"));
        // A refused number must open no call screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signedOutCallWaitsOnSignInThenAContactIsCalled() throws Exception {
        PhoneHomeActivity home = openHome();
        // a user of the cloud (in no contacts), so the call asks to sign in first
        dial(home, "13800000005");
        waitFor("the sign-in page", () -> started(home, YkLoginHelperActivity.class));

        // signed in from the records tab, with the account the sign-in page takes
        home.findViewById(R.id.phone_tab_btn_history).performClick();
        // The records tab also asks for sign-in while signed out, which is a second launch of the
        // login page.
        assertTrue(started(home, YkLoginHelperActivity.class));
        PassportManager.getInstance().loginWithPassword("13800000001", "secret");
        // Signing in must trigger the contact fetch. The wait holds until the list reaches the
        // account's three friends.
        waitFor("the account's contacts", () -> AcctykApiBu.api().ykLogin().isLogined()
                && ContactManager.getInstance().getContactList().size() == 3);

        home.findViewById(R.id.phone_tab_btn_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = StoreScreens.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Grandma", "Uncle Li", "Aunt Wang")));
        // The contacts page lists only the account's friends; Old Zhang must not show.
        assertFalse(shown.toString(), shown.contains("Old Zhang"));

        TextView uncle = Screens.withText(home.getWindow().getDecorView(), "Uncle Li");
        // the contact's row
        ((View) uncle.getParent().getParent()).performClick();
        // Tapping the row calls that contact, so the calling screen must start.
        waitFor("the call screen", () -> started(home, PhoneCallingActivity.class));
    }
}
