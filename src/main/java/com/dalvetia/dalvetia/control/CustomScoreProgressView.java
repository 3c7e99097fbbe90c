/*
 * Draws a circular score gauge: a translucent black disk, a full background ring, a progress arc
 * sweeping clockwise from the top, the percentage in the center and a status line below it. The
 * constructor reads the size and colors from styled attributes, then builds every paint once.
 * setProgress only stores the value and posts a redraw, and onDraw recomputes the center from the
 * current view size.
 */
package com.dalvetia.dalvetia.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetia.dalvetia.R;

public class CustomScoreProgressView extends View {
	private Paint mCirclePaint;			//园内圆
	private Paint mRingPaint; //进度条画笔
	private Paint mTextPaint; //分数文字画笔
	private Paint mmTextPaint; //检测中或已完成画笔
	private Paint mRingColorLinePaint; //环形色带画笔
	private float mRadius;//内圆的半径
	private float mRingRadius;//圆环的半径
	private float mStrokeWidth;// 画笔宽度
	
	private int mXCenter;
	private int mYCenter;
	private int mTotalProgress = 100; // 总进度
	private int mProgress = 0; // 当前进度
	
	private int mCircleColor;// 园内颜色
	private int mRingColor;// 环形颜色
	private int mRingColorLine; //环形色带
	private float mTxtHeight; 	//文字高度
	private float mTxtWidth;	//宽度
	private float mmTxtHeight;
	private float mmTxtWidth;
	private String text = "检测中...";
	private String text2 = "已完成";
	
	public CustomScoreProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//获得自定义的参数
		initAttrs(context, attrs);
		initVariable();
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by index 0 to 4 of R.styleable.ScoreProgressView, so their order
		// there must match radius, stroke width, disk color, ring color and ring-band color.
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScoreProgressView, 0, 0);
		mRadius = typeArray.getDimension(0, 150);
		mStrokeWidth = typeArray.getDimension(1, 10);
		mCircleColor = typeArray.getColor(2, 0xFFFFFFFF);
		mRingColor = typeArray.getColor(3, 0xFFFFFFFF);
		mRingColorLine = typeArray.getColor(4, 0xCCCCCCCC);
		// Centers the stroke just outside the disk. A radius of 150 with stroke 10 gives a ring
		// radius of 155, so the ring covers 150 to 160.
		mRingRadius=mRadius+mStrokeWidth/2;
		typeArray.recycle();
	}

	private void initVariable(){
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(Color.rgb(0, 0, 0)); 
		mCirclePaint.setStyle(Paint.Style.FILL); 
		mCirclePaint.setAlpha(190);
		
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		
		mRingColorLinePaint = new Paint();
		mRingColorLinePaint.setAntiAlias(true);
		mRingColorLinePaint.setColor(mRingColorLine);
		mRingColorLinePaint.setStyle(Paint.Style.STROKE);
		mRingColorLinePaint.setStrokeWidth(mStrokeWidth);
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		// 画笔样式为填充
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(255, 255, 255, 255);
		// The percentage uses half the radius and the status line a fifth, e.g. 75px and 30px for
		// radius 150.
		mTextPaint.setTextSize(mRadius / 2);
		
		mmTextPaint = new Paint();
		mmTextPaint.setAntiAlias(true);
		mmTextPaint.setStyle(Paint.Style.FILL);
		mmTextPaint.setColor(Color.rgb(0, 162, 227));
		mmTextPaint.setTextSize(mRadius / 5);
		
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();  
		mTxtHeight = (int)Math.ceil(fm.descent - fm.ascent);

		Paint.FontMetrics fm2=mmTextPaint.getFontMetrics();
		mmTxtHeight=(int)Math.ceil(fm2.descent-fm2.ascent);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		// 绘制园内圆
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint); // 画实心圆

		// 绘制圆弧所在的外接矩形
		RectF oval = new RectF();
		oval.left = mXCenter - mRingRadius; // 左边x
		oval.top = mYCenter - mRingRadius; // 上边y
		// Equals mXCenter + mRingRadius, forming a square bounding box for the ring.
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius); // 右边x
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius); // 下边y
		canvas.drawArc(oval, 0, 360, false, mRingColorLinePaint); // 绘制内圈色带
		mmTxtWidth = mmTextPaint.measureText(text, 0, text.length());
		float progress=((float)mProgress/mTotalProgress);
		
		if (mProgress>0) {
			// The arc starts at -90 degrees, which is 12 o'clock. Progress 25 of 100 sweeps 90
			// degrees, a quarter ring. Values are not clamped, so anything at or above 100 draws a
			// full ring.
			canvas.drawArc(oval, -90, 360*progress, false, mRingPaint);
			String pString=mProgress + "%";
			mTxtWidth=mTextPaint.measureText(pString, 0, pString.length());
			// Shifting the baseline down by a quarter line height places the digits roughly at the
			// vertical center.
			canvas.drawText(pString, mXCenter - mTxtWidth / 2,mYCenter +mTxtHeight / 4, mTextPaint);
		}
		else{
			String pString=mProgress + "%";
			mTxtWidth=mTextPaint.measureText(pString, 0, pString.length());
			canvas.drawText(pString, mXCenter - mTxtWidth / 2,mYCenter +mTxtHeight / 4, mTextPaint);
		}
		
		// "已完成" appears only at exactly mTotalProgress; every other value, including values above
		// it, shows "检测中...", measured earlier.
		if (mProgress==mTotalProgress) {
			mmTxtWidth = mmTextPaint.measureText(text2, 0, text2.length());
			canvas.drawText(text2, mXCenter-mmTxtWidth / 2,mYCenter + 3 * mmTxtHeight ,mmTextPaint);
		}else {
			canvas.drawText(text, mXCenter-mmTxtWidth / 2,mYCenter + 3 * mmTxtHeight , mmTextPaint);
		}
	}
	
    public void setProgress(int pro) {
    	mProgress = pro;
		// postInvalidate queues the redraw on the UI thread, so this can be called from a worker
		// thread.
		postInvalidate();//可在非UI线程中刷新界面
    }
}
