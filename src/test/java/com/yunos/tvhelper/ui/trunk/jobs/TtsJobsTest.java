package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.GenderSelectActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordCreateActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordingActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Voice recording for the TV's speech: the record list (empty in the cloud), a new record,
 * the speaker's gender, and the recording page with the statements from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsJobsTest {
    private final Screens mScreens = new Screens();
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mScreens.finish();
        mServer.stop();
    }

    @Test
    public void aNewRecordGoesThroughGenderToTheRecordingOfTheCloudStatements() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        // a TV code without its device ids opens nothing
        UiApiBu.trunk().openTts(caller, "", "utdid-1");
        assertNull(Screens.started(caller));

        UiApiBu.trunk().openTts(caller, "uuid-1", "utdid-1");
        Activity records = mScreens.follow(caller);
        assertEquals(RecordCreateActivity.class, records.getClass());
        assertTrue(Screens.waitFor(() -> View.VISIBLE == records.findViewById(R.id.record_empty).getVisibility(), 5000));

        records.findViewById(R.id.tv_create_tts).performClick();
        Activity gender = mScreens.follow(records);
        assertEquals(GenderSelectActivity.class, gender.getClass());
        gender.findViewById(R.id.gender_female).performClick();
        Activity recording = mScreens.follow(gender);
        assertEquals(RecordingActivity.class, recording.getClass());
        TtsBindInfo info = (TtsBindInfo) recording.getIntent().getSerializableExtra("bind_info");
        assertEquals("female", info.gender);
        assertEquals("uuid-1", info.uuid);

        TextView step = (TextView) recording.findViewById(R.id.record_step);
        String first = String.format(recording.getString(R.string.record_step), 1, 5);
        assertTrue(Screens.waitFor(() -> first.equals(step.getText().toString()), 5000));
        // the environment check records for two seconds: let them pass, as the microphone
        // stand-in never makes a read wait
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** The recording screen of a bound box, past its two-second environment check. */
    private Activity openRecordingAtTheFirstStatement() {
        TtsBindInfo info = new TtsBindInfo();
        info.uuid = "uuid-1";
        info.utdid = "utdid-1";
        info.gender = "female";
        Activity recording = mScreens.open(RecordingActivity.class, new Intent().putExtra("bind_info", info));
        TextView step = (TextView) recording.findViewById(R.id.record_step);
        assertTrue(Screens.waitFor(() -> "Sentence 1 of 5".equals(step.getText().toString()), 5000));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return recording;
    }

    @Test
    public void backFromTheLastStatementNotYetRecordedNextWorksAgain() {
        Activity recording = openRecordingAtTheFirstStatement();
        TextView step = (TextView) recording.findViewById(R.id.record_step);
        View center = recording.findViewById(R.id.center);
        View right = recording.findViewById(R.id.right);
        // the first four statements recorded, each passing its check
        for (int i = 1; i <= 4; i++) {
            center.performClick();
            assertTrue(Screens.waitFor(() -> null != Screens.withText(center, recording.getString(R.string.record_stop)), 5000));
            center.performClick();
            assertTrue(Screens.waitFor(() -> null != Screens.withText(center, recording.getString(R.string.record_retry)), 5000));
            right.performClick();
            Screens.idle();
        }
        assertEquals("Sentence 5 of 5", step.getText().toString());
        assertFalse(right.isEnabled());
        // back to the fourth: next can be tapped again
        ((android.support.v4.view.ViewPager) recording.findViewById(R.id.record_page)).setCurrentItem(3);
        Screens.idle();
        assertEquals("Sentence 4 of 5", step.getText().toString());
        assertTrue(right.isEnabled());
    }

    @Test
    public void aStatementRecordedAgainIsCheckedAsItselfWhenTheUserMovesOnDuringItsUpload() {
        Activity recording = openRecordingAtTheFirstStatement();
        TextView step = (TextView) recording.findViewById(R.id.record_step);
        View center = recording.findViewById(R.id.center);
        View right = recording.findViewById(R.id.right);
        // the first statement recorded and passed
        center.performClick();
        assertTrue(Screens.waitFor(() -> null != Screens.withText(center, recording.getString(R.string.record_stop)), 5000));
        center.performClick();
        assertTrue(Screens.waitFor(() -> null != Screens.withText(center, recording.getString(R.string.record_retry)), 5000));
        // recorded again; right after the take the user moves on to the second statement (the
        // cloud keeps the newest check first)
        com.alibaba.fastjson.JSONArray checks = mServer.table("audio_checks");
        int sent = checks.size();
        center.performClick();
        assertTrue(Screens.waitFor(() -> null != Screens.withText(center, recording.getString(R.string.record_stop)), 5000));
        center.performClick();
        ((android.support.v4.view.ViewPager) recording.findViewById(R.id.record_page)).setCurrentItem(1);
        assertTrue(Screens.waitFor(() -> sent + 1 == checks.size(), 5000));
        Screens.idle();
        assertEquals("The sun rises over the quiet lake.", checks.getJSONObject(0).getString("text"));
        assertEquals("2", checks.getJSONObject(0).getString("id"));
        // the second statement is not recorded yet: next does not go on to the third
        right.performClick();
        Screens.idle();
        assertEquals("Sentence 2 of 5", step.getText().toString());
    }

    @Test
    public void withNoStatementsInTheCloudTheRecordingPageStaysOpen() throws Exception {
        // the cloud has no statement set to read
        mServer.table("tts_statements").clear();

        TtsBindInfo info = new TtsBindInfo();
        info.uuid = "uuid-1";
        info.utdid = "utdid-1";
        info.gender = "female";
        Activity recording = mScreens.open(RecordingActivity.class, new Intent().putExtra("bind_info", info));
        // the cloud's answer comes and goes: the page stays, with no step to show
        assertFalse(Screens.waitFor(recording::isFinishing, 2000));
        assertEquals("", ((TextView) recording.findViewById(R.id.record_step)).getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
