/*
 * Draws a two-bar comparison chart: two filled bars side by side, each with a short label, above a
 * centered caption. Callers set percentages, colors and texts through the public setters, and each
 * setter triggers a redraw. onLayout records the view size, and every onDraw rebuilds all paints
 * from the current fields before drawing the bars, the caption and both labels. The two text sizes
 * are static, so one instance's constructor, onLayout or setTextSize changes them for every
 * instance.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.dalvetia.dalvetia.utility.Utils;

public class CustomRectView extends View {
	private Typeface typeFace;

	/**
	 * Caption text size in pixels, shared by all instances; the constructor sets density * 50 / 3,
	 * e.g. 50px at density 3.
	 */
	private static float MBOTTOMTEXTSIZE;
	/**
	 * Label text size, first set from 12 through Utils.convertDipOrPx and then overwritten by
	 * every onLayout.
	 */
	private static float MRECTINNERTEXTSIZE;

	private TextPaint bottomTextPaint;
	private TextPaint rectInnerPaint1, rectInnerPaint2;

	private Paint pillar1Paint, pillar2Paint; // 画笔的粗细,颜色和透明度等

	private float mTextWidth; // 画图说明文字的长宽
	private float mTextHeight;

	private float mInnerTextWidth1;
	private float mInnerTextHeight1;
	private float mInnerTextWidth2;
	private float mInnerTextHeight2;

	private float pillarWidth; // 填充柱状图的宽高
	private float pillarHeight;

	private float mMySelfPercent, mOtherPercent;
	private int pillar1; // 两条填充条的颜色
	private int pillar2;
	private int rectPillar1; // 两条填充条底部矩形背景颜色
	private int rectPillar2;

	private String mBottomText = ""; // 底部说明文本文字的内容
	private String mRectInnerText1 = ""; // 柱状图中间内容
	private String mRectInnerText2 = "";

	public CustomRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MBOTTOMTEXTSIZE = context.getResources().getDisplayMetrics().density * 50 / 3;
		MRECTINNERTEXTSIZE = (int) Utils.convertDipOrPx(context, 12);
		
		typeFace = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf");
	}

	/**
	 * Called at the start of each onDraw, so color and size changes made by setters take effect on
	 * the next frame. Recreating rectInnerPaint1 and rectInnerPaint2 also resets them to white
	 * after onDraw switched them to black for a label drawn above its bar.
	 */
	private void initVariable() {
		// 柱状条1
		pillar1Paint = new Paint();
		pillar1Paint.setAntiAlias(true);
		pillar1Paint.setColor(pillar1);
		pillar1Paint.setStyle(Paint.Style.FILL);
		pillar1Paint.setTypeface(typeFace);

		// 柱状条2
		pillar2Paint = new Paint();
		pillar2Paint.setAntiAlias(true);
		pillar2Paint.setColor(pillar2);
		pillar2Paint.setStyle(Paint.Style.FILL);
		pillar2Paint.setTypeface(typeFace);
		// 底部说明文字
		bottomTextPaint = new TextPaint();
		bottomTextPaint.setAntiAlias(true);
		bottomTextPaint.setColor(Color.GRAY);
		bottomTextPaint.setStyle(Paint.Style.FILL);
		bottomTextPaint.setTextSize(MBOTTOMTEXTSIZE);
		bottomTextPaint.setTypeface(typeFace);
		// 柱条中文字1
		rectInnerPaint1 = new TextPaint();
		rectInnerPaint1.setAntiAlias(true);
		rectInnerPaint1.setColor(Color.WHITE);
		rectInnerPaint1.setStyle(Paint.Style.FILL);
		rectInnerPaint1.setTextSize(MRECTINNERTEXTSIZE);
		rectInnerPaint1.setTypeface(typeFace);
		// 柱条中文字2
		rectInnerPaint2 = new TextPaint();
		rectInnerPaint2.setAntiAlias(true);
		rectInnerPaint2.setColor(Color.WHITE);
		rectInnerPaint2.setTypeface(typeFace);
		rectInnerPaint2.setStyle(Paint.Style.FILL);
		rectInnerPaint2.setTextSize(MRECTINNERTEXTSIZE);

		Paint.FontMetrics fm = bottomTextPaint.getFontMetrics();
		// Line height from ascent to descent, rounded up; onDraw reserves it below the bars for
		// the caption.
		mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);

		Paint.FontMetrics fm1 = rectInnerPaint1.getFontMetrics();
		mInnerTextHeight1 = (float) Math.ceil(fm1.descent - fm1.ascent);

		Paint.FontMetrics fm2 = rectInnerPaint1.getFontMetrics();
		mInnerTextHeight2 = (float) Math.ceil(fm1.descent - fm1.ascent);

	}

	/*
	 * 布局时回调，记录柱状图区域的宽高
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		pillarHeight = getHeight();
		pillarWidth = getWidth();
		float xMagrin = 20;
		// For a 400px wide view this gives 200 - 20 - 10 = 170px per bar.
		float columWidth = (pillarWidth / 2 - xMagrin - 10); // 每根柱条的宽度，减去一10个像素的高度
		float textLengthPadding = 10;
		// Half of what remains of the bar width after subtracting Utils.sp2px(10) becomes the
		// label text size that the next initVariable applies.
		MRECTINNERTEXTSIZE = ((columWidth - Utils.sp2px(getContext(),
				textLengthPadding)) / 2);
	}

	/*
	 * 测量控件的宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec );
	}

	/*
	 * 当视图要开始绘制时回调
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initVariable();
		// Paired with the restore after the first label, so that label's translate does not shift
		// the second label.
		canvas.save();
		float textPadding = 18;
		float xPadding = 10;
		float textHeightPadding = 4;
		float innerTextPadding = 7;
		float limitedReactHeight = 10;
		float textLengthPadding = 6;
		float bottomTextSize = MBOTTOMTEXTSIZE * 2;

		float xMagrin = 20;
		// Bar area height, which leaves room for the caption plus an 18px gap at the bottom.
		float columHeight = pillarHeight - (mTextHeight + textPadding);
		float columWidth = (pillarWidth / 2 - xMagrin - xPadding); // 每根柱条的宽度，减去一10个像素的高度
		float mySelfHight = mMySelfPercent;
		float otherHight = mOtherPercent;
		float pillarW1X = xMagrin;
		// Bars grow upward from y = columHeight. With columHeight 200 and percent 0.3, the top is
		// at 140 and the height is 60.
		float pillarW1Y = columHeight - columHeight * mySelfHight; // 底部的含义是画笔初始loc,原点也在此
		float pillarW1H = columHeight - pillarW1Y;

		// Enforces a minimum visible height of 10px. Percent 0.02 gives height 4, so the top moves
		// to 190 and the height becomes 10. Negative percents end up here as well.
		if (pillarW1H < limitedReactHeight) {
			pillarW1Y = columHeight - limitedReactHeight;
			pillarW1H = limitedReactHeight;
		}

		// Bar 1 spans x = 20 to width/2 - 10 and bar 2 spans width/2 + 10 to width - 20, giving
		// equal bars with a 20px gap in the middle.
		float pillarW2X = pillarWidth / 2 + 10;
		float pillarW2Y = columHeight - columHeight * otherHight;
		float pillarW2H = columHeight - pillarW2Y;

		if (pillarW2H < limitedReactHeight) {
			pillarW2Y = columHeight - limitedReactHeight;
			pillarW2H = limitedReactHeight;
		}

		canvas.drawRect(pillarW1X, pillarW1Y, pillarWidth / 2 - xPadding,(pillarW1Y + pillarW1H), pillar1Paint);
		canvas.drawRect(pillarW2X, pillarW2Y, pillarWidth - xMagrin,(pillarW2Y + pillarW2H), pillar2Paint);

		// 测量说明文字的长度，使其居中显示
		mTextWidth = bottomTextPaint.measureText(mBottomText, 0, mBottomText.length());
		// The caption is centered horizontally, with its baseline half a caption line above the
		// bottom edge.
		canvas.drawText(mBottomText, 
				(pillarWidth / 2 - mTextWidth / 2), 
				(pillarHeight - mTextHeight / 2), 
				bottomTextPaint);

		Rect rect1 = new Rect(); // 测量柱条中间文字
		rectInnerPaint1.getTextBounds(mRectInnerText1, 0, mRectInnerText1.length(), rect1);
		mInnerTextWidth1 = rect1.width();
		// The label box height is the measured text bounds plus Utils.sp2px(4) of padding.
		mInnerTextHeight1 = rect1.height()+ Utils.sp2px(getContext(), textHeightPadding);

		Rect rect2 = new Rect();
		rectInnerPaint1.getTextBounds(mRectInnerText2, 0, mRectInnerText2.length(), rect2);
		mInnerTextWidth2 = rect2.width() + 6;
		mInnerTextHeight2 = rect2.height()+ Utils.sp2px(getContext(), textHeightPadding);
		
		// A label longer than two characters is expected to wrap onto two lines in the
		// StaticLayout. The estimate therefore halves the width and doubles the height, which
		// changes both centering and the above-or-inside decision.
		if (mRectInnerText1.length()>2) { // 超过两个字时按两行排版
			mInnerTextWidth1 = mInnerTextWidth1 / 2;
			mInnerTextHeight1 = mInnerTextHeight1*2;
		}

		if (mRectInnerText2.length()>2) {
			mInnerTextWidth2 = mInnerTextWidth2 / 2;
			mInnerTextHeight2 = mInnerTextHeight2*2;
		}
		int padding = Utils.convertDipOrPx(getContext(), textLengthPadding);
		// The wrap width is twice the caption size minus a converted 6dp, and it is independent of
		// the bar width.
		StaticLayout cellLayout1 = new StaticLayout(mRectInnerText1,
				rectInnerPaint1, (int) (MBOTTOMTEXTSIZE * 2) - padding,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);

		// If the bar is too short to hold the label plus 7dp, the label sits just above the bar
		// top in black. Otherwise it is drawn inside the bar, 5dp below its top, in the paint's
		// white. Either way it is centered on the bar at x = 20 + columWidth/2 - labelWidth/2.
		if (pillarW1H < (mInnerTextHeight1 + Utils.convertDipOrPx(getContext(),innerTextPadding))) {
			canvas.translate((columWidth / 2)+ xMagrin - mInnerTextWidth1 / 2, pillarW1Y- mInnerTextHeight1);
			this.rectInnerPaint1.setColor(Color.BLACK);
			Log.e("rectView", mRectInnerText1+"---h--" + pillarW1H+"--y--"+pillarW1Y+"----"+ mInnerTextHeight1);
		} else {

			Log.e("rectView", mRectInnerText1+"-else-" + pillarW1H+"--y--"+pillarW1Y+"----"+ mInnerTextHeight1);
			int distance = (int) Math.abs(mInnerTextHeight1-pillarW1H);
			distance = Utils.convertDipOrPx(getContext(), 5);
			canvas.translate((columWidth / 2)+ xMagrin- mInnerTextWidth1 / 2, (distance + pillarW1Y));
		}
		cellLayout1.draw(canvas);
		canvas.restore();

		// 以下是中间文字2
		StaticLayout cellLayout2 = new StaticLayout(mRectInnerText2,
				rectInnerPaint2, (int) (MBOTTOMTEXTSIZE * 2) - padding,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
		canvas.save();
		// Same rule for the second bar, offset by the bar-2 start of width/2 + 10.
		if (pillarW2H < (mInnerTextHeight2 + Utils.convertDipOrPx(getContext(), innerTextPadding))) {
			int distance;
			if (mInnerTextHeight2 >= bottomTextSize) {
				distance = (int) MBOTTOMTEXTSIZE;
			} else {
				distance = (int) MBOTTOMTEXTSIZE;
			}
			if (pillarW2H > mInnerTextHeight2) {
				distance = (int) (pillarW2H-mInnerTextHeight2);
			}
			
			this.rectInnerPaint2.setColor(Color.BLACK);
			canvas.translate( pillarWidth/2+10+(columWidth / 2- mInnerTextWidth2 / 2),pillarW2Y - mInnerTextHeight2);
		} else {
			int distance = (int) Math.abs(mInnerTextWidth2 - pillarW2H);
			distance = Utils.convertDipOrPx(getContext(), 5);
			canvas.translate(pillarWidth/2+10+(columWidth / 2- mInnerTextWidth2 / 2),(distance + pillarW2Y));
		}
		cellLayout2.draw(canvas);
		canvas.restore();
	}

	// 底部说明文字
	public void setRectBottomText(String text) {
		mBottomText = text;
		// Every setter calls invalidate, so the new values appear on the next onDraw.
		invalidate();
	}

	// 柱条中文字
	public void setUserRectTxt(String text1, String text2) {
		mRectInnerText1 = text1;
		mRectInnerText2 = text2;
		invalidate();
	}

	public void setPaintColor(int color1, int color2) {
		pillar1 = color1;
		pillar2 = color2;
		invalidate();
	}

	/**
	 * Marks bar 1 as unknown by showing "未知" on a light gray fill. The argument is not read, so
	 * any value gives the same result.
	 */
	public void setUnknowData1(boolean isUnknow) {
		int fillColor = Color.rgb(242, 242, 242);
		int relaxColor = Color.rgb(201, 213, 215);
		pillar1 = fillColor;
		rectPillar1 = relaxColor;
		mRectInnerText1 = "未知";
		invalidate();
	}

	public void setUnknowData2(boolean isUnknow) {
		int fillColor = Color.rgb(242, 242, 242);
		pillar2 = fillColor;
		int relaxColor = Color.rgb(201, 213, 215);
		rectPillar1 = relaxColor;
		mRectInnerText2 = "未知";
		invalidate();
	}

	// 设置底部说明文字字体大小
	public void setTextSize(float bottomText, float innerText) {
		// Writes the shared static caption size, which affects all instances from their next draw.
		MBOTTOMTEXTSIZE = bottomText;
		invalidate();
	}

	/*
	 * 设置填充百分比
	 */
	public void setRectPercent(float mySelf, float other) {
		// Values are clamped to at most 1.0 only. Anything at or below about 0.05 of the bar area
		// falls back to the 10px minimum in onDraw.
		this.mMySelfPercent = Math.min(mySelf, 1.0f);
		this.mOtherPercent = Math.min(other, 1.0f);
		invalidate();
	}

	/*
	 * 把dip转换成像素
	 */
	private static float dip2Dimension(float dip, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Scales by the screen density, e.g. 10dp becomes 30px at density 3.
		float fSpValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
		return fSpValue;
	}

	/*
	 * 把像素转换成dip
	 */
	public static int px2dip(float pxValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Truncates toward zero, e.g. 45px at density 2 gives 22.
		return (int) (pxValue / scale);
	}
}
