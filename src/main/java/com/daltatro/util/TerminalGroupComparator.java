/*
 * Puts devices with status 1 before all others; ties compare equal, so a stable sort keeps their
 * order.
 */
package com.daltatro.util;

import com.daltatro.bean.DevInfo;

import java.util.Comparator;

/** Online cameras first. */
public class TerminalGroupComparator implements Comparator<DevInfo> {
	@Override
	public int compare(DevInfo a, DevInfo b) {
		return (b.getStatus() == 1 ? 1 : 0) - (a.getStatus() == 1 ? 1 : 0);
	}
}
