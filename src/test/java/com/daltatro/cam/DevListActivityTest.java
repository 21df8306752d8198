/*
 * Robolectric tests of the device list: startup states, refresh, tapping, deleting, the row
 * buttons, the add menu and the back-to-exit rule. Cameras are saved to the database before the
 * activity is created. Helpers then advance the main looper, read rows as name:status text, and
 * check started intents, dialogs, toasts and the messages logged under the OnlineService tag. Each
 * test resets OnlineService first.
 */
package com.daltatro.cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.QuickSettingWifiNew;
import com.daltatro.db.Device;
import com.daltatro.home.R;
import com.daltatro.ui.pulltorefresh.RefreshTime;
import com.daltatro.util.SharedPreferencesMaganger;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import x.zxing.ui.CaptureActivity;
import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
public class DevListActivityTest {
	DevListActivity a;
	ListView lv;

	@Before
	public void setUp() {
		OnlineService.reset();
	}

	/**
	 * Saves each id as a camera named after itself, then only creates the activity, so a test can
	 * read rows before start.
	 */
	ActivityController<DevListActivity> open(String... ids) {
		for (String id : ids)
			new Device(RuntimeEnvironment.getApplication()).insert(cam(id, id));
		var c = Robolectric.buildActivity(DevListActivity.class).create();
		a = c.get();
		lv = a.findViewById(R.id.dev_lv);
		return c;
	}

	void start(String... ids) {
		open(ids).start().resume().visible();
		idle(0);
	}

	static DevInfo cam(String id, String name) {
		DevInfo d = new DevInfo();
		d.setDevid(id);
		d.setName(name);
		return d;
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due by then; 0 runs only what is
	 * already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String log() {
		String s = "";
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnlineService"))
			s += l.msg + "\n";
		return s;
	}

	String rows() {
		String s = "";
		// Position 0 is the header; each row is rendered anew through the adapter, giving text
		// such as "CAM009:Offline CAM003:Offline ".
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			s += ((TextView) r.findViewById(R.id.item_name_tv)).getText() + ":"
					+ ((TextView) r.findViewById(R.id.item_status_tv)).getText() + " ";
		}
		return s;
	}

	int pos(String id) {
		for (int i = 1; i < lv.getAdapter().getCount(); i++)
			if (((DevInfo) lv.getAdapter().getItem(i)).getDevid().equals(id))
				return i;
		return -1;
	}

	void click(String id, int button) {
		lv.getAdapter().getView(pos(id), null, lv).findViewById(button).performClick();
		idle(0);
	}

	void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	void dialog(int res) {
		assertEquals(a.getString(res), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText());
	}

	void toast(int res) {
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
	}

