package com.daltatro.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class CueTone {
	private ToneGenerator tone;

	public CueTone(Context context) {
		tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
	}

	/** A short beep; every key sounds the same. */
	public void playKeySound(int key) {
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
	}
}
