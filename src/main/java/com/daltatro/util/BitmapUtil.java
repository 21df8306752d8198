/*
 * Saves a bitmap as PNG at the given path after creating its parent directories; an IOException is
 * only printed, so callers get no sign of failure.
 */
package com.daltatro.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
