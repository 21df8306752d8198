/*
 * Checks that the voice Wi-Fi screen sends the SSID and then the password as DTMF tones. Each
 * UTF-8 byte becomes two tones, high nibble first, and the played tones must match exactly and in
 * order.
 */
package com.daltatro.cam.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.daltatro.cam.AddScreensTest;
import com.daltatro.home.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingWifiNewTest {

	@Test
	public void playsSsidThenPasswordAsDtmf() {
		QuickSettingWifiNew q = AddScreensTest.open(QuickSettingWifiNew.class, d -> d.goVoiceWifi(null));
		((EditText) q.findViewById(R.id.quick_ssid_edit)).setText("Hé~m");
		((EditText) q.findViewById(R.id.quick_pwd_edit)).setText("k/0");
		q.findViewById(R.id.quick_send_btn).performClick();
		// Ten virtual seconds let every tone timer run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		List<Integer> want = new ArrayList<Integer>(), played = new ArrayList<Integer>();
		// "é" is two UTF-8 bytes, so it adds four tones; 'H' is 0x48, giving tones 4 and 8, and
		// '~' is 0x7E, giving 7 and nibble 14, which maps to tone 10 (S).
		for (byte b : "Hé~mk/0".getBytes(StandardCharsets.UTF_8)) {
			for (int n : new int[] { (b >> 4) & 15, b & 15 }) {
				// TONE_DTMF_0..9 = 0..9, A..D = 12..15, S = 10, P = 11
				want.add(n < 10 ? n : n < 14 ? n + 2 : n - 4);
			}
		}
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) {
			played.add(t.type());
		}
		assertEquals(want, played);
	}
}
