/*
 * Single instance that stores the setup inputs and builds the bytes to play. Setters only store
 * values, so getByteArray packs whatever ssid, password and shortkey were set last, and each call
 * returns a new array.
 */
package com.dalvetia.dalvetia.model;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 声波配网的数据：SoundConfigNetActivity2 填入 WiFi 的 SSID、密码与用户的 key，
 * SoundConfigNetActivity3 把前导与数据交给 AudioTrackManager 播放。
 * 数据为：SSID 长度、SSID（UTF-8）、密码长度、密码（UTF-8）、key（8 字节，高位在前）。
 * 前导是一串 0x55，让设备对准位；首次播放用长前导，之后用短前导。
 */
public class DeviceDataManager {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static DeviceDataManager instance;
	private String ssid = "";
	private String password = "";
	private long shortkey;
	private String deviceMacKey;

	private DeviceDataManager() {
	}

	public static synchronized DeviceDataManager getInstance() {
		if (instance == null) {
			instance = new DeviceDataManager();
		}
		return instance;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setShortkey(long shortkey) {
		this.shortkey = shortkey;
	}

	/** 配网成功后设备回报的 MAC */
	public void setDeviceMacKey(String deviceMacKey) {
		this.deviceMacKey = deviceMacKey;
	}

	public byte[] getPreByteArray1() {
		return preamble(16);
	}

	public byte[] getPreByteArray2() {
		return preamble(4);
	}

	public byte[] getByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String s : new String[] { ssid, password }) {
			byte[] b = s.getBytes(UTF8);
			// write(int) keeps only the low eight bits, so each length is one byte. For example,
			// ssid "ab" and password "xyz" give 2, a, b, 3, x, y, z and then eight key bytes, 15
			// in all.
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		for (int i = 7; i >= 0; i--) {
			// Shifts by 56, 48 and so on down to 0, keeping the low byte each time, so shortkey
			// 0x0102 gives 00 00 00 00 00 00 01 02.
			out.write((int) (shortkey >>> (i * 8)));
		}
		return out.toByteArray();
	}

	private static byte[] preamble(int length) {
		byte[] pre = new byte[length];
		java.util.Arrays.fill(pre, (byte) 0x55);
		return pre;
	}
}
