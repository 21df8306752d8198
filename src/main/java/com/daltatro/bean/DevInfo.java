/*
 * A serializable camera record passed between screens as the Intent extra "devInfo". The Device
 * table keeps only devid, name and password; the other fields are filled for the current session,
 * for example by the LAN search.
 */
package com.daltatro.bean;

import java.io.Serializable;

public class DevInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String devid, name, password, wanPassword, videotype, audioType;
	/**
	 * When netType is 1, setSysInfo and playback go over WAN by devid; any other value goes over
	 * LAN by hkid, and the LAN search sets it to 2. The device list shows status 1 as online and
	 * any other value as offline.
	 */
	private int status, netType, hkid, channel;

	public String getDevid() { return devid; }
	public void setDevid(String devid) { this.devid = devid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getWanPassword() { return wanPassword; }
	public void setWanPassword(String wanPassword) { this.wanPassword = wanPassword; }
	public String getVideotype() { return videotype; }
	public void setVideotype(String videotype) { this.videotype = videotype; }
	public String getAudioType() { return audioType; }
	public void setAudioType(String audioType) { this.audioType = audioType; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getNetType() { return netType; }
	public void setNetType(int netType) { this.netType = netType; }
	public int getHkid() { return hkid; }
	public void setHkid(int hkid) { this.hkid = hkid; }
	public int getChannel() { return channel; }
	public void setChannel(int channel) { this.channel = channel; }
}
