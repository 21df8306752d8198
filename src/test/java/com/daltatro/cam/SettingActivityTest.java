/*
 * Robolectric tests of the camera settings screen and the sub-screens it starts for result.
 * setting builds the screen from a DevInfo shaped like the device list's. open taps a labelled row
 * and builds the started child; back hands a finished child's result to its parent; select does
 * the same through the option list. Checks read shown text, dialogs, toasts and OnlineService log
 * lines, where LAN calls carry hkid 1 and WAN calls carry the devid.
 */
package com.daltatro.cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.*;
import com.daltatro.db.Device;
import com.daltatro.home.R;
import com.daltatro.ui.ViewOfSettingSelect;
import com.daltatro.util.DataUtil;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private DevListActivity list;
	private ListView devLv;
	private DevInfo cam;
	/**
	 * Holds the last start-for-result request; back answers it, so helpers that start an inner
	 * screen must put it back.
	 */
	private ShadowActivity.IntentForResult req;
	private SettingActivity s;

	@Before
	public void setUp() {
		OnlineService.reset();
		setting(2, "CAM001");
	}

	/** A camera as the device list passes it (netType 2 LAN, 1 WAN). */
	private void setting(int netType, String devid) {
		cam = new DevInfo();
		cam.setDevid(devid);
		cam.setName(devid);
		cam.setNetType(netType);
		cam.setHkid(1);
		cam.setStatus(1);
		s = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("devInfo", cam)).setup().get();
	}

	private <T extends Activity> T open(int label, Class<T> cls) {
		tap(s, label);
		return child(s, cls);
	}

	/** The device list's settings button on CAM001's row. */
	private void fromList() {
		list = Robolectric.buildActivity(DevListActivity.class).setup().get();
		idle();
		devLv = (ListView) list.findViewById(R.id.dev_lv);
		// Position 0 is the header, so row 1 is the first camera, CAM001 here.
		devLv.getAdapter().getView(1, null, devLv).findViewById(R.id.item_setting_btn).performClick();
		s = child(list, SettingActivity.class);
	}

	/** Taps the last view showing the label, or the row holding it. */
	private void tap(Activity a, int label) {
		ArrayList<View> f = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(f, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
		// The last match is used, and text that is not clickable climbs to its nearest clickable
		// ancestor, the row.
		View v = f.get(f.size() - 1);
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	private <T extends Activity> T child(Activity parent, Class<T> cls) {
		// Takes the next start-for-result in order, so calls must follow the order in which the
		// parent starts its children.
		req = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, req.intent).setup().get();
	}

	private void back(Activity parent, Activity child) {
		// A non-negative request code shows the child was started for a result.
		assertTrue(child.isFinishing() && req.requestCode >= 0);
		shadowOf(parent).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void select(Activity parent, int row) {
		// child overwrites req with the option list's request; the saved one is restored so that a
		// later back answers the outer screen.
		ShadowActivity.IntentForResult r = req;
		ViewOfSettingSelect v = child(parent, ViewOfSettingSelect.class);
		((ListView) v.findViewById(R.id.select_lv)).performItemClick(null, row, row);
		back(parent, v);
		req = r;
	}

	private void ok(String input) {
		Dialog d = ShadowDialog.getLatestDialog();
		// null leaves the field alone, for confirm dialogs that have no input.
		if (input != null)
			((EditText) d.findViewById(R.id.msg_edit)).setText(input);
		d.findViewById(R.id.ok_btn).performClick();
	}

	private void tip(int res) {
		assertEquals(s.getString(res), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText().toString());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(Activity a, int... ids) {
		String s = "";
		// The texts are joined with single spaces and trimmed, so an empty last field adds
		// nothing.
		for (int id : ids)
			s += " " + ((TextView) a.findViewById(id)).getText();
		return s.trim();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private void sent(String... calls) {
		String log = "\n";
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnlineService"))
			log += l.msg + "\n";
		for (String c : calls)
			assertTrue(c, log.contains("\n" + c));
	}

	@Test
	public void overview() {
		assertEquals("CAM001 6432 MB free Medium Normal",
				text(s, R.id.setting_name_tv, R.id.tfinfo_tv, R.id.sens_tv, R.id.stream_tv));
		assertEquals(View.VISIBLE, s.findViewById(R.id.mail_layout).getVisibility());
		setting(2, "powe01");
		// Id powe01 hides the alarm-mail row that CAM001 shows.
		assertEquals(View.GONE, s.findViewById(R.id.mail_layout).getVisibility());
	}

	@Test
	public void rename() {
		fromList();
		tap(s, R.string.setting_name);
		ok("Door");
		back(list, s);
		assertEquals("Door", ((DevInfo) devLv.getAdapter().getItem(1)).getName());
	}

	@Test
	public void sensAndStream() {
		fromList();
		tap(s, R.string.setting_sens);
		select(s, 3);
		tap(s, R.string.setting_stream);
		select(s, 1);
		assertEquals("High HD", text(s, R.id.sens_tv, R.id.stream_tv));
		devLv.performItemClick(null, 1, 0);
		// Option 3 shows High and option 1 shows HD; the new sensitivity is sent, and the next
		// play from the list uses the HD call.
		sent("setLanAlarmSensitivity CAM001 1 3 0", "callLanVideo CAM001 1 H264_2 0 1 G711");
	}

	@Test
	public void tfInfo() {
		SettingTFInfoActivity t = open(R.string.setting_tfinfo, SettingTFInfoActivity.class);
		assertEquals("7456 MB 1024 MB 6432 MB", text(t, R.id.total_tv, R.id.use_tv, R.id.free_tv));
		tap(t, R.string.setting_tf_format);
		ok(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		sent("doLanFormatSD 1");
		back(s, t);
		// A confirmed format is sent after three seconds of looper time, and returning makes the
		// settings screen finish with result code 8.
		assertTrue(s.isFinishing() && shadowOf(s).getResultCode() == 8);
		setting(2, "CAM002");
		tap(s, R.string.setting_tfinfo);
		assertEquals("No TF card No TF card", text(s, R.id.tfinfo_tv) + " " + ShadowToast.getTextOfLatestToast());
		// CAM002 has no TF card, so the row and a toast both say so and no info screen starts.
		assertNull(shadowOf(s).getNextStartedActivityForResult());
	}

	/** Alarm mode: sensitivity high (other modes off: see WAN test). */
	@Test
	public void tfSettingsAndSensFollowingMode() {
		SettingTFActivity t = open(R.string.setting_tf, SettingTFActivity.class);
		assertEquals("Auto", text(t, R.id.tfmode_tv));
		tap(t, R.string.setting_tf_mode);
		select(t, 1);
		tap(t, R.string.setting_tf_audio);
		tap(t, R.string.setting_tf_loop);
		type(t, R.id.splite_edit, "5");
		tap(t, R.string.setting_save);
		Map<String, String> r = DataUtil.formatData(OnlineService.getInstance().getLanSysInfo(202, "CAM001"));
		// The saved form, read back from the 202 reply, holds auto 0, move 1, audio 0, loopwr 1
		// and splite 5.
		assertEquals("01015", r.get("auto") + r.get("move") + r.get("audio") + r.get("loopwr") + r.get("splite"));
		back(s, t);
		assertEquals("High", text(s, R.id.sens_tv));
		sent("setLanSysInfo 1 108 ", "setLanAlarmSensitivity CAM001 1 3 0");
		setting(2, "CAM009"); // empty reply: mode closed, saving turns the alarm off
		t = open(R.string.setting_tf, SettingTFActivity.class);
		// "Off" alone means the mode reads Off and the split field is empty, since text trims the
		// join.
		assertEquals("Off", text(t, R.id.tfmode_tv, R.id.splite_edit));
		tap(t, R.string.setting_save);
		back(s, t);
		assertEquals("Off", text(s, R.id.sens_tv));
	}

	@Test
	public void wifiListsEachNetworkOnce() {
		SettingWifiActivity w = open(R.string.setting_wifi, SettingWifiActivity.class);
		idle();
		assertEquals("HomeNet", text(w, R.id.setting_wifi_SSID_text));
		ListView lv = (ListView) w.findViewById(R.id.wifi_list);
		assertEquals(4, lv.getAdapter().getCount());
		w.OnCallbackFunForLanDate("301", "HomeNet;WPA2;AES:Office;WPA;TKIP", 1, 0, 1, "");
		idle();
		// After a 301 reply naming HomeNet and Office, separated by ':', three entries remain
		// instead of four.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		// Picking entry 2 asks for its password, and the save carries that network's MAC and
		// security type.
		ok("pw");
		lv.performItemClick(null, 0, 0);
		type(w, R.id.setting_wifi_input_name, "Lab");
		type(w, R.id.setting_wifi_input_pwd, "pw");
		// Entry 0 switches to a typed SSID and password, which are saved without MAC or type.
		tap(w, R.string.setting_save);
		w.goBack(null);
		tap(w, R.string.setting_wifi);
		tap(w, R.string.setting_save);
		// The third save, made after going back with nothing typed, sends mode 0 with empty sid
		// and pswd.
		sent("setLanWifi 1 1 sid=Office;pswd=pw;mac=00:11:22:33:44:01;satype=WPA;", "setLanWifi 1 1 sid=Lab;pswd=pw;",
				"setLanWifi 1 0 sid=;pswd=;");
		ok(null);
		back(s, w);
		// Confirming the last dialog ends Wi-Fi setup, and the settings screen finishes with code
		// 8, as it does after a format.
		assertTrue(s.isFinishing() && shadowOf(s).getResultCode() == 8);
	}

	@Test
	public void accessPassword() {
		// The camera is stored first so the new password can be read back from the database.
		new Device(s).insert(cam);
		SettingAccpwdActivity p = open(R.string.setting_pwd, SettingAccpwdActivity.class);
		type(p, R.id.pwd_edit, "42");
		tap(p, R.string.setting_save);
		// One filled field fails the match; two equal ones send pwd=42 as info 208 and update the
		// stored password.
		assertEquals(p.getString(R.string.setting_pwd_fail), ShadowToast.getTextOfLatestToast());
		type(p, R.id.pwd2_edit, "42");
		tap(p, R.string.setting_save);
		assertTrue(p.isFinishing());
		sent("setLanSysInfo 1 208 pwd=42 0");
		assertEquals("42", new Device(p).GetDevList().get(0).getPassword());
	}

	@Test
	public void motionAlarm() {
		SettingAlarmActivity a = open(R.string.setting_alarm, SettingAlarmActivity.class);
		View sw = a.findViewById(R.id.motion_switch);
		// The switch state is read from the drawable resource behind its background.
		assertEquals(R.drawable.switch_on, shadowOf(sw.getBackground()).getCreatedFromResId());
		tap(a, R.string.setting_alarm);
		assertEquals(R.drawable.switch_off, shadowOf(sw.getBackground()).getCreatedFromResId());
		tap(a, R.string.setting_save);
		sent("setLanSysInfo 1 205 motion=0 0");
	}

	@Test
	public void alarmMail() {
		SettingEmailActivity m = open(R.string.setting_email, SettingEmailActivity.class);
		assertEquals("alarm@example.com", text(m, R.id.mail_edit));
		type(m, R.id.mail_edit, "");
		tap(m, R.string.setting_save);
		assertEquals(m.getString(R.string.setting_email_empty), ShadowToast.getTextOfLatestToast());
		type(m, R.id.mail_edit, "a@b.c");
		tap(m, R.string.setting_save);
		assertTrue(m.isFinishing());
		sent("setLanSysInfo 1 206 mail=a@b.c 0");
	}

	@Test
	public void deviceInfo() {
		assertEquals("ID: CAM001\nName: CAM001\nFirmware: V1.2.0\nIP: 127.0.0.1\nMAC: 00:11:22:33:44:01",
				text(open(R.string.setting_info, SettingInfoActivity.class), R.id.info_tv));
	}

	/** netType 1: every save goes over WAN by devid; Wi-Fi and info give the tip. */
	@Test
	public void wanSavesGoOverWan() {
		setting(1, "CAM001");
		tap(s, R.string.setting_wifi);
		// For a WAN camera, Wi-Fi and info only show a tip dialog.
		tip(R.string.setting_wifi_tip);
		tap(s, R.string.setting_info);
		tip(R.string.setting_info_tip);
		SettingTFActivity t = open(R.string.setting_tf, SettingTFActivity.class);
		tap(t, R.string.setting_save);
		back(s, t);
		tap(open(R.string.setting_tfinfo, SettingTFInfoActivity.class), R.string.setting_tf_format);
		ok(null);
		tap(open(R.string.setting_alarm, SettingAlarmActivity.class), R.string.setting_save);
		tap(open(R.string.setting_email, SettingEmailActivity.class), R.string.setting_save);
		SettingAccpwdActivity p = open(R.string.setting_pwd, SettingAccpwdActivity.class);
		type(p, R.id.pwd_edit, "1");
		type(p, R.id.pwd2_edit, "1");
		tap(p, R.string.setting_save);
		sent("setWanSysInfo CAM001 108", "setWanAlarmSensitivity CAM001 0", "doWanFormatSD CAM001",
				"setWanSysInfo CAM001 205", "setWanSysInfo CAM001 206", "setWanSysInfo CAM001 208");
		// No LAN set or do call may appear, so every save went over WAN.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnlineService"))
			assertFalse(l.msg, l.msg.matches("(set|do)Lan.*"));
	}
}
