package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.youku.phonevideochat.activity.PhoneHomeActivity;
import com.youku.phonevideochat.service.VCLiveService;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.yunos.lego.LegoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The video chat home, in the running program: the dial page takes the number typed on its
 * keypad, deletes its last digit, and refuses a number that is not a phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    @Before
    public void setUp() {
        // the bundles load once the privacy statement is accepted, as WelcomeActivity does
        LegoApp.init2();
        VCAliRtcConfig.sContext = LegoApp.ctx();
        VCAliRtcConfig.mApplication = LegoApp.ctx();
    }

    @Test
    public void bundleStartsTheChatServiceAndOpensTheHome() {
        UiVideochatBu bundle = new UiVideochatBu();
        bundle.onBundleCreate();
        Intent service = shadowOf(LegoApp.ctx()).getNextStartedService();
        assertNotNull(service);
        assertEquals(VCLiveService.class.getName(), service.getComponent().getClassName());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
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
        assertEquals("138 5", number.getText().toString());

        activity.findViewById(R.id.party_text_delete).performClick();
        assertEquals("138", number.getText().toString().trim());
        activity.findViewById(R.id.start_call_btn).performClick();
        assertEquals("电话号码错误", ShadowToast.getTextOfLatestToast());
    }
}
