/*
 * Bitmap helpers: cut a centred circle out of a bitmap onto a new square bitmap, and write a
 * bitmap to a file as PNG.
 */
package com.dalvetia.dalvetia.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.FileOutputStream;

public class MyImageUtil {

	/** 从图片中间截出的圆形头像，直径为宽高中的较小者；没有图片（头像地址为空）时为null */
	public static Bitmap getCircleMarkedBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first so that SRC_IN then keeps bitmap pixels only where the circle
		// is opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Example: a 300x200 bitmap gives size 200, left 50 and top 0, so the middle 200x200
		// square is drawn.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 以PNG保存到文件，失败时只打印异常 */
	public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				// PNG is lossless, so the quality value has no effect. The inner finally closes
				// the stream even when compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
