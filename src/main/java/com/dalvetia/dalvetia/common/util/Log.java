/*
 * Appends a timestamped entry to dalvetia_log.txt at the root of external storage. This happens
 * only while the private static switch is on; with it false, each call returns at once.
 */
package com.dalvetia.dalvetia.common.util;

import android.os.Environment;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试日志：开关打开时追加写入SD卡根目录的日志文件
 */
public class Log {
	private static boolean isWriteLogFile = false;

	public static void writeToMyLogFile(String logMessage) {
		if (isWriteLogFile) {
			try {
				String filePath = Environment.getExternalStorageDirectory().getPath() + "/dalvetia_log.txt";
				FileOutputStream outStream = new FileOutputStream(filePath, true);
				// A new formatter is made for each call, using the device locale; each entry is
				// followed by a blank line.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
				outStream.write((time + " " + logMessage + "\n\n").getBytes());
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