	void drag(int x, int y, int x2, int y2) {
		for (int act : new int[] { 0, 2, 1 })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act > 0 ? x2 : x, act > 0 ? y2 : y, 0));
	}

	/**
	 * Takes the next started intent, checks its target class and, unless id is null, the devid of
	 * the DevInfo it carries.
	 */
	Intent started(Class<?> c, String id) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		if (id != null)
			assertEquals(id, ((DevInfo) i.getSerializableExtra("devInfo")).getDevid());
		return i;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	PopupWindow addMenu() {
		a.findViewById(R.id.devlist_add).performClick();
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		return p;
	}

	Intent goAdd(int item, Class<?> c) {
		PopupWindow p = addMenu();
		((ViewGroup) ((ViewGroup) p.getContentView()).getChildAt(0)).getChildAt(item).performClick();
		assertFalse(p.isShowing());
		return started(c, null);
	}

	void addResult(String id, String name) {
		// Answers the add-by-id start with result code 1 and the given camera.
		shadowOf(a).receiveResult(goAdd(1, DeviceAddActivity.class), 1,
				new Intent().putExtra("devInfo", cam(id, name)));
	}

	@Test
	public void startShowsSavedOfflineThenStatesOnlineFirst() {
		var c = open("CAM009", "CAM003");
		assertEquals("CAM009:Offline CAM003:Offline ", rows());
		c.start().resume().visible();
		idle(0);
		assertTrue(log().contains("getState CAM003"));
		// Before start, only the saved cameras show, all offline; after start the three LAN
		// cameras come online, in any order among themselves, ahead of offline CAM009.
		assertTrue(rows().matches("(CAM00[123]:Online ){3}CAM009:Offline "));
	}

	@Test
	public void pullOrButtonAsksAgainAndHeaderShowsTime() throws Exception {
		start("CAM003");
		ShadowLog.clear();
		drag(20, 10, 20, 300);
		// The pull asks for each saved camera's state and logs refreshLan last.
		assertTrue(log().matches("(?s).*getState CAM003.*refreshLan\n"));
		Thread.sleep(3000);
		idle(0);
		// After three real seconds and idling, the header text includes the last refresh time.
		String h = ((TextView) shadowOf(lv).getHeaderViews().get(0)).getText().toString();
		assertTrue(h.contains(RefreshTime.getRefreshTime(a)));
		ShadowLog.clear();
		a.findViewById(R.id.devlist_refresh).performClick();
		assertTrue(log().matches("(?s).*getState CAM003.*refreshLan\n"));
		Thread.sleep(3000); // this refresh ends here, not in a later test
		idle(0);
	}

	@Test
	public void tapPlaysOnlineCameraElseToasts() {
		start("CAM009");
		SharedPreferencesMaganger.setStream(a, "CAM001", 1);
		shadowOf(lv).performItemClick(pos("CAM001"));
		idle(0);
		// A dialog shows during the LAN video call, and 300 ms later the video screen opens for
		// CAM001.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(log().contains("callLanVideo CAM001 1 H264_2 0 1 G711"));
		idle(300);
		started(VideoActivity.class, "CAM001");
		shadowOf(lv).performItemClick(pos("CAM009"));
		toast(R.string.device_isoffline);
		shadowOf(lv).performItemClick(pos("CAM001"));
		OnlineService.getInstance().setCallBackData(null); // no frame reaches the list
		idle(15000);
		toast(R.string.video_fail);
	}

	@Test
	public void deleteButtonAndSwipeMenuDeleteTheirRow() {
		start("CAM001", "CAM003");
		Device db = new Device(a);
		click("CAM001", R.id.item_delete_btn);
		dialogClick(R.id.cancel_btn);
		// ListView children cover only the visible rows, so the adapter position is offset by the
		// first visible one.
		View r = lv.getChildAt(pos("CAM003") - lv.getFirstVisiblePosition());
		// A sideways drag on CAM003's row opens its swipe menu, whose first entry deletes the row
		// after OK.
		drag(20, r.getTop() + 20, 80, r.getTop() + 20);
		((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
		dialogClick(R.id.ok_btn);
		assertTrue(db.isExist("CAM001") && !db.isExist("CAM003") && !rows().contains("CAM003"));
		click("CAM001", R.id.item_delete_btn);
		dialogClick(R.id.ok_btn);
		assertFalse(db.isExist("CAM001") || rows().contains("CAM001"));
	}

	@Test
	public void playbackAndSettingsButtons() {
		start("CAM009");
		click("CAM009", R.id.item_playback_btn);
		// Offline CAM009 gets a dialog, CAM002 gets one saying it has no TF card, and only CAM001
		// opens the file list.
		dialog(R.string.device_isoffline);
		click("CAM002", R.id.item_playback_btn);
		dialog(R.string.setting_tfinfo_noexist);
		click("CAM001", R.id.item_playback_btn);
		started(TFFileListActivity.class, "CAM001");
		click("CAM001", R.id.item_setting_btn);
		Intent s = started(SettingActivity.class, "CAM001");
		// Result code 2 with newAlias renames the matching row.
		shadowOf(a).receiveResult(s, 2, new Intent().putExtra("mDeviceId", "CAM001").putExtra("newAlias", "Porch"));
		assertTrue(rows().contains("Porch:Online"));
	}

	@Test
	public void addMenuOpensAddScreensAndListsAndSavesTheResult() {
		start();
		goAdd(0, CaptureActivity.class);
		goAdd(2, LanDevListActivity.class);
		goAdd(3, QuickSettingWifiNew.class);
		PopupWindow p = addMenu();
		p.getContentView().performClick();
		assertFalse(p.isShowing());
		addResult("CAM003", "Gate");
		assertTrue(rows().contains("Gate"));
		assertTrue(new Device(a).isExist("CAM003"));
		// An added camera is shown, stored, and has its state requested.
		assertTrue(log().contains("getState CAM003"));
	}

	@Test
	public void emptiedListKeepsItsAdapter() {
		start("CAM001", "CAM002");
		for (String id : new String[] { "CAM001", "CAM002" }) {
			click(id, R.id.item_delete_btn);
			dialogClick(R.id.ok_btn);
		}
		assertEquals("", rows());
		addResult("CAM003", "Gate");
		idle(0);
		// After every row is deleted, a later add still shows up online.
		assertTrue(rows().contains("Gate:Online"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		toast(R.string.exit);
		Thread.sleep(3000);
		a.dispatchKeyEvent(back);
		// After three real seconds the next back counts as a first press again; only a second
		// press right after it finishes the activity.
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
	}
}
