package com.daltatro.cam.setting;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.daltatro.home.R;
import com.daltatro.ui.xToast;

import java.nio.charset.StandardCharsets;

import static android.media.ToneGenerator.*;

/** Sends a camera the network to join as DTMF tones: SSID, pause, password; each UTF-8 byte as two hex digits, high first. */
public class QuickSettingWifiNew extends Activity {
	/** The tone of each hex digit 0..15. */
	private static final int[] TONES = { TONE_DTMF_0, TONE_DTMF_1, TONE_DTMF_2,
			TONE_DTMF_3, TONE_DTMF_4, TONE_DTMF_5, TONE_DTMF_6, TONE_DTMF_7,
			TONE_DTMF_8, TONE_DTMF_9, TONE_DTMF_A, TONE_DTMF_B, TONE_DTMF_C,
			TONE_DTMF_D, TONE_DTMF_S, TONE_DTMF_P };
	private EditText ssidEdit;
	private EditText pwdEdit;
	private ToneGenerator tone;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_wifi);
		ssidEdit = (EditText) findViewById(R.id.quick_ssid_edit);
		pwdEdit = (EditText) findViewById(R.id.quick_pwd_edit);
		tone = new ToneGenerator(AudioManager.STREAM_MUSIC, MAX_VOLUME);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		tone.release();
		super.onDestroy();
	}

	public void send(View v) {
		String ssid = ssidEdit.getText().toString();
		if (ssid.length() == 0) {
			xToast.makeText(this, R.string.quick_ssid_empty).show();
			return;
		}
		handler.removeCallbacksAndMessages(null);
		play(pwdEdit.getText().toString(), play(ssid, 0) + 500);
	}

	/** Schedules the tones of s from time at (ms); returns the time after them. */
	private long play(String s, long at) {
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			at = beep(TONES[(b >> 4) & 15], at);
			at = beep(TONES[b & 15], at);
		}
		return at;
	}

	private long beep(final int t, long at) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tone.startTone(t, 100);
			}
		}, at);
		return at + 150;
	}

	public void goBack(View v) {
		finish();
	}
}
