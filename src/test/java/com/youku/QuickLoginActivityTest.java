/*
 * Subscribes to the quick-login phone-number event on the default EventBus and starts
 * QuickLoginActivity with one number and protocol name. A second request is then delivered to the
 * running page through newIntent. The test checks that each request posts one entry carrying its
 * own values.
 */
package com.youku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.youku.dto.PhoneNumberLoginEntry;
import com.youku.kubus.Event;
import com.youku.kubus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The one-tap login page asks for a token and then posts the number and protocol it was sent. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
    @Test
    public void aSecondRequestPostsItsOwnNumberAndProtocol() {
        final List<PhoneNumberLoginEntry> posted = new ArrayList<>();
        // Collects every entry posted to this event, in posting order.
        EventBus.getDefault().register("kubus://event/notification/quick_login_get_phone_number", new EventBus.Subscriber() {
            @Override
            public void onEvent(Event event) {
                posted.add((PhoneNumberLoginEntry) event.data);
            }
        });
        ActivityController<QuickLoginActivity> page = Robolectric.buildActivity(QuickLoginActivity.class, request("138****0001", "Terms A")).setup();
        // Flushes the main looper so that posts queued by the page reach the subscriber before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        // Goes to the running instance, so the assertions require the page to read the new
        // intent's extras instead of keeping the first ones.
        page.newIntent(request("139****0002", "Terms B"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted.size());
        assertEquals("138****0001", posted.get(0).phoneNumber);
        assertEquals("139****0002", posted.get(1).phoneNumber);
        assertEquals("Terms B", posted.get(1).protocal);
    }

    /**
     * The protocol name travels as "protocolName" and comes back in the entry's protocal field.
     */
    private static Intent request(String number, String protocol) {
        return new Intent(RuntimeEnvironment.getApplication(), QuickLoginActivity.class)
                .putExtra("number", number).putExtra("protocolName", protocol);
    }
}
