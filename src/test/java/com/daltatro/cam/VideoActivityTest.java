/*
 * Robolectric tests drive VideoActivity through opening a live call, the listen and speak toggles,
 * capture, recording, flipping, presets, swipe PTZ, hiding bars, back, and playback of a recording
 * from the TF list. setUp runs before every test, so each test gets a fresh OnlineService instance
 * with no pending posts and an empty Global.devicePreMap. The tests check what the activity asked
 * of OnlineService through sent(n), which reads log entries under tag "OnlineService", and also
 * check view visibility, background drawables, toasts and written files. Virtual time moves only
 * through idle, so delayed frames and timers fire only when a test idles.
 */
package com.daltatro.cam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.util.FileUtil;
import com.daltatro.util.Global;
import com.microembed.displaymodule.DisplayManagerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
	/**
	 * The activity under test, set by open; v, vis, icon and toast all read from it, so open must
	 * run first.
	 */
	VideoActivity a;

	@Before
	public void setUp() {
		OnlineService.reset();
		Global.devicePreMap.clear();
	}

	/**
	 * Advances the main looper's virtual clock by ms and runs every task due within that span,
	 * including postDelayed ones.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Extras for camera CAM001 on LAN with hkid 1; there is no "callid" extra, so tests add one
	 * when the activity should take over an existing call.
	 */
	static Intent cam001() {
		DevInfo d = new DevInfo();
		d.setDevid("CAM001");
		d.setHkid(1);
		d.setVideotype("H264_2");
		d.setAudioType("G711");
		return new Intent().putExtra("devInfo", d);
	}

	void open(Intent i) {
		// setup() runs create, start and resume; the 600 ms idle then lets work posted during
		// startup run.
		a = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
		idle(600);
	}

	/** CAM001's live LAN call, handed over as DevListActivity does. */
	void open() {
		// The call is placed before the activity starts, so on a fresh service its id is call1 and
		// the first audio id is audio2, as barsHideAndBackClosesEverything and
		// speakAndListenExcludeEachOther expect.
		open(cam001().putExtra("callid", OnlineService.getInstance()
				.callLanVideo("CAM001", 1, "H264_2", 0, 0, "G711")));
	}

	/**
	 * Joins the messages of the last n entries, oldest first, with ", ", e.g. "setLanPTZ 1 4 0";
	 * with fewer than n entries subList throws IndexOutOfBoundsException.
	 */
	static String sent(int n) {
		List<String> s = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OnlineService"))
			s.add(l.msg);
		return String.join(", ", s.subList(s.size() - n, s.size()));
	}

	View v(int id) {
		return a.findViewById(id);
	}

	void vis(int visibility, int... ids) {
		for (int id : ids)
			assertEquals(visibility, v(id).getVisibility());
	}

	void icon(int id, int res) {
		// Compares the resource id the background was inflated from, which tells a selected (_s)
		// icon from a plain one.
		assertEquals(res, shadowOf(v(id).getBackground()).getCreatedFromResId());
	}

	void toast(int res) {
		// Only the latest toast is compared; earlier toasts go unchecked.
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A down at (100,100) and an up offset by (dx,dy); a move over 50 px on the larger axis counts
	 * as a swipe, and touch(0,0) is a plain tap.
	 */
	void touch(int dx, int dy) {
		View d = v(R.id.displayManagerView);
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void liveViewFromTheDeviceListRow() throws Exception {
		// A made-up call id is handed over, and back must close exactly that id without showing a
		// toast.
		open(cam001().putExtra("callid", "call9"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(10000);
		assertEquals("closeLanVideo call9", sent(1));
		assertNull(ShadowToast.getTextOfLatestToast());
		// With no callid the activity gets no frames, so within 10 s it must show video_fail and
		// finish.
		open(cam001());
		idle(10000);
		toast(R.string.video_fail);
		assertTrue(a.isFinishing());

		DevListActivity dl = Robolectric.buildActivity(DevListActivity.class).setup().get();
		idle(0);
		ListView lv = dl.findViewById(R.id.dev_lv);
		// Rows are scanned from position 1 until CAM001's row is found.
		int p = 1;
		while (!"CAM001".equals(((DevInfo) lv.getAdapter().getItem(p)).getDevid()))
			p++;
		lv.performItemClick(null, p, 0);
		idle(200);
		// Opens the Intent that DevListActivity started; after 10 s the screen must still be
		// running, with a CAM001 preview cached and a thumbnail PNG written.
		open(shadowOf(dl).getNextStartedActivity());
		idle(10000);
		assertFalse(a.isFinishing());
		assertTrue(Global.devicePreMap.containsKey("CAM001"));
		byte[] png = Files.readAllBytes(Paths.get(FileUtil.DEVICE_Thumbnail_PATH + "Thumbnail_CAM001.png"));
		// getPixel gives ARGB; the loop checks the blue, green and red bytes (shifts 0, 8, 16),
		// each within 7 of 48.
		int t = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(10, 5);
		// At (10,5) the first frame this screen gets (the stand-in's second) is grey 3 * 10 + 2 * 5 + 8.
		for (int s = 0; s < 24; s += 8)
			assertEquals(48, t >> s & 0xff, 7);
		Bitmap b = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		((DisplayManagerView) v(R.id.displayManagerView)).currentDisplay().draw(new Canvas(b));
		assertNotEquals(0, b.getPixel(4, 4));
	}

	@Test
	public void speakAndListenExcludeEachOther() {
		open();
		v(R.id.listen_btn).performClick();
		icon(R.id.video_listen_icon, R.drawable.video_listen_s);
		// Turning one side on must first close the other: listen gets audio2, speak audio3, then
		// listen again opens a new stream.
		v(R.id.speak_btn).performClick();
		icon(R.id.video_listen_icon, R.drawable.video_listen);
		icon(R.id.video_speak_icon, R.drawable.video_speak_s);
		v(R.id.listen_btn).performClick();
		icon(R.id.video_speak_icon, R.drawable.video_speak);
		assertEquals("callLanAudioListen 1 G711, closeLanAudio audio2, callLanAudioSay 1 G711, "
				+ "closeLanAudioSay audio3, callLanAudioListen 1 G711", sent(5));
	}

	@Test
	public void captureRecordAndFlip() {
		open();
		((View) v(R.id.video_capture_icon).getParent()).performClick();
		// The entry reads "capture <path> <name>", so c[1] is the path and c[2] the file name;
		// idle(0) runs the posted result before the toast is checked.
		String[] c = sent(1).split(" ");
		idle(0);
		toast(R.string.video_capture_success);
		assertTrue(new File(c[1] + c[2]).exists());

		View rec = (View) v(R.id.video_record_icon).getParent();
		rec.performClick();
		// The second-to-last entry splits as initAviInfo, video, fps, audio, path, "name,", with
		// the comma coming from the join, so r[4] + r[5] without the comma is the file path.
		String[] r = sent(2).split(" ");
		idle(2500);
		vis(View.VISIBLE, R.id.recordflag_ll);
		// After 2.5 s of recording the timer must read whole seconds, 00:02.
		assertEquals("00:02", ((TextView) v(R.id.recordflag_tv)).getText().toString());
		icon(R.id.video_record_icon, R.drawable.video_record_s);
		rec.performClick();
		vis(View.GONE, R.id.recordflag_ll);
		toast(R.string.video_record_success);
		// The second click stops recording, and the file must not be empty.
		assertTrue(new File(r[4] + r[5].replace(",", "")).length() > 0);

		v(R.id.filp_btn).performClick();
		// One flip click is expected to send two reversals, mode 1 then mode 2.
		assertEquals("doLanVideoReversal 1 1, doLanVideoReversal 1 2", sent(2));
	}

	@Test
	public void presetSlotsCaptureRecallReplaceAndDelete() {
		open();
		v(R.id.preset_btn).performClick();
		vis(View.VISIBLE, R.id.SubPanelOfPresetposition);
		ImageView slot = (ImageView) v(R.id.BtnPosition3);
		// Tapping empty slot 3 must capture a 64 px wide image and set preset 3 with value 1; a
		// second tap sends value 2.
		slot.performClick();
		toast(R.string.video_preset_success);
		assertEquals(64, slot.getDrawable().getIntrinsicWidth());
		assertEquals("setLanPreset 1 3 1", sent(1));
		slot.performClick();
		assertEquals("setLanPreset 1 3 2", sent(1));
		slot.performLongClick();
		// Long press opens a dialog whose replace button sets the preset again with value 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.replace_btn).performClick();
		assertEquals("setLanPreset 1 3 1", sent(1));
		slot.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
		// Delete removes the slot's file CAM001_3, and the slot no longer shows a 64 px image.
		assertFalse(new File(FileUtil.presetPath + "CAM001_3").exists());
		assertNotEquals(64, slot.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void swipeShowsItsArrowAndMovesThenStops() {
		open();
		// Each row holds dx, dy, the arrow that must appear and the PTZ command: down 4, up 3,
		// right 2, left 1.
		for (int[] m : new int[][] { { 0, 100, R.id.ptz_arrow_down, 4 }, { 0, -100, R.id.ptz_arrow_up, 3 },
				{ 100, 0, R.id.ptz_arrow_right, 2 }, { -100, 0, R.id.ptz_arrow_left, 1 } }) {
			touch(m[0], m[1]);
			idle(0);
			vis(View.VISIBLE, m[2]);
			assertEquals("setLanPTZ 1 " + m[3] + " 0", sent(1));
			// 500 ms after the swipe the arrow hides again and command 0 stops the move.
			idle(500);
			vis(View.GONE, m[2]);
			assertEquals("setLanPTZ 1 0 0", sent(1));
		}
	}

	@Test
	public void barsHideAndBackClosesEverything() {
		open();
		// After 3 s without touches the top bar is INVISIBLE and the bottom bar GONE; a tap brings
		// both back.
		idle(3000);
		vis(View.INVISIBLE, R.id.video_topbar);
		vis(View.GONE, R.id.buttom_ll);
		touch(0, 0);
		vis(View.VISIBLE, R.id.video_topbar, R.id.buttom_ll);
		v(R.id.listen_btn).performClick();
		((View) v(R.id.video_record_icon).getParent()).performClick();
		// Back, with listening and recording both on, must close the video, the audio and the
		// recording in that order, then finish.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("closeLanVideo call1, closeLanAudio audio2, stopRecordClose", sent(3));
		assertTrue(a.isFinishing());
	}

	@Test
	public void recordingsListPlaysOneToTheEnd() {
		TFFileListActivity tf = Robolectric.buildActivity(TFFileListActivity.class, cam001()).setup().get();
		ListView lv = tf.findViewById(R.id.tf_file_lv);
		// CAM001's TF card lists two files; the first row is expected to show its name and the
		// size "1 MB".
		assertEquals(2, lv.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("20261201_101500.avi 1 MB", row.get("name") + " " + row.get("size"));
		lv.performItemClick(null, 0, 0);
		open(shadowOf(tf).getNextStartedActivity());
		// Playback hides the live-only controls: speak, listen, flip and preset.
		vis(View.GONE, R.id.speak_btn, R.id.listen_btn, R.id.filp_btn, R.id.preset_btn);
		((View) v(R.id.video_record_icon).getParent()).performClick();
		ProgressBar pb = (ProgressBar) v(R.id.record_pb);
		assertTrue(pb.getProgress() > 0);
		// open's 600 ms plus these 2000 ms cover the frames sent 200 ms apart and the end marker,
		// after which progress must be 2048000 and the finish dialog must show.
		idle(2000);
		assertEquals(2048000, pb.getProgress());
		Dialog end = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sdfile_play_finish),
				((TextView) end.findViewById(R.id.msg_tv)).getText().toString());
		end.findViewById(R.id.ok_btn).performClick();
		assertTrue(a.isFinishing());
		// Any call number is accepted here, since the call is placed from the list screen.
		assertTrue(sent(2).matches("closeLanVideo call\\d, stopRecordClose"));
	}
}
