/*
 * Draws a partial ring whose sweep follows a progress value, with the first of a set of strings
 * centred inside it. The constructor reads the radius, stroke width and ring colour from the
 * ScoreProgressView styleable and builds both paints. onMeasure records the centre point. onDraw
 * picks a text size from how many strings there are and how long the first one is, and picks the
 * ring colour from the face code. setProgress triggers a redraw; setStringArr and setTypeFace only
 * store values, which take effect on the next draw.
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

public class CustomeEnvironmentView extends View {

	@SuppressWarnings("unused")
	private float mTextPdding = 0;
	/**
	 * Progress is drawn as mProgress / mTotalProgress of a 270-degree arc, so a progress of 50
	 * gives a 135-degree sweep.
	 */
	private int mTotalProgress = 100; // 最大进度
	private int mProgress; // 当前进度
	private float mStrokeWidth;// 画笔宽度
	private int mRingColor; // 圆环颜色
	private float mRadius; // 半径
	/**
	 * Radius measured to the middle of the stroke; with the defaults 80 and 10 it is 85.
	 */
	private float mRingRadius; // 圆环半径
	private int mXCenter; // 圆心x坐标
	private int mYCenter; // 圆心y坐标

	private Paint mRingPaint; // 圆笔
	private Paint mTextPaint; // 文字画笔

	private float mTxtWidth;
	private float mTxtHeight;

	private String[] pollutions;
	/**
	 * Ring colour code read in onDraw: an empty string gives grey, "1", "2" and "3" give other
	 * colours, and any other value keeps whatever colour the paint last had.
	 */
	private String face = "";

	public CustomeEnvironmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取自定义属性和默认值
		initAttrs(context, attrs);
		// 初始化画笔
		initVariable();

	}

	private void initAttrs(Context context, AttributeSet attrs) {

		// Indexes 0, 1 and 3 of the styleable fill the radius, stroke width and ring colour; the
		// defaults apply when an attribute is absent.
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScoreProgressView, 0, 0);
		mRadius = typeArray.getDimension(0, 80);
		mStrokeWidth = typeArray.getDimension(1, 10);
		mRingColor = typeArray.getColor(3, 0xFFFFFFFF);
		typeArray.recycle();
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	private void initVariable() {

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setStrokeCap(Paint.Cap.ROUND); // 把每段弧改为圆角的
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.BLACK);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Only a starting value; onDraw overwrites it for one to four strings.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The centre comes from the size just measured, so it is stored right after
		// super.onMeasure.
		mXCenter = getMeasuredWidth() / 2;
		mYCenter = getMeasuredHeight() / 2;
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a null or empty array, a single placeholder message is shown instead.
		String[] strs = (pollutions != null && pollutions.length > 0) ? pollutions : new String[] { "无数据记录!" };
		if (strs.length == 1) {
			// A single string of at most two characters gets half the ring radius as its text
			// size, and a longer one gets a sixth: with a radius of 85 that is 42.5 against about
			// 14.2. With more than four strings the previous size is kept.
			if (strs[0].length() <= 2) {
				mTxtHeight = mRingRadius / 2;
			} else {
				mTxtHeight = mRingRadius / 6;
			}
		} else if (strs.length == 2) {
			mTxtHeight = mRingRadius / 6;
			mTextPdding = mRingRadius / 6;
		} else if (strs.length == 3) {
			mTxtHeight = mRingRadius / 8;
			mTextPdding = mRingRadius / 10;
		} else if (strs.length == 4) {
			mTxtHeight = mRingRadius / 6;
			mTextPdding = mRingRadius / 2;
		}

		RectF oval = new RectF();
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		// Right and bottom are left and top plus the diameter, so the oval is the square bounding
		// the ring.
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		//设置笔刷的颜色
		if (face.equals("")) {
			mRingPaint.setColor(Color.rgb(198, 198, 198));
		} else {
			if (face.equals("1")) {
				mRingPaint.setColor(Color.rgb(126, 215, 172));
			} else if (face.equals("2")) {
				mRingPaint.setColor(Color.rgb(215, 191, 126));
			} else if (face.equals("3")) {
				mRingPaint.setColor(Color.rgb(215, 126, 126));
			}
		}

		// Angles run clockwise from three o'clock, so the arc starts at the lower left and full
		// progress ends at 45 degrees. A progress above the total sweeps past 270.
		canvas.drawArc(oval, 135, 270 * ((float) mProgress / mTotalProgress), false, mRingPaint); // 绘制进度圆弧

		String txt = strs[0];
		mTextPaint.setTextSize(mTxtHeight);// 设置字体大小
		mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
		// Only the first string is drawn. Its baseline is dropped by a third of the text size so
		// the text sits roughly centred vertically.
		canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 3, mTextPaint);

	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate lets this be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setStringArr(String[] strs) {
		this.pollutions = strs;
	}

	public void setTypeFace(String face) {
		this.face = face;
	}

}
