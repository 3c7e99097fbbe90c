/*
 * Draws a vertical pill-shaped level bar. A gray rounded rectangle spans the whole view, and a
 * blue rounded rectangle grows up from the bottom in proportion to progress out of 100.
 * setProgress clamps the value to 0..100 and triggers a redraw. Measuring defaults to 4 by 27 dp
 * unless the parent fixes the size.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//垂直的实心球形的进度条
public class CustomVerticalDotProgressBar2 extends View{
	private int DEFAULT_HEIGHT = 27;//高
	private int DEFAULT_WIDTH = 4;//宽
	private int blueColorValue = Color.argb(255, 0, 255, 255);//蓝色
	private int grayColorValue = Color.argb(255, 179, 179, 179);//灰色
	private int progress = 0;//当前进度
	private float density = getResources().getDisplayMetrics().density;
	private Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bluePaint;
	
	public CustomVerticalDotProgressBar2(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.grayPaint.setColor(this.grayColorValue);
		this.grayPaint.setStyle(Paint.Style.FILL);
		
		this.bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bluePaint.setColor(blueColorValue);
		this.bluePaint.setStyle(Paint.Style.FILL);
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
		// Clamping keeps the blue top inside the view, e.g. 150 is stored as 100 and -5 as 0.
		if(progress<0){
			progress = 0;
		}
		
		if(progress>100){
			progress = 100;
		}		
		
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
		// With the default source-over mode, drawing a transparent color leaves the canvas
		// unchanged.
		canvas.drawColor(Color.TRANSPARENT);
		int width = getWidth();
		int height = getHeight();
		
		//灰色部分
		float corner = width / 2;
		RectF grayRectF=new RectF();
		grayRectF.left=0;
		grayRectF.top=0;
		grayRectF.right=width;
		grayRectF.bottom=height;
		canvas.drawRoundRect(grayRectF, corner, corner, grayPaint);
		
		//蓝色部分（左右对称）
		double percent = (double)progress/(double)100;
		double residual = 1 - percent;
		RectF blueRectF=new RectF();
		blueRectF.left=0;
		// Example: a height of 54 and progress 50 put the blue top at 27, so the lower half is
		// blue. At 0 the top equals the bottom and the blue rectangle has no height.
		blueRectF.top=(float)((double)height * residual);
		blueRectF.right=width;
		blueRectF.bottom=height;
		canvas.drawRoundRect(blueRectF, corner, corner, bluePaint);
		
		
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
