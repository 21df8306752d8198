/*
 * Robolectric tests of the add-camera screens reached from the device list's add menu. open and
 * back work as a pair around one screen: open records the list and the intent it started in static
 * fields, and back delivers the finished screen's result to that same list and checks that the
 * returned camera is among its rows.
 */
package com.daltatro.cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.QuickSettingWifiNew;
import com.daltatro.home.R;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
public class AddScreensTest {
	static DevListActivity devList;
	static Intent started;

	/** Opens an add-menu entry of a fresh device list (stand-in reset); returns the screen started. */
	public static <T extends Activity> T open(Class<T> c, Consumer<DevListActivity> menu) {
		OnlineService.reset();
		devList = Robolectric.buildActivity(DevListActivity.class).setup().get();
		menu.accept(devList);
		started = shadowOf(devList).getNextStartedActivity();
		assertEquals(c.getName(), started.getComponent().getClassName());
		// The screen is built from the very intent the list started, so its extras reach it as
		// they would in the app.
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** Hands the closed screen's camera to the device list, checks it is listed, returns it. */
	public static DevInfo back(Activity a) {
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		// The result is tied to the original request intent; idling then runs whatever the list
		// posts in response.
		shadowOf(devList).receiveResult(started, shadowOf(a).getResultCode(), r);
		shadowOf(Looper.getMainLooper()).idle();
		DevInfo d = (DevInfo) r.getSerializableExtra("devInfo");
		ListView lv = devList.findViewById(R.id.dev_lv);
		String s = "";
		// Starts at 1 because position 0 is the list's header, not a DevInfo.
		for (int i = 1; i < lv.getCount(); i++) {
			s += ((DevInfo) lv.getItemAtPosition(i)).getDevid() + " ";
		}
		// The trailing space stops an id from matching as the prefix of a longer one, and the
		// message shows the listed ids on failure.
		assertTrue(s, s.contains(d.getDevid() + " "));
		return d;
	}

	@Test
	public void addsTypedId() {
		DeviceAddActivity a = open(DeviceAddActivity.class, d -> d.goAdd(null));
		((EditText) a.findViewById(R.id.add_id_edit)).setText("ABC123");
		((EditText) a.findViewById(R.id.add_pwd_edit)).setText("pw");
		a.findViewById(R.id.add_save_btn).performClick();
		DevInfo d = back(a);
		assertEquals("ABC123 ABC123 pw", d.getDevid() + " " + d.getName() + " " + d.getPassword());
	}

	@Test
	public void listsLanCamerasOnceAndAddsTheChosen() {
		LanDevListActivity a = open(LanDevListActivity.class, d -> d.goLan(null));
		// A second answer from the same LAN cameras must still leave two rows, not four.
		OnlineService.getInstance().refreshLan(); // the cameras answer again
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.lan_lv);
		assertEquals(2, lv.getCount());
		assertEquals("CAM001", lv.getItemAtPosition(0));
		shadowOf(lv).performItemClick(1);
		DevInfo d = back(a);
		// netType 2 and status 1 are joined without a space, giving "21".
		assertEquals("CAM002 CAM002 2 MJPEG ADPCM 21", d.getDevid() + " " + d.getName() + " " + d.getHkid()
				+ " " + d.getVideotype() + " " + d.getAudioType() + " " + d.getNetType() + d.getStatus());
	}

	@Test
	public void emptyFieldsToastOnce() {
		DeviceAddActivity a = open(DeviceAddActivity.class, d -> d.goAdd(null));
		a.findViewById(R.id.add_save_btn).performClick();
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.add_id_empty), ShadowToast.getTextOfLatestToast());
		QuickSettingWifiNew q = open(QuickSettingWifiNew.class, d -> d.goVoiceWifi(null));
		q.findViewById(R.id.quick_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(q.getString(R.string.quick_ssid_empty), ShadowToast.getTextOfLatestToast());
		// Two toasts across both screens means each empty-field check toasted exactly once, and
		// neither screen played a tone.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
	}
}
