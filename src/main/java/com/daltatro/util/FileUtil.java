/*
 * Gathers the app's storage folders under one external-storage root, plus time-stamped file names
 * and a megabyte formatter.
 */
package com.daltatro.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/daltatro/";
	public static String capturePath = ROOT + "capture/";
	public static String recordPath = ROOT + "record/";
	public static String presetPath = ROOT + "preset/";
	public static String DEVICE_Thumbnail_PATH = ROOT + "thumbnail/";

	public static void CheckFilePath(String path) {
		new File(path).mkdirs();
	}

	/** A time-stamped name: .jpg for a capture, else .avi */
	public static String getFileName(boolean capture) {
		// Locale.US keeps the digits of the stamp ASCII whatever the device language.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ (capture ? ".jpg" : ".avi");
	}

	public static String convertFileSizeForMb(long bytes) {
		// Integer division truncates: 1,572,864 bytes gives "1 MB", and anything under 1,048,576
		// gives "0 MB".
		return bytes / (1024 * 1024) + " MB";
	}
}
