/*
 * Shows one camera's video, live or played back, from frames that OnlineService delivers to this
 * activity's callbacks, and adds listen and speak audio, snapshots, AVI recording, flip,
 * swipe-driven PTZ and eight preset slots. onResume registers the activity as the callback sink.
 * OnCallbackFunForDataServer sets up an RGB_565 bitmap and saves a thumbnail on the first frame,
 * then draws every frame through the DisplayManagerView. The first frame also cancels a 10-second
 * watchdog that would otherwise close the screen. Every device command goes to the Wan method with
 * devid when the network type is 1, and otherwise to the Lan method with hkid. goBack closes the
 * stream, audio and recording and then finishes.
 */
package com.daltatro.cam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.microembed.displaymodule.DisplayManagerView;
import com.microembed.displaymodule.DisplayManagerView.OnDisplayManagerViewListener;
import com.microembed.displaymodule.DisplayView;
import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastPresetDialog;
import com.daltatro.util.BitmapUtil;
import com.daltatro.util.CueTone;
import com.daltatro.util.FileUtil;
import com.daltatro.util.Global;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class VideoActivity extends Activity implements IVideoDataCallBack,
		OnDisplayManagerViewListener {
	/**
	 * Configured in initView to show one display in layout 1, exclusively; each frame is drawn
	 * into its current display.
	 */
	public DisplayManagerView _displayManager;

	/**
	 * Assigned only in onResume, and again 500 ms later, so every button handler and callback
	 * relies on onResume having run first.
	 */
	private OnlineService ons;
	private DevInfo devInfo;
	/**
	 * Stream id from the intent extra "callid"; closeVideo and startRecord do nothing with the
	 * stream when it is null.
	 */
	private String callID;
	/**
	 * Non-null only while a listen session is open; closeListen nulls it so a second close sends
	 * nothing.
	 */
	private String audioCallID;
	/**
	 * Non-null only while a talk session is open; closeSpeak nulls it after closing, just as
	 * closeListen does for listening.
	 */
	private String audioSayID;

	private boolean isSpeak = false;
	private boolean isListen = false;
	private boolean isRecord = false;

	private boolean IsPresetCall = true;
	/**
	 * One-shot flags set by the long-press dialog buttons and read, then reset, by
	 * PresetClickListener on the next slot action.
	 */
	private boolean IsReplacePostion = false;
	private boolean IsDeletePostion = false;

	private LinearLayout subPanelOfPresetposition;

	private boolean isLive;

	private TextView idTitle, recordTimeTv, viewTimeTv;
	private LinearLayout recordFlag;
	private ProgressBar recordPb;
	private ImageView listenBtn, speakBtn, captureBtn, recordBtn, filpBtn,
			presetBtn;
	private boolean isShowUI = true;
	/**
	 * Maximum of the playback progress bar; playSize accumulates frame sizes against it.
	 */
	private int fileSize = 0;
	private int playSize = 0;
	/**
	 * Seconds shown by the recording clock; stopRecord resets it to 0.
	 */
	private int recordTime = 0;
	/**
	 * Countdown in seconds for countTimeHandler case 1, which calls goBack when it reaches 0.
	 */
	private int viewTime = 180;
	/**
	 * False until the first frame arrives; initPlayer sets it so that first-frame setup happens
	 * once.
	 */
	private boolean VideoInited = false;
	/**
	 * Frame size taken from the first frame; YUV2RGB sizes its output from these two values.
	 */
	private int FrameWidth = 0;
	private int FrameHeight = 0;

	private Bitmap VideoBit;
	public Dialog dialog;
	private Dialog presetDialog;
	private Buffer ThumbnaiBuffer;

	private boolean countThreadBreak = false;
	private CueTone curTone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video);
		System.out.println("IsVideo.................");
		// Requires the launching intent to carry extras: "devInfo", "callid", "islive" (defaults
		// to true when absent) and "filesize".
		devInfo = (DevInfo) this.getIntent().getExtras()
				.getSerializable("devInfo");
		callID = this.getIntent().getExtras().getString("callid");
		isLive = this.getIntent().getExtras().getBoolean("islive", true);
		fileSize = this.getIntent().getExtras().getInt("filesize");
		curTone = new CueTone(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Watchdog: if no frame cancels message 0 within 10 s, handler shows video_fail and calls
		// goBack.
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		try {
			// Works here even though subPanelOfPresetposition is not assigned yet, because only
			// the hide branch of showUI uses it, and that branch runs 3 s later.
			showUI(true);
			idTitle = (TextView) findViewById(R.id.video_idtitle);
			recordTimeTv = (TextView) findViewById(R.id.recordflag_tv);
			viewTimeTv = (TextView) findViewById(R.id.viewtime_tv);
			recordPb = (ProgressBar) findViewById(R.id.record_pb);
			// Progress is measured in the same units as the summed frame Size values, so a
			// fileSize of 1000 and frames of 200 and 300 put the bar at 500.
			recordPb.setMax(fileSize);
			recordFlag = (LinearLayout) findViewById(R.id.recordflag_ll);

			_displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
			_displayManager.setDisplayNum(1);
			_displayManager.setLayout(1);
			_displayManager.setOnDisplayManagerViewListener(this);
			_displayManager.setExclusive(true);

			listenBtn = (ImageView) findViewById(R.id.video_listen_icon);
			speakBtn = (ImageView) findViewById(R.id.video_speak_icon);
			captureBtn = (ImageView) findViewById(R.id.video_capture_icon);
			recordBtn = (ImageView) findViewById(R.id.video_record_icon);
			filpBtn = (ImageView) findViewById(R.id.video_flip_icon);
			presetBtn = (ImageView) findViewById(R.id.video_preset_icon);
			subPanelOfPresetposition = (LinearLayout) findViewById(R.id.SubPanelOfPresetposition);

			// Both messages run on the main looper after initView returns, in order: slot
			// thumbnails are loaded first, then the slot listeners are bound.
			presetHandler.sendEmptyMessage(0);
			presetHandler.sendEmptyMessage(1);

			// Playback hides the speak, listen, flip and preset buttons and titles the screen with
			// the device id; live view titles it with the device name.
			if (!isLive) {
				findViewById(R.id.speak_btn).setVisibility(View.GONE);
				findViewById(R.id.listen_btn).setVisibility(View.GONE);
				findViewById(R.id.filp_btn).setVisibility(View.GONE);
				findViewById(R.id.preset_btn).setVisibility(View.GONE);
				idTitle.setText(devInfo.getDevid());
			} else {
				idTitle.setText(devInfo.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void capture(View v) {
		// The outcome toast comes from OnCallbackFunForRegionMonServer, which shows
		// video_capture_fail on -1.
		curTone.playKeySound(1);
		showUI(true);
		FileUtil.CheckFilePath(FileUtil.capturePath);
		ons.capture(FileUtil.capturePath, FileUtil.getFileName(true));
	}

	/**
	 * Talking and listening are mutually exclusive: an open listen session is closed before the
	 * talk button toggles.
	 */
	public void speak(View v) {
		showUI(true);
		if (isListen) {
			closeListen();
		}
		if (isSpeak) {
			closeSpeak();
		} else {
			openSpeak();
		}
	}

	private void openSpeak() {
		isSpeak = true;
		speakBtn.setBackgroundResource(R.drawable.video_speak_s);
		// The id returned here is kept so closeSpeak can end the same session.
		if (devInfo.getNetType() == 1) {
			audioSayID = ons.callWanAudioSay(devInfo.getDevid(),
					devInfo.getAudioType());
		} else {
			audioSayID = ons.callLanAudioSay(devInfo.getHkid(),
					devInfo.getAudioType());
		}
	}

	private void closeSpeak() {
		// The flag and icon are reset even when no session id exists, so goBack can call this
		// unconditionally.
		isSpeak = false;
		speakBtn.setBackgroundResource(R.drawable.video_speak);
		if (audioSayID != null) {
			if (devInfo.getNetType() == 1) {
				ons.closeWanAudioSay(devInfo.getDevid(), audioSayID);
			} else {
				ons.closeLanAudioSay(audioSayID);
			}
			audioSayID = null;
		}
	}

	public void listen(View v) {
		showUI(true);
		if (isSpeak) {
			closeSpeak();
		}
		// Toggles listening, mirroring speak().
		if (isListen) {
			closeListen();
		} else {
			openListen();
		}
	}

	private void openListen() {
		isListen = true;
		listenBtn.setBackgroundResource(R.drawable.video_listen_s);
		if (devInfo.getNetType() == 1) {
			audioCallID = ons.callWanAudioListen(devInfo.getDevid(),
					devInfo.getAudioType());
		} else {
			// On LAN, an active recording gets its audio track started before the listen call
			// opens.
			if (isRecord) {
				ons.aviRecordAudio();
			}
			audioCallID = ons.callLanAudioListen(devInfo.getHkid(),
					devInfo.getAudioType());
		}
	}

	private void closeListen() {
		isListen = false;
		listenBtn.setBackgroundResource(R.drawable.video_listen);
		if (audioCallID != null) {
			if (devInfo.getNetType() == 1) {
				ons.closeWanAudio(devInfo.getDevid(), audioCallID);
			} else {
				ons.closeLanAudio(audioCallID);
			}
			audioCallID = null;
		}
	}

	private void closeVideo() {
		if (callID != null) {
			if (devInfo.getNetType() == 1) {
				ons.closeWanVideo(devInfo.getDevid(), callID);
			} else {
				ons.closeLanVideo(callID);
			}
		}
	}

	public void record(View v) {
		showUI(true);
		if (!isRecord) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		int m_audioType, m_videoType;
		isRecord = true;
		recordFlag.setVisibility(View.VISIBLE);
		String path = FileUtil.recordPath;
		FileUtil.CheckFilePath(path);
		// The clock starts at once, before the callID check, so it ticks even when no recording
		// can be initialised.
		countTimeHandler.sendEmptyMessage(0);
		String fileName = FileUtil.getFileName(false);
		if (callID != null) {
			// Type codes are chosen from device info: MJPEG gives video 1, and anything else 0;
			// G711 gives audio 4, and anything else 3. An MJPEG/G711 device thus calls
			// initAviInfo(1, 12, 4, path, fileName).
			if (devInfo.getVideotype().equals("MJPEG")) {
				m_videoType = 1;
			} else
				m_videoType = 0;
			if (devInfo.getAudioType().equals("G711")) {
				m_audioType = 4;
			} else
				m_audioType = 3;
			ons.initAviInfo(m_videoType, 12, m_audioType, path, fileName);
			ons.aviRecordVideo();
			recordBtn.setBackgroundResource(R.drawable.video_record_s);
			// When already listening, the audio track starts 1000 ms after the video track,
			// through uiHandler; anything that clears uiHandler messages before then drops that
			// start.
			if (isListen) {
				// start recording audio a moment after the video track
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ons.aviRecordAudio();
					}
				}, 1000);
			}
		}
	}

	private void stopRecord() {
		// Guarded so goBack can call it when nothing is recording without showing the success
		// toast.
		if (isRecord) {
			isRecord = false;
			recordFlag.setVisibility(View.GONE);
			xToast.makeText(this, R.string.video_record_success).show();
			ons.stopRecordClose();
			recordBtn.setBackgroundResource(R.drawable.video_record);
			countTimeHandler.removeMessages(0);
			recordTime = 0;
		}
	}

	Handler countTimeHandler = new Handler() {

		// Message 0 drives the recording clock: it shows the current value, increments it and
		// reschedules itself every second until stopRecord removes it. The first tick shows 00:00.
		// Message 1 counts viewTime down the same way.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				recordTimeTv.setText(convertTime(recordTime));
				recordTime++;
				msg = new Message();
				msg.what = 0;
				countTimeHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			case 1:
				viewTimeTv.setText(convertTime(viewTime));
				viewTime--;
				msg = new Message();
				msg.what = 1;
				countTimeHandler.sendEmptyMessageDelayed(1, 1000);
				if (viewTime == 0) {
					goBack(null);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Formats seconds as mm:ss, or hh:mm:ss once an hour is reached, zero-padding each part below
	 * 10. Example: 65 gives minute 1 and second 5, so "01:05"; 3725 gives 1 h, 2 min and 5 s, so
	 * "01:02:05".
	 */
	public String convertTime(int time) {
		long hour, minute, second;
		String hourStr = "", minStr = "", secStr = "";
		hour = time / 3600;
		minute = time % 3600 / 60;
		second = time % 60;
		if (second < 10) {
			secStr = "0";
		}
		if (minute < 10) {
			minStr = "0";
		}
		if (hour < 10) {
			hourStr = "0";
		}
		String str;
		if (hour >= 1) {
			str = hourStr + hour + ":" + minStr + minute + ":" + secStr
					+ second;
		} else {
			str = minStr + minute + ":" + secStr + second;
		}
		return str;
	}

	/**
	 * Each tap sends reversal command 1 and then command 2 to the device.
	 */
	public void filp(View v) {
		if (devInfo.getNetType() == 1) {
			ons.doWanVideoReversal(devInfo.getDevid(), (short) 1);
			ons.doWanVideoReversal(devInfo.getDevid(), (short) 2);
		} else {
			ons.doLanVideoReversal(devInfo.getHkid(), (short) 1);
			ons.doLanVideoReversal(devInfo.getHkid(), (short) 2);
		}
	}

	public void preset(View v) {
		showUI(true);
		if (subPanelOfPresetposition.getVisibility() == View.GONE) {
			subPanelOfPresetposition.setVisibility(View.VISIBLE);
		} else
			subPanelOfPresetposition.setVisibility(View.GONE);
	}

	/**
	 * For slots 1 to 8, it loads the saved preset image named devid_slot from presetPath as a
	 * 160x120 thumbnail, or the placeholder drawable when no file exists, into the matching slot
	 * button.
	 */
	private void getPostionPoint() {
		Bitmap VideoBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		options.inJustDecodeBounds = false;
		for (int i = 1; i < 9; i++) {
			int id = getPostionId(i);
			File file = new File(FileUtil.presetPath + devInfo.getDevid() + "_"
					+ i);
			if (file.exists()) {
				// file + "" passes the file's path string.
				VideoBitmap = getImageThumbnail(file + "", 160, 120, options);
			} else {
				VideoBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.fs_player_postion);
			}

			ImageView iv = (ImageView) findViewById(id);
			iv.setImageBitmap(VideoBitmap);

		}

	}

	/**
	 * The first decode fills outWidth and outHeight. The sample size is the smaller of the two
	 * integer ratios, at least 1. Example: 640x480 to 160x120 gives 4 and 4, so 4; 1280x480 gives
	 * 8 and 4, so 4. extractThumbnail then centre-crops to exactly width x height and recycles the
	 * intermediate bitmap. The options object is shared across the slots in getPostionPoint, so an
	 * inSampleSize set here stays in force for the next file's first decode.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height,
			Options options) {

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 获取这个图片的宽和高
		int h = options.outHeight;
		int w = options.outWidth;
		// 计算缩放比例
		int beWidth = w / width;
		int beHeight = h / height;
		int be;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Maps slot 1 to 8 onto its button id; any other index returns 0.
	 */
	private int getPostionId(int index) {
		int id = 0;
		switch (index) {
		case 1:
			id = R.id.BtnPosition1;
			break;
		case 2:
			id = R.id.BtnPosition2;
			break;
		case 3:
			id = R.id.BtnPosition3;
			break;
		case 4:
			id = R.id.BtnPosition4;
			break;
		case 5:
			id = R.id.BtnPosition5;
			break;
		case 6:
			id = R.id.BtnPosition6;
			break;
		case 7:
			id = R.id.BtnPosition7;
			break;
		case 8:
			id = R.id.BtnPosition8;
			break;
		}
		return id;
	}

	/**
	 * Gives each of the eight slot buttons a tap action (PresetClickListener) and a long-press
	 * action (the replace/delete dialog).
	 */
	private void bindPresetEvent() {

		ImageView PostionBtn = (ImageView) findViewById(R.id.BtnPosition1);
		PostionBtn.setOnClickListener(new onPostionClickListener());
		PostionBtn.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn1 = (ImageView) findViewById(R.id.BtnPosition2);
		PostionBtn1.setOnClickListener(new onPostionClickListener());
		PostionBtn1.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn2 = (ImageView) findViewById(R.id.BtnPosition3);
		PostionBtn2.setOnClickListener(new onPostionClickListener());
		PostionBtn2.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn3 = (ImageView) findViewById(R.id.BtnPosition4);
		PostionBtn3.setOnClickListener(new onPostionClickListener());
		PostionBtn3.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn4 = (ImageView) findViewById(R.id.BtnPosition5);
		PostionBtn4.setOnClickListener(new onPostionClickListener());
		PostionBtn4.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn5 = (ImageView) findViewById(R.id.BtnPosition6);
		PostionBtn5.setOnClickListener(new onPostionClickListener());
		PostionBtn5.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn6 = (ImageView) findViewById(R.id.BtnPosition7);
		PostionBtn6.setOnClickListener(new onPostionClickListener());
		PostionBtn6.setOnLongClickListener(new OnLongPostionClickListener());
		ImageView PostionBtn7 = (ImageView) findViewById(R.id.BtnPosition8);
		PostionBtn7.setOnClickListener(new onPostionClickListener());
		PostionBtn7.setOnLongClickListener(new OnLongPostionClickListener());
	}

	class onPostionClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			PresetClickListener(v);
		}
	}

	private class OnLongPostionClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			presetDialog = xToastPresetDialog.createDialog(VideoActivity.this,
					new RespacePresetOnClickListener(v),
					new DeletePresetOnClickListener(v));
			// Clears every uiHandler message so the bars don't auto-hide behind the dialog. This
			// also drops pending progress updates and a delayed audio-record start.
			uiHandler.removeCallbacksAndMessages(null);
			presetDialog.show();
			// Returning true consumes the long press, so the slot's tap action does not also fire.
			return true;
		}

	}

	private class RespacePresetOnClickListener implements OnClickListener {
		View view;

		public RespacePresetOnClickListener(View v) {
			view = v;
		}

		@Override
		public void onClick(View v) {
			// Acts on the slot view captured at long-press time, not on the dialog button that was
			// clicked.
			IsReplacePostion = true;
			PresetClickListener(view);
		}
	}

	private class DeletePresetOnClickListener implements OnClickListener {
		View view;

		public DeletePresetOnClickListener(View v) {
			view = v;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the slot is cleared.
			IsDeletePostion = true;
			presetDialog.dismiss();
			PresetClickListener(view);
		}
	}

	/**
	 * Resolves the slot from the view id (0 if unknown) and uses the file presetPath/devid_slot. A
	 * pending delete removes the file and restores the placeholder. An existing file with no
	 * pending replace recalls the preset with setPreset(slot, 2). Otherwise it captures a new
	 * image into that file; on a non-null bitmap it shows it and stores the preset with
	 * setPreset(slot, 1).
	 */
	public void PresetClickListener(View target) {
		int postionNum = 0;
		int postionId = target.getId();
		switch (postionId) {
		case R.id.BtnPosition1:
			postionNum = 1;
			break;
		case R.id.BtnPosition2:
			postionNum = 2;
			break;
		case R.id.BtnPosition3:
			postionNum = 3;
			break;
		case R.id.BtnPosition4:
			postionNum = 4;
			break;
		case R.id.BtnPosition5:
			postionNum = 5;
			break;
		case R.id.BtnPosition6:
			postionNum = 6;
			break;
		case R.id.BtnPosition7:
			postionNum = 7;
			break;
		case R.id.BtnPosition8:
			postionNum = 8;
			break;
		}
		String postionName = devInfo.getDevid() + "_" + postionNum;
		FileUtil.CheckFilePath(FileUtil.presetPath);
		File postionFile = new File(FileUtil.presetPath, postionName);
		if (IsDeletePostion) {
			if (postionFile.exists())
				postionFile.delete();
			IsDeletePostion = false;
			ImageView iv = (ImageView) findViewById(postionId);
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.fs_player_postion));
		} else if (postionFile.exists() && !IsReplacePostion) {
			setPreset(postionNum, 2);
		} else {
			// The replace flag is cleared before the capture, so a failed capture does not leave
			// it set.
			IsReplacePostion = false;
			Bitmap bitmap = ons.captruePreset(FileUtil.presetPath, postionName);
			if (bitmap != null) {
				xToast.makeText(this, R.string.video_preset_success).show();
				ImageView iv = (ImageView) findViewById(postionId);
				iv.setImageBitmap(bitmap);
				setPreset(postionNum, 1);
			}
		}
	}

	/**
	 * Also shows the bars, restarting their hide timer, then sends the slot and value over WAN or
	 * LAN.
	 */
	private void setPreset(int postion, int value) {
		showUI(true);
		if (devInfo.getNetType() == 1) {
			ons.setWanPreset(devInfo.getDevid(), postion, value);
		} else {
			ons.setLanPreset(devInfo.getHkid(), postion, value);
		}
	}

	/**
	 * Button action of the end-of-playback dialog: it closes the dialog and leaves the screen.
	 */
	class onClickListener implements OnClickListener {
		public void onClick(View v) {
			dialog.dismiss();
			goBack(null);
		}
	}

	/**
	 * Used by the back key, the no-video watchdog, the view-time countdown and the end-of-playback
	 * dialog. The watchdog is cancelled; streams and audio are closed before the recording is
	 * stopped and the activity finishes.
	 */
	public void goBack(View v) {
		handler.removeMessages(0);
		closeVideo();
		closeListen();
		closeSpeak();
		stopRecord();
		finish();
	}

	@Override
	protected void onPause() {
		countThreadBreak = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers this activity as the frame and event sink; the same registration is repeated
		// 500 ms later on a separate Handler.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ons = OnlineService.getInstance();
				ons.setCallBackData(VideoActivity.this);
			}
		}, 500);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears only uiHandler: bar hides, progress updates and the delayed audio-record start.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Back goes through goBack; other keys get the framework's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRetVal = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	/**
	 * Message 0 is the no-video watchdog. Message 10 copies ThumbnaiBuffer into VideoBit when the
	 * buffer is set; a failed copy is only printed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				xToast.makeText(VideoActivity.this, R.string.video_fail).show();
				goBack(null);
				break;
			case 10:
				if (ThumbnaiBuffer != null)
					try {
						VideoBit.copyPixelsFromBuffer(ThumbnaiBuffer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message 0 loads the slot thumbnails and message 1 binds the slot listeners; initView queues
	 * both in that order.
	 */
	Handler presetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getPostionPoint();
				break;
			case 1:
				bindPresetEvent();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * msg.what is sent unchanged as the PTZ command, including 0. Message 0 also hides all four
	 * direction arrows.
	 */
	@SuppressLint("HandlerLeak")
	Handler ptzHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.ptz_arrow_right).setVisibility(View.GONE);
				findViewById(R.id.ptz_arrow_left).setVisibility(View.GONE);
				findViewById(R.id.ptz_arrow_up).setVisibility(View.GONE);
				findViewById(R.id.ptz_arrow_down).setVisibility(View.GONE);
			}
			System.out.println("ptz=" + msg.what);
			if (devInfo.getNetType() == 1) {
				ons.setWanPTZ(devInfo.getDevid(), msg.what, 0);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), msg.what, 0);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void OnCallbackFunForComData(int type, int code, int value,
			String msg) {
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int KeyFrame) {
		// A negative Size marks the end of playback and shows the finish dialog on the UI thread.
		// The method does not return, so a non-null Buf is still drawn below.
		if (Size < 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog = xToastDialog.createDialog(VideoActivity.this, 0, R.string.sdfile_play_finish, new onClickListener());
					dialog.show();
				}
			});
		} else if (!VideoInited) {
			// First frame: cancels the watchdog, allocates the bitmap, fills it with the RGB
			// conversion, saves it as Thumbnail_<devid>.png and caches it in Global.devicePreMap
			// under the device id.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(3);
			initPlayer(mFrameWidth, mFrameHeight);
			VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(YUV2RGB(Buf)));
			String Thumbnail_Name = "Thumbnail_" + devInfo.getDevid() + ".png";
			BitmapUtil.saveBitmapToFile(VideoBit, FileUtil.DEVICE_Thumbnail_PATH + Thumbnail_Name);
			Global.devicePreMap.put(devInfo.getDevid(), new BitmapDrawable(VideoBit));	
		}

		// During playback each frame's Size is added to playSize and sent to the progress bar.
		// drawing uses Buf.array(), so the buffer must be array-backed.
		if (Buf != null) {
			if (!isLive) {
				playSize += Size;
				sendMsg(playSize);
			}
			_displayManager.currentDisplay().displayVideo(Buf.array(),
					mFrameWidth, mFrameHeight, 0);
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId,
			byte[] Buf, int mFrameWidth, int mFrameHeight, int size, int length,
			int KeyFrame) {
	}

	/**
	 * Records the frame size and creates the RGB_565 bitmap; VideoInited keeps later frames from
	 * repeating this.
	 */
	private void initPlayer(int mFrameWidth, int mFrameHeight) {
		FrameWidth = mFrameWidth;
		FrameHeight = mFrameHeight;
		VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight,
				Bitmap.Config.RGB_565);
		VideoInited = true;
	}

	/**
	 * Allocates three bytes per pixel and lets ons convert into it. A 640x480 frame gets 921600
	 * bytes. A null buffer returns null.
	 */
	private byte[] YUV2RGB(ByteBuffer buff) {
		byte[] Rgb = null;
		Log.e("YUV2RGB", FrameWidth + "x" + FrameHeight);
		if (buff != null) {
			Rgb = new byte[FrameWidth * FrameHeight * 3];
			ons.sccYuv2Rgb(buff.array(), Rgb, FrameWidth, FrameHeight);
		}
		return Rgb;
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(final int msg) {
		// -1 reports capture failure; any other value reports success. The toast is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (msg == -1) {
					xToast.makeText(VideoActivity.this,
							R.string.video_capture_fail).show();
				} else {
					xToast.makeText(VideoActivity.this,
							R.string.video_capture_success).show();
				}
			}
		});
	}

	@Override
	public void OnCallbackFunForIPRateData(String ipData) {

	}

	@Override
	public void onTouchStart() {
		Log.e("onTouchStart", isShowUI + "");
		// Any touch on the display shows the bars again and restarts their 3-second hide timer.
		showUI(true);
	}

	@Override
	public void onSelectionChanged(DisplayView oldView, DisplayView newView) {

	}

	@Override
	public void onSwipeOnDisplay(DisplayView display, int direction) {
		// Only live view reacts. All arrows are hidden first, then the one matching the swipe is
		// shown. Swipe direction 1 sends 3, 0 sends 4, 3 sends 1 and 2 sends 2. Any other
		// direction sends command 0 and shows no arrow.
		if (isLive) {
			int res = 0;
			findViewById(R.id.ptz_arrow_down).setVisibility(View.GONE);
			findViewById(R.id.ptz_arrow_up).setVisibility(View.GONE);
			findViewById(R.id.ptz_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.ptz_arrow_left).setVisibility(View.GONE);
			// map swipe direction to PTZ command: 1 left, 2 right, 3 up, 4 down
			switch (direction) {
			case 1:
				res = 3;
				findViewById(R.id.ptz_arrow_up).setVisibility(View.VISIBLE);
				break;
			case 0:
				res = 4;
				findViewById(R.id.ptz_arrow_down).setVisibility(View.VISIBLE);
				break;
			case 3:
				res = 1;
				findViewById(R.id.ptz_arrow_left).setVisibility(View.VISIBLE);
				break;
			case 2:
				res = 2;
				findViewById(R.id.ptz_arrow_right).setVisibility(View.VISIBLE);
				break;
			}
			// Removing the pending stop lets repeated swipes keep moving. Example: swipe 1 sends
			// command 3 now and shows the up arrow; 500 ms later message 0 hides the arrows and
			// sends 0.
			ptzHandler.removeMessages(0);
			ptzHandler.sendEmptyMessage(res);
			ptzHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Message 0 hides the bars and message 1 sets the playback progress from the Integer in
	 * msg.obj. postDelayed runnables such as the delayed audio-record start also run on this
	 * handler.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showUI(false);
				break;
			case 1:
				int completeSize = (Integer) msg.obj;
				recordPb.setProgress(completeSize);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call first removes the pending hide, so showing restarts the 3-second countdown. Hiding
	 * also closes the preset panel and makes the top bar INVISIBLE (still taking space) but the
	 * bottom bar GONE.
	 */
	private void showUI(boolean isShowUI) {
		uiHandler.removeMessages(0);
		if (isShowUI) {
			this.isShowUI = false;
			findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.video_topbar).setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessageDelayed(0, 3 * 1000);
		} else {
			this.isShowUI = true;
			subPanelOfPresetposition.setVisibility(View.GONE);
			findViewById(R.id.video_topbar).setVisibility(View.INVISIBLE);
			findViewById(R.id.buttom_ll).setVisibility(View.GONE);
		}
	}

	/**
	 * The size is boxed into msg.obj and unboxed in uiHandler case 1, so the progress bar is set
	 * from the handler's looper.
	 */
	private void sendMsg(int size) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = size;
		uiHandler.sendMessage(msg);
	}

}
