/*
 * Draws a circular gauge: a stroked arc starting at 135 degrees whose sweep grows with progress
 * out of 100, plus up to four centered text lines. Radius, stroke width and colors come from
 * ScoreProgressView styleable attributes, read by index. setRingPaintColor picks the arc color
 * from a code and resets progress. setText stores the lines without redrawing, and setProgress
 * posts an invalidate that draws both.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetia.dalvetia.R;

public class CustomViewArc extends View {

	/**
	 * The sweep is 275 times progress divided by this value. At full progress the arc runs
	 * clockwise from 135 to 50 degrees, leaving an 85 degree gap near the bottom.
	 */
	private int mTotalProgress = 100;// 最大进度
	private int mProgress;// 当前进度

	private float mRadius;// 大圆半径
	private float mRingRadius;// 圆环半径
	private float mStrokeWidth;// 圆环宽度
	private int mXCenter;// 圆心X坐标
	private int mYCenter;// 圆心Y坐标
	private int mCircleColor;// 内部圆形的颜色
	private int mRingColor;// 外部圆环的颜色
	private Paint mCirclePaint;
	private Paint mTextPaint;
	private Paint mRingPaint;
	private float mTxtHeight;
	private float mTxtWidth;
	private String[] texts = null;

	public CustomViewArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	/**
	 * 初始化属性
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ScoreProgressView, 0, 0);
		// Values are fetched by index into the styleable array, so indexes 0, 1, 3 and 4 must
		// match the attribute order in that styleable. The dimension defaults are 80 and 10 px.
		mRadius = typeArray.getDimension(0, 80);
		mStrokeWidth = typeArray.getDimension(1, 10);
		mCircleColor = typeArray.getColor(3, 0xFFFFFFFF);
		mRingColor = typeArray.getColor(4, 0xFFFFFFFF);
		// The arc is centered on the ring radius, so half the stroke width extends beyond mRadius.
		mRingRadius = mRadius;

		typeArray.recycle();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		// 内部圆形
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		// 外部圆环
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setStrokeCap(Paint.Cap.ROUND);

		// 文字
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(0xFF000000);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 获取圆心的x坐标
		mXCenter = getWidth() / 2;
		// 获取圆心的y坐标
		mYCenter = getHeight() / 2;
		// 文字的纵向偏移
		float pitchHeight = 0;
		mTextPaint.setColor(0xFF000000);
		mRingPaint.setColor(mRingColor);

		// 文字
		if (texts == null) {
			mTextPaint.setTextSize(mRadius / 6);
		} else if (texts.length == 1) {
			if (texts[0].length() < 3) {
				mTextPaint.setTextSize(mRadius / 2);
			} else {
				mTextPaint.setTextSize(mRadius / 6);
			}
		} else if (texts.length == 2) {
			mTextPaint.setTextSize(mRadius / 6);
		} else if (texts.length == 3) {
			mTextPaint.setTextSize(mRadius / 7);
		} else if (texts.length == 4) {
			mTextPaint.setTextSize(mRadius / 8);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics(); // 得到系统默认字体属性
		// The line height is ceil(descent - ascent). Putting the baseline a quarter line height
		// below the center places a single line near the middle.
		this.mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
		float textBasePointer = mYCenter + this.mTxtHeight / 4;
		RectF oval = new RectF();
		oval.left = (mXCenter - mRingRadius);
		oval.top = (mYCenter - mRingRadius);
		// These bounds make a square of side 2 * mRingRadius centered on the view, since left + 2r
		// equals xCenter + r.
		oval.right = (mRingRadius * 2 + (mXCenter - mRingRadius));
		oval.bottom = (mRingRadius * 2 + (mYCenter - mRingRadius));
		// 绘制外圆弧
		canvas.drawArc(oval, 135, 275 * ((float) mProgress / mTotalProgress),
				false, mRingPaint);

		// With no texts, a gray placeholder is drawn; the next onDraw resets the text color to
		// black before choosing again.
		if (texts == null) {
			String txt = "无数据记录";
			mTextPaint.setColor(Color.rgb(198, 198, 198));
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			canvas.drawText(txt, mXCenter - mTxtWidth / 2, textBasePointer
					+ pitchHeight, mTextPaint);
		} else if (texts.length == 1) {
			String txt = texts[0];
			txt.contains("-");
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			canvas.drawText(txt, mXCenter - mTxtWidth / 2, textBasePointer,
					mTextPaint);
		} else if (texts.length == 2) {
			String txt = texts[0];
			String txt2 = texts[1];
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			// Two lines sit one line height above and below the shared baseline.
			canvas.drawText(txt, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * -1, mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt2, 0, txt2.length());
			canvas.drawText(txt2, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * 1, mTextPaint);

		} else if (texts.length == 3) {
			String txt = texts[0];
			String txt2 = texts[1];
			String txt3 = texts[2];
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			canvas.drawText(txt, mXCenter - mTxtWidth / 2, textBasePointer,
					mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt2, 0, txt2.length());
			// Order on screen is not array order. With three lines, the second goes two line
			// heights up and the third two down. With four, the top-to-bottom order is the third,
			// second, first, fourth.
			canvas.drawText(txt2, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * (-2), mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt3, 0, txt3.length());
			canvas.drawText(txt3, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * (2), mTextPaint);

		} else if (texts.length == 4) {
			String txt = texts[0];
			String txt2 = texts[1];
			String txt3 = texts[2];
			String txt4 = texts[3];
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			canvas.drawText(txt, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * 0.8f, mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt2, 0, txt2.length());
			canvas.drawText(txt2, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * (-0.8f), mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt3, 0, txt3.length());
			canvas.drawText(txt3, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * (-2.5f), mTextPaint);
			mTxtWidth = mTextPaint.measureText(txt4, 0, txt4.length());
			canvas.drawText(txt4, mXCenter - mTxtWidth / 2, textBasePointer
					+ this.mTxtHeight * (2.5f), mTextPaint);

		}

	}

	/**
	 * Codes "1", "2" and "3" select three fixed colors, and null or empty selects gray. Any other
	 * code keeps the current color. Progress is reset to 0 first, so the arc stays empty until
	 * setProgress is called again.
	 */
	public void setRingPaintColor(String face) {
		setProgress(0);
		if (face == null || face.equals("")) {
			this.mRingColor = Color.rgb(198, 198, 198);
		} else if (face.equals("1")) {
			this.mRingColor = Color.rgb(125, 212, 0);
		} else if (face.equals("2")) {
			this.mRingColor = Color.rgb(255, 195, 0);
		} else if (face.equals("3")) {
			this.mRingColor = Color.rgb(254, 69, 2);
		}
		invalidate();
	}

	/**
	 * Resets the arc color to white and redraws without changing progress.
	 */
	public void initRingPaintColor() {
		this.mRingColor = Color.WHITE;
		invalidate();
	}

	/**
	 * The array is only stored. The new lines appear at the next redraw, such as the one
	 * setProgress posts.
	 */
	public void setText(String[] texts) {

		this.texts = texts;

	}

	/**
	 * postInvalidate lets this be called off the UI thread. The value is not clamped, so anything
	 * above 100 sweeps past 275 degrees.
	 */
	public void setProgress(int progress) {
		this.mProgress = progress;
		postInvalidate();
	}
}
