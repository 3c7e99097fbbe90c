/*
 * Draws a vertical level indicator. The whole view is filled blue, a gray band covers the
 * unreached top share, and the circle_mask_layer bitmap is stretched over the full view on top.
 * setProgress stores a percent of 100 and requests a redraw. onMeasure falls back to a 7 by 37 dp
 * default unless the parent gives an exact size.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetia.dalvetia.R;

//垂直的空心球形的进度条
public class CustomVerticalDotProgressBar extends View {
	private int DEFAULT_HEIGHT = 37;//高
	private int DEFAULT_WIDTH = 7;//宽
	private int blueColorValue = Color.argb(255, 0, 255, 255);//蓝色
	private int grayColorValue = Color.argb(255, 179, 179, 179);//灰色
	/**
	 * Percent out of 100, not clamped. A value above 100 leaves no gray band, and a negative value
	 * makes the gray band taller than the view, so everything below the mask is gray.
	 */
	private int progress = 0;//当前进度
	/**
	 * Field initializers run after the super constructor, so getResources() is available here. The
	 * density converts the dp defaults to pixels.
	 */
	private float density = getResources().getDisplayMetrics().density;
	private Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint maskPaint;
	
	private Bitmap maskLayerBitmap;//圆型饼状图（掩膜效果）
	private int maskLayerBitmapWidth;//圆型饼状图宽度（掩膜效果）
	private int maskLayerBitmapHeight;//圆型饼状图高度（掩膜效果）
	
	private Matrix matrix;//变换矩阵
	
	public CustomVerticalDotProgressBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.grayPaint.setColor(this.grayColorValue);
		this.grayPaint.setStyle(Paint.Style.FILL);
		
		this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The bitmap is decoded once here and reused by every onDraw, which only rescales it.
		this.maskLayerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_mask_layer);
		this.maskLayerBitmapWidth = maskLayerBitmap.getWidth();
		this.maskLayerBitmapHeight = maskLayerBitmap.getHeight();
	}

	/**
	 * 供外部获取当前进度
	 * 
	 * */
	public int getProgress() {
		return progress;
	}

	/**
	 * 供外部更改进度
	 * 
	 * */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMeasureSpecBuild=calculateMeasureWidth(widthMeasureSpec);
		int heightMeasureSpecBuild=calculateMeasureHeight(heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpecBuild, heightMeasureSpecBuild);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.drawColor(this.blueColorValue);//蓝色底色
		int width = getWidth();
		int height = getHeight();
		
		//灰色部分
		double percent = (double)progress/(double)100;
		double residual = 1 - percent;
		// Example: a height of 100 px and progress 30 give residual 0.7, so a 70 px gray band sits
		// at the top and 30 px of blue shows below. The int cast truncates fractions.
		int grayHeight = (int)((double)height * residual);
		canvas.drawRect(0, 0, width, grayHeight, grayPaint);
		
		//圆形体部分（Mask效果）
		float widthScale = (float) ((double) width / (double) maskLayerBitmapWidth);
		float heightScale = (float) ((double) height / (double) maskLayerBitmapHeight);
		matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        canvas.drawBitmap(maskLayerBitmap, matrix, maskPaint);
		
		canvas.restore();
	}

	private int calculateMeasureHeight(int heightSpec) {
		/*
		 * 处理wrap_content问题
		 */
		int result = (int) (this.DEFAULT_HEIGHT * this.density);
		int specMode = MeasureSpec.getMode(heightSpec);
		int specSize = MeasureSpec.getSize(heightSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// fill_parent|match_parent|精确值
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// wrap_content
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int calculateMeasureWidth(int widthSpec) {
		/*
		 * 处理wrap_content问题
		 */
		int result=(int)(this.DEFAULT_WIDTH * this.density);
		int specMode = MeasureSpec.getMode(widthSpec);
		int specSize = MeasureSpec.getSize(widthSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// fill_parent|match_parent|精确值
			result=specSize;
		}
		else if (specMode == MeasureSpec.AT_MOST) {
			// wrap_content
			result=Math.min(result,specSize);
		}
		return result;
	}

}
