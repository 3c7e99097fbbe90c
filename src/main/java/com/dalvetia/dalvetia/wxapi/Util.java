/*
 * Encodes a Bitmap as PNG bytes and can recycle it once the bytes are written.
 */
package com.dalvetia.dalvetia.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** 图片转为PNG字节（分享的缩略图），needRecycle为true时随后回收图片 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// After recycling, the caller can no longer draw or read the bitmap. Only the returned
			// bytes remain.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
