package com.daltatro.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class Global {
	// No screen of this app logs in, so it stays false.
	public static boolean isLogin = false;
	// devid to the last preview image of that camera
	public static HashMap<String, Drawable> devicePreMap = new HashMap<String, Drawable>();
}
