/*
 * Debug screen that drives an MRecognizer from four buttons and shows its callbacks. onCreate
 * configures the SDK statically and builds a first recognizer. Each start press builds a fresh
 * recognizer with the same tuning and starts it, while check, stop and cancel act on whichever
 * instance the field last holds. The stage listener updates the start button text, toggles stop
 * and cancel, and shows volume or byte counts; when recognition stops, it writes the recognizer's
 * bytes to a timestamped .pcm file. The recognize listener shows toasts for error states and
 * appends result candidates to the text box.
 */
package com.taobao.speech.sdktest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.speech.R;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;
import com.taobao.speech.asr.internal.utils.JoyPrint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This activity is convenient for sdk debug.
 *
 */
public class TestASRActivity extends Activity {

	private EditText mResultEdit;
	private Button mStartButton;
	private MRecognizer mMRecognizer;
	private Button mCheckButton;
	private Button mStopButton;
	private Button mCancelButton;
	private TextView mVoiceVolume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		MRecognizer.configure(getApplicationContext(), "nlp", new String[] { "YOUR_APP_KEY" }, new String[] { "YOUR_APP_SECRET" });
		MRecognizer.openLog(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MRecognizer.initWithAppKey("YOUR_APP_KEY");
		mResultEdit = (EditText) findViewById(R.id.edit_result);
		mStartButton = (Button) findViewById(R.id.start);
		mCheckButton = (Button) findViewById(R.id.check);
		mStopButton = (Button) findViewById(R.id.stop);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mVoiceVolume = (TextView) findViewById(R.id.tv_voice_value);

		// The same tuning is repeated on every start press, because each press replaces this
		// instance, so a change to these values must be made in both places.
		mMRecognizer = MRecognizer.newInstance(this, mRecognizeListener, mStageListener);
		mMRecognizer.setMaxStallTime(4000);
		mMRecognizer.setMinRecordTime(1000);
		mMRecognizer.setMinMuteValue(400);
		mMRecognizer.setHost("asr-service.example");
		mMRecognizer.setMinVoiceValueInterval(500);

		// Only this first instance gets setConnectorEnabled(true); instances created by the start
		// button do not call it.
		mMRecognizer.setConnectorEnabled(true);

		initButtons();
	}

	private void initButtons() {
		mStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mMRecognizer = MRecognizer.newInstance(TestASRActivity.this, mRecognizeListener, mStageListener);
				mMRecognizer.setMaxStallTime(4000);
				mMRecognizer.setMinRecordTime(1000);
				mMRecognizer.setMinMuteValue(400);
				mMRecognizer.setHost("asr-service.example");
				mMRecognizer.setMinVoiceValueInterval(500);

				// A false return from start is reported to the user as an already-running toast.
				boolean retSucc = mMRecognizer.start();
				if (!retSucc) {
					Toast.makeText(TestASRActivity.this, "已经启动了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mCheckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMRecognizer.checkService();
			}
		});

		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMRecognizer.stop();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMRecognizer.cancel();
			}
		});
	}
	private StageListener mStageListener = new StageListener() {
		// Running total of encoded voice bytes for the current recording; reset in
		// onStartRecording and grown by each detected frame.
		private int lengthSum;
		@Override
		public void onVoiceVolume(int volume) {
			mVoiceVolume.setText("音量：" + volume);
		}
		@Override
		public void onVoiceDetected(byte[] encodedFrame,int length) {

			lengthSum+=length;
			// This overwrites the volume text set by onVoiceVolume, so the label shows whichever
			// callback fired last.
			mVoiceVolume.setText("" + lengthSum);
		}
		@Override
		public void onStartRecognizing(MRecognizer recognizer) {

			mStartButton.setText("开始识别...");
		}
		@Override
		public void onStopRecognizing(MRecognizer recognizer) {

			// Saves the recognizer's byte buffer, then disables stop and cancel until
			// onStartRecording enables them again.
			saveToFile(recognizer);
			mStartButton.setText("开始2");
			mCancelButton.setEnabled(false);
			mStopButton.setEnabled(false);
		}
		@Override
		public void onStartRecording(MRecognizer recognizer) {

			mStartButton.setText("开始录音...");
			lengthSum = 0;
			mCancelButton.setEnabled(true);
			mStopButton.setEnabled(true);
		}
		@Override
		public void onStopRecording(MRecognizer recognizer) {

			mStartButton.setText("录音结束");
		}

		@Override
		public void onStopRecording(byte[] encodedVoiceData) {

			mStartButton.setText("录音结束");
			// Appends the full encoded length to the current label text, so it can be compared
			// with the running frame total.
			mVoiceVolume.setText(mVoiceVolume.getText() + " all:" + encodedVoiceData.length);
		}
	};
	private RecognizeListener mRecognizeListener = new RecognizeListener() {
		@Override
		public void onServiceStatChanged(boolean isAvailable, boolean isRpcAvailable) {
			// The start button is hidden, not disabled, while the service is unavailable; the
			// second flag is not used.
			if (isAvailable) {
				mStartButton.setVisibility(View.VISIBLE);
			} else {
				mStartButton.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onRecognizingResult(int status, RecognizedResult result) {
			switch (status) {
			default:
				break;
			case RecognizeListener.STATUS_RECOGNIZER_ERROR:
				Toast.makeText(TestASRActivity.this, "recognizer error", Toast.LENGTH_LONG).show();
				break;
			case RecognizeListener.STATUS_RECORDING_ERROR:
				Toast.makeText(TestASRActivity.this, "recording error", Toast.LENGTH_LONG).show();
				break;
			case RecognizeListener.STATUS_CANCELLED:
				Toast.makeText(TestASRActivity.this, "user cancelled", Toast.LENGTH_LONG).show();
				break;
			case RecognizeListener.STATUS_NOTHING:
				Toast.makeText(TestASRActivity.this, "nothing", Toast.LENGTH_LONG).show();
				break;
			case RecognizeListener.STATUS_OK:
				// Each candidate is appended with a "$" prefix to what the box already holds, so
				// text builds up across recognitions; results {"a","b"} on an empty box give
				// "$a$b".
				if (result.results != null) {
					for (int i = 0; i < result.results.length; i++) {
						mResultEdit.setText(mResultEdit.getText().toString() + "$" + result.results[i]);
					}
				}
				break;
			}
		}
	};
	private void saveToFile(MRecognizer recognizer) {

		final byte[] emp = recognizer.getObject();
		JoyPrint.d("save to file", "emp size:" + emp.length);
		File pcmdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mteamtest/pcm");
		if (!pcmdir.exists()) {
			pcmdir.mkdirs();
		}
		// Each save goes to a new file under mteamtest/pcm on external storage, named by the
		// current millisecond time; the directory is created with its parents on first use.
		String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mteamtest/pcm/wave" + System.currentTimeMillis() + ".pcm";
		File pcmfile = new File(filename);
		if (pcmfile.exists()) {
			pcmfile.delete();
		}
		try {

			FileOutputStream fos = new FileOutputStream(filename);
			byte[] buffer = new byte[32 * 1024];
			int count = 0;
			ByteArrayInputStream is = new ByteArrayInputStream(emp);
			// Copies the array in 32 KB chunks; read returns -1 at the end and stops the loop, and
			// an empty array gives an empty file.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
