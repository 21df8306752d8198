// Stand-in for the camera vendor's SDK: simulates the cameras and the WAN server behind it from /cameras.txt.
// Callbacks are posted to the main looper and go to the callback set last; every call is logged (tag OnlineService).
package x1.Studio.Core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class OnlineService {
	static final int W = 64, H = 48;

	static class Cam {
		String devid, videotype, audiotype, networks;
		int hkid;
		boolean wan;
		Map<Integer, LinkedHashMap<String, String>> records = new HashMap<Integer, LinkedHashMap<String, String>>();

		LinkedHashMap<String, String> rec(int code) {
			return records.computeIfAbsent(code, k -> new LinkedHashMap<String, String>());
		}
	}

	private static OnlineService instance;
	private final Map<String, Cam> cams = new LinkedHashMap<String, Cam>();
	private final Map<String, Runnable> calls = new HashMap<String, Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IVideoDataCallBack callBack;
	private int seq;
	private byte[] frame;
	private String aviFile;
	private boolean aviAudio;
	private List<byte[]> aviFrames;

	public static synchronized OnlineService getInstance() {
		if (instance == null)
			instance = new OnlineService();
		return instance;
	}

	public static synchronized void reset() {
		if (instance != null)
			instance.handler.removeCallbacksAndMessages(null);
		instance = null;
	}

	private OnlineService() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				OnlineService.class.getResourceAsStream("/cameras.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (line.trim().isEmpty() || f[0].startsWith("#"))
					continue;
				if (f.length == 3) {
					merge(cams.get(f[0]).rec(Integer.parseInt(f[1])), f[2]);
					continue;
				}
				Cam c = new Cam();
				c.devid = f[0];
				c.hkid = Integer.parseInt(f[1]);
				c.wan = f[2].equals("1");
				c.videotype = f[3];
				c.audiotype = f[4];
				c.networks = f[5];
				cams.put(c.devid, c);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void log(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object a : args)
			sb.append(sb.length() > 0 ? " " : "").append(a);
		Log.i("OnlineService", sb.toString());
	}

	private void post(final Consumer<IVideoDataCallBack> f) {
		handler.post(new Runnable() {
			public void run() {
				if (callBack != null)
					f.accept(callBack);
			}
		});
	}

	private static Map<String, String> merge(Map<String, String> rec, String data) {
		for (String kv : data.split(";")) {
			int i = kv.indexOf('=');
			if (i > 0)
				rec.put(kv.substring(0, i), kv.substring(i + 1));
		}
		return rec;
	}

	private Cam lan(int hkid) {
		for (Cam c : cams.values())
			if (c.hkid > 0 && c.hkid == hkid)
				return c;
		return null;
	}

	private Cam wan(String devid) {
		Cam c = cams.get(devid);
		return c != null && c.wan ? c : null;
	}

	public void setCallBackData(IVideoDataCallBack cb) {
		log("setCallBackData", cb == null ? null : cb.getClass().getName());
		callBack = cb;
	}

	public void regionVideoDataServer() {
		log("regionVideoDataServer");
	}

	public void regionAudioDataServer() {
		log("regionAudioDataServer");
	}

	public void doRegWanService() {
		log("doRegWanService");
	}

	public void getWanListItemEX() {
		log("getWanListItemEX");
	}

	public void refreshLan() {
		log("refreshLan");
		for (final Cam c : cams.values())
			if (c.hkid > 0)
				post(cb -> cb.OnCallbackFunForLanDate(c.devid, c.videotype, c.hkid, 0, 1, c.audiotype));
	}

	public void getState(String devid) {
		log("getState", devid);
		Cam c = cams.get(devid);
		if (c == null)
			return;
		final String s = "devid=" + c.devid + ";pwd=" + c.rec(208).get("pwd") + ";status=" + (c.wan ? 1 : 0)
				+ ";devtype=" + c.videotype + ";audiotype=" + c.audiotype;
		post(cb -> cb.OnCallbackFunForComData(119, 1, s.length(), s));
	}

	public void getWanSysDevInfo(String devid, int code) {
		log("getWanSysDevInfo", devid, code);
	}

	public void getLanSysDevInfo(int hkid, String devid, int code) {
		log("getLanSysDevInfo", hkid, devid, code);
	}

	public String getLanSysInfo(int code, String devid) {
		log("getLanSysInfo", code, devid);
		Cam c = cams.get(devid);
		StringBuilder sb = new StringBuilder();
		if (c != null)
			for (Map.Entry<String, String> e : c.rec(code).entrySet())
				sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}

	private int set(Cam c, int code, String data) {
		if (c == null)
			return -1;
		merge(c.rec(code == 108 ? 202 : code), data);
		return 0;
	}

	public int setLanSysInfo(int hkid, int code, String data, int x) {
		log("setLanSysInfo", hkid, code, data, x);
		return set(lan(hkid), code, data);
	}

	public int setWanSysInfo(String devid, int code, String data, int x) {
		log("setWanSysInfo", devid, code, data, x);
		return set(wan(devid), code, data);
	}

	public int setLanAlarmSensitivity(String devid, int hkid, int sens, int x) {
		log("setLanAlarmSensitivity", devid, hkid, sens, x);
		return set(lan(hkid), 205, "sens=" + sens);
	}

	public int setWanAlarmSensitivity(String devid, int sens, int x) {
		log("setWanAlarmSensitivity", devid, sens, x);
		return set(wan(devid), 205, "sens=" + sens);
	}

	public int doCheckAccessPwd(String password, String wanPassword) {
		log("doCheckAccessPwd", password, wanPassword);
		return Objects.equals(password, wanPassword) ? 1 : 0;
	}

	private int format(Cam c) {
		if (c == null)
			return -1;
		Map<String, String> r = c.rec(202);
		r.put("use", "0");
		r.put("leftsize", r.get("size"));
		return 0;
	}

	public int doLanFormatSD(int hkid) {
		log("doLanFormatSD", hkid);
		return format(lan(hkid));
	}

	public int doWanFormatSD(String devid) {
		log("doWanFormatSD", devid);
		return format(wan(devid));
	}

	public void getLanGetWifiSid(final int hkid, String mac, int x) {
		log("getLanGetWifiSid", hkid, mac, x);
		final Cam c = lan(hkid);
		if (c != null)
			post(cb -> cb.OnCallbackFunForLanDate("301", c.networks, hkid, 0, 1, ""));
	}

	public int setLanWifi(int x, int open, String data) {
		log("setLanWifi", x, open, data);
		Map<String, String> m = merge(new HashMap<String, String>(), data);
		for (Cam c : cams.values()) {
			Map<String, String> r = c.rec(204);
			if (c.hkid > 0 && Objects.equals(r.get("mac"), m.get("mac"))) {
				r.put("open", "" + open);
				for (String k : new String[] { "sid", "pswd", "satype", "entype" })
					if (m.get(k) != null)
						r.put(k, m.get(k));
				return 0;
			}
		}
		return -1;
	}

	// A live call (fileSize < 0) sends a frame every 200 ms until closed; a playback sends 10 frames whose
	// Size values add up to fileSize, then one with Size -1 and no buffer.
	private String call(Cam c, final int fileSize) {
		if (c == null)
			return null;
		final String id = "call" + (++seq);
		Runnable r = new Runnable() {
			int n;

			public void run() {
				if (fileSize >= 0 && n == 10) {
					calls.remove(id);
					if (callBack != null)
						callBack.OnCallbackFunForDataServer(id, null, W, H, -1, 0);
					return;
				}
				byte[] f = new byte[W * H * 3 / 2];
				for (int i = 0; i < f.length; i++)
					f[i] = (byte) (i < W * H ? i % W * 3 + i / W * 2 + n * 8 : 128);
				int size = fileSize < 0 ? f.length : n < 9 ? fileSize / 10 : fileSize - fileSize / 10 * 9;
				n++;
				frame = f;
				if (aviFrames != null)
					aviFrames.add(f);
				if (callBack != null)
					callBack.OnCallbackFunForDataServer(id, ByteBuffer.wrap(f), W, H, size, 1);
				handler.postDelayed(this, 200);
			}
		};
		calls.put(id, r);
		handler.postDelayed(r, 200);
		return id;
	}

	private void close(String id) {
		Runnable r = calls.remove(id);
		if (r != null)
			handler.removeCallbacks(r);
	}

	public String callLanVideo(String devid, int hkid, String videotype, int x, int stream, String audiotype) {
		log("callLanVideo", devid, hkid, videotype, x, stream, audiotype);
		return call(lan(hkid), -1);
	}

	public String callWanVideo(String devid, String videotype, int x, int stream, String audiotype) {
		log("callWanVideo", devid, videotype, x, stream, audiotype);
		return call(wan(devid), -1);
	}

	private String sdFile(Cam c, String file) {
		String size = c == null ? null : c.rec(203).get(file);
		return size == null ? null : call(c, Integer.parseInt(size));
	}

	public String callLanSDFile(int hkid, String file) {
		log("callLanSDFile", hkid, file);
		return sdFile(lan(hkid), file);
	}

	public String callWanSDFile(String devid, String file) {
		log("callWanSDFile", devid, file);
		return sdFile(wan(devid), file);
	}

	public void closeLanVideo(String callId) {
		log("closeLanVideo", callId);
		close(callId);
	}

	public void closeWanVideo(String devid, String callId) {
		log("closeWanVideo", devid, callId);
		close(callId);
	}

	private String audio(Cam c) {
		return c == null ? null : "audio" + (++seq);
	}

	public String callLanAudioListen(int hkid, String at) {
		log("callLanAudioListen", hkid, at);
		return audio(lan(hkid));
	}

	public String callWanAudioListen(String devid, String at) {
		log("callWanAudioListen", devid, at);
		return audio(wan(devid));
	}

	public String callLanAudioSay(int hkid, String at) {
		log("callLanAudioSay", hkid, at);
		return audio(lan(hkid));
	}

	public String callWanAudioSay(String devid, String at) {
		log("callWanAudioSay", devid, at);
		return audio(wan(devid));
	}

	public void closeLanAudio(String id) {
		log("closeLanAudio", id);
	}

	public void closeWanAudio(String devid, String id) {
		log("closeWanAudio", devid, id);
	}

	public void closeLanAudioSay(String id) {
		log("closeLanAudioSay", id);
	}

	public void closeWanAudioSay(String devid, String id) {
		log("closeWanAudioSay", devid, id);
	}

	// Writes the current frame as a JPEG at path + name; null when there is no frame or it cannot be written.
	private Bitmap save(String path, String name) {
		if (frame == null)
			return null;
		byte[] rgb = new byte[W * H * 3];
		yuv2rgb(frame, rgb, W, H);
		int[] px = new int[W * H];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | rgb[i * 3 + 2] & 0xff;
		Bitmap b = Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(path + name)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return null;
		}
		return b;
	}

	public void capture(String path, String name) {
		log("capture", path, name);
		final int flag = save(path, name) == null ? -1 : 0;
		post(cb -> cb.OnCallbackFunForRegionMonServer(flag));
	}

	public Bitmap captruePreset(String path, String name) {
		log("captruePreset", path, name);
		return save(path, name);
	}

	public void initAviInfo(int video, int fps, int audio, String path, String name) {
		log("initAviInfo", video, fps, audio, path, name);
		aviFile = path + name;
		aviAudio = false;
		aviFrames = null;
	}

	public void aviRecordVideo() {
		log("aviRecordVideo");
		aviFrames = new ArrayList<byte[]>();
	}

	public void aviRecordAudio() {
		log("aviRecordAudio");
		aviAudio = true;
	}

	// File format: a text line "frames=N;audio=0|1;width=64;height=48\n", then the N YUV420 frames back to back.
	public void stopRecordClose() {
		log("stopRecordClose");
		if (aviFile != null && aviFrames != null) {
			try (FileOutputStream out = new FileOutputStream(aviFile)) {
				out.write(("frames=" + aviFrames.size() + ";audio=" + (aviAudio ? 1 : 0) + ";width=" + W + ";height=" + H
						+ "\n").getBytes("UTF-8"));
				for (byte[] f : aviFrames)
					out.write(f);
			} catch (IOException e) {
				Log.e("OnlineService", "stopRecordClose", e);
			}
		}
		aviFile = null;
		aviFrames = null;
	}

	public void doLanVideoReversal(int hkid, short mode) {
		log("doLanVideoReversal", hkid, mode);
	}

	public void doWanVideoReversal(String devid, short mode) {
		log("doWanVideoReversal", devid, mode);
	}

	public void setLanPreset(int hkid, int pos, int value) {
		log("setLanPreset", hkid, pos, value);
	}

	public void setWanPreset(String devid, int pos, int value) {
		log("setWanPreset", devid, pos, value);
	}

	public void setLanPTZ(int hkid, int cmd, int x) {
		log("setLanPTZ", hkid, cmd, x);
	}

	public void setWanPTZ(String devid, int cmd, int x) {
		log("setWanPTZ", devid, cmd, x);
	}

	// Writes RGB 565 pixels, 2 bytes each, little-endian, from the start of rgb: what the caller's RGB_565 bitmap reads.
	public void sccYuv2Rgb(byte[] yuv, byte[] rgb, int w, int h) {
		log("sccYuv2Rgb", w, h);
		byte[] p = new byte[w * h * 3];
		yuv2rgb(yuv, p, w, h);
		for (int k = 0; k < w * h; k++) {
			int c = (p[k * 3] & 0xf8) << 8 | (p[k * 3 + 1] & 0xfc) << 3 | (p[k * 3 + 2] & 0xff) >> 3;
			rgb[k * 2] = (byte) c;
			rgb[k * 2 + 1] = (byte) (c >> 8);
		}
	}

	// YUV420 planar (Y plane, then U and V at quarter size) to RGB24, BT.601.
	private static void yuv2rgb(byte[] yuv, byte[] rgb, int w, int h) {
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int k = j * w + i, c = j / 2 * (w / 2) + i / 2;
				int y = yuv[k] & 0xff, u = (yuv[w * h + c] & 0xff) - 128, v = (yuv[w * h * 5 / 4 + c] & 0xff) - 128;
				int[] p = { y + 1402 * v / 1000, y - (344 * u + 714 * v) / 1000, y + 1772 * u / 1000 };
				for (int n = 0; n < 3; n++)
					rgb[k * 3 + n] = (byte) Math.max(0, Math.min(255, p[n]));
			}
	}
}
