/*
 * Holds a Wi-Fi network's SSID with its security and encryption type strings, set through a
 * constructor or setters.
 */
package com.daltatro.bean;

public class WifiInfo {
	private String SSID, safeType, encryType;

	public WifiInfo() {
	}

	/**
	 * Leaves safeType and encryType null.
	 */
	public WifiInfo(String ssid) {
		SSID = ssid;
	}

	public String getSSID() { return SSID; }
	public void setSSID(String ssid) { SSID = ssid; }
	public String getSafeType() { return safeType; }
	public void setSafeType(String safeType) { this.safeType = safeType; }
	public String getEncryType() { return encryType; }
	public void setEncryType(String encryType) { this.encryType = encryType; }
}
