/*
 * Runs the speech SDK's test screen under Robolectric, with a standing-in microphone and
 * recognition service. First the check button probes the service, and Start is shown only when it
 * is reachable. Then a recording runs from Start to Stop, and the result text or an error toast is
 * checked. tearDown makes the service reachable again for later tests.
 */
package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.speech.R;
import com.taobao.speech.asr.internal.device.MicrophoneStandin;
import com.taobao.speech.asr.internal.device.RecognitionServiceStandin;
import com.taobao.speech.sdktest.TestASRActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Voice input through the speech SDK: what the user says is recorded and comes back as text.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private ActivityController<TestASRActivity> mAct;

    @After
    public void tearDown() {
        // Reachability is static, so it is restored even when the test that cleared it fails.
        RecognitionServiceStandin.setReachable(true);
        if (null != mAct) {
            mAct.pause().stop().destroy();
        }
    }

    private TestASRActivity open() {
        mAct = Robolectric.buildActivity(TestASRActivity.class).setup().visible();
        return mAct.get();
    }

    @Test
    public void spokenWordsBecomeTheResultText() {
        TestASRActivity act = open();
        final Button start = (Button) act.findViewById(R.id.start);
        final EditText result = (EditText) act.findViewById(R.id.edit_result);

        // The check probes the recognition service; Start becomes visible only once the service
        // answers.
        act.findViewById(R.id.check).performClick();
        waitFor(() -> View.VISIBLE == start.getVisibility());

        // The voice is queued before Start, so the recording hears it from its first frame.
        MicrophoneStandin.speak("open settings", 2000);
        start.performClick();
        waitFor(() -> act.findViewById(R.id.stop).isEnabled());
        // the user stops once the recording has heard the voice (the screen counts its bytes):
        // a stop before the first frame records nothing
        final TextView voice = (TextView) act.findViewById(R.id.tv_voice_value);
        // Waits for a positive byte count, meaning at least one frame with voice was recorded.
        waitFor(() -> voice.getText().toString().matches("[1-9][0-9]*"));
        act.findViewById(R.id.stop).performClick();

        // The recognized words show up in the result box after a "$" sign.
        waitFor(() -> result.getText().toString().contains("$open settings"));
    }

    @Test
    public void unreachableServiceHidesStartAndFailsRecognition() {
        RecognitionServiceStandin.setReachable(false);
        TestASRActivity act = open();
        final Button start = (Button) act.findViewById(R.id.start);
        act.findViewById(R.id.check).performClick();
        // With the service unreachable, the check hides Start as INVISIBLE.
        waitFor(() -> View.INVISIBLE == start.getVisibility());

        // performClick runs the click even though the button is hidden, so a recording still
        // starts.
        start.performClick();
        waitFor(() -> act.findViewById(R.id.stop).isEnabled());
        act.findViewById(R.id.stop).performClick();
        // Failure is shown only as a toast, and the result box stays empty.
        waitFor(() -> "recognizer error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) act.findViewById(R.id.edit_result)).getText().toString());
    }
}
