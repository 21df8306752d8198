package com.daltatro.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataUtil {
	/** "key=value;key=value" to a map in the entries' order, each entry split at its first '='. */
	public static HashMap<String, String> formatData(String data) {
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		if (data == null) {
			return map;
		}
		for (String entry : data.split(";")) {
			int i = entry.indexOf('=');
			if (i > 0) {
				map.put(entry.substring(0, i), entry.substring(i + 1));
			}
		}
		return map;
	}
}
