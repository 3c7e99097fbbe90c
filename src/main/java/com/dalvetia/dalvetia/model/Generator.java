/*
 * Turns a byte array into 16-bit sine samples that switch between two tones per bit. init resets
 * state and calls fillData until the data runs out, and fillData asks getNextByte for each new
 * group of bits. The output is six high-tone bits, then each byte as a low start bit, eight data
 * bits lowest first and a high stop bit, then one more high bit. Samples collect in one list that
 * getData returns and the next init clears.
 */
package com.dalvetia.dalvetia.model;

import java.util.ArrayList;
import java.util.List;

public class Generator {

	/**
	 * With the 44100-entry table, steps of 882 and 1764 give 882 Hz and 1764 Hz tones when played
	 * at 44100 samples per second, as AudioTrackManager does.
	 */
	private final int TABLE_JUMP_LOW = 40 * 44100 / 2000; // 低频正弦表步长
	private final int BIT_PERIOD = 7936507; // 每bit的时长
	private final int TABLE_JUMP_HIGH = 40 * 44100 * 2 / 2000; // 高频正弦表步长

	private byte[] oData;
	private int currentIndex; // 当前传输位置
	private short bits; // 存储待传输的位
	private int bitCount; // 还有几位没有传输
	private boolean sendCarrier; // 是否输出载波
	private float nsBitProgress;
	private int sineTableIndex; // 正弦表当前位置
	private boolean byteUnderflow; // just ended a byte
	private final int SINE_TABLE_LENGTH = 44100; // 正弦表长度

	private short[] sineTable = new short[SINE_TABLE_LENGTH]; // 正弦表
	/**
	 * Integer division gives 22675, so a bit lasts about 350 samples before nsBitProgress passes
	 * BIT_PERIOD; the first bit takes 351.
	 */
	private final int SAMPLE_DURATION = 500 * 1000 * 1000 / 22050; // 每个采样的时长

	private boolean isLoop = true; // 数据是否发送完了	
	private List rData = new ArrayList();// 保存的即将生成声音数据

	public List getData() {
		return rData;
	}

	private static Generator instance;

	private Generator() {

	}

	public static synchronized Generator getInstance() {
		if (instance == null) {
			instance = new Generator();
		}
		return instance;
	}

	public void init(byte[] oData) {
		this.oData = oData;
		rData.clear();

		isLoop = true;
		currentIndex = 0;
		bits = 0;
		bitCount = 0;
		sendCarrier = false;
		nsBitProgress = 0.0f;
		sineTableIndex = 0;
		byteUnderflow = true;

		// Build sine table 建立正弦表
		for (int i = 0; i < SINE_TABLE_LENGTH; ++i) {
			sineTable[i] = (short) (Math.sin((i * 2 * 3.14159) / SINE_TABLE_LENGTH) * Short.MAX_VALUE);
		}

		// An empty array ends on the first call with no samples, and a null array throws when its
		// length is read.
		while (isLoop) {
			fillData();
		}
	}

	// 获取下一字节数值
	// 返回:
	// true 成功获得数据
	// false 没有数据
	public boolean getNextByte() {
		boolean returnValue = true;
		if (byteUnderflow) {
			if (currentIndex < oData.length) { // 还有字节要传输
				// 先输出一段载波
				bits = 1;
				// Six bit periods of constant high tone, because bits stays 1 and is not shifted
				// while sendCarrier is set.
				bitCount = 9 - 3;
				sendCarrier = true;

				byteUnderflow = false;
			} else {
				// 传输结束
				bits = 1;
				returnValue = false;
			}
		} else {
			if (currentIndex < oData.length) {
				byte temp = oData[currentIndex];
				bits = (short) ((1 << 9) | (temp << 1));
				bitCount = 10;
				++currentIndex;
				sendCarrier = false;

			} else {
				// 所有字节已发送，输出停止位
				bits = 1;
				bitCount = 1;
				sendCarrier = true; // allow propagating stop bit
				byteUnderflow = true;
			}
		}
		return returnValue;
	}

	// 填充数据
	public void fillData() {
		boolean isError = false;
		if (bitCount == 0) {
			isError = !getNextByte();
		}

		for (int i = 0; i < 512 * 2; i += 2) {
			short data = 0;
			// 取下一个bit
			if (nsBitProgress >= BIT_PERIOD) {
				if (bitCount != 0) {
					--bitCount;
					if (!sendCarrier)
						bits >>= 1;
				}
				nsBitProgress -= BIT_PERIOD;

				if (bitCount == 0) { // Detect buffer underflow
					isError = !getNextByte();
				}
			}

			if (isError) {
				// 数据已发送完，结束循环
				data = 0;
				isLoop = false;
			} else {
				// A 1 bit advances by the high step and a 0 bit by the low one; the single
				// subtraction below keeps the index inside the table.
				sineTableIndex += ((bits & 1) == 1) ? TABLE_JUMP_HIGH
						: TABLE_JUMP_LOW;
				if (sineTableIndex >= SINE_TABLE_LENGTH) {
					sineTableIndex -= SINE_TABLE_LENGTH;
				}
				data = sineTable[sineTableIndex];
				rData.add(data);
			}

			if (bitCount != 0) {
				nsBitProgress += SAMPLE_DURATION;

			}
		}
	}
}
