/*
 * Draws ChartView's pointer: a solid dot with a translucent halo at a fixed x in mid-screen, with
 * the time text and, below it, the day text, both above the dot. setLayoutWH fixes x at half the
 * screen width; refreshPoint supplies y, the texts and the text size and requests a redraw.
 */
package com.dalvetia.dalvetia.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 移动的点View.
 */

public class PointView extends View {

    private float mPointX;
    private float mPointY;
    private int mWidth;
    private String mValue;
    private String mDay;
    private float mTextSize;

    /**
     * Constructor.
     * 
     * @param context context
     */
    public PointView(Context context) {
        super(context);
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置view的视图宽高.
     * 
     * @param width 宽
     * @param height 高
     */
    public void setLayoutWH(int width, int height) {
        // Width comes from the screen width, and x is fixed at its middle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, height);
        this.setLayoutParams(params);
        mPointX = mWidth / 2;
    }

    public void setArea(int min, int max, String unit) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPoint(canvas);
    }

    public void refreshPoint(float y, String value, float textSize, String day) {
        mPointY = y;
        mDay = day;
        mValue = value;
        mTextSize = textSize;
        invalidate();
    }

    private void drawPoint(Canvas canvas) {
        // Nothing is drawn before the first refreshPoint, or while ChartView reports no match,
        // since both leave y at 0.
        if (mPointX == 0 || mPointY == 0) {
            return;
        }
        Paint pl = new Paint();
        int baseColor = 0x5affffff;
        pl.setColor(baseColor);
        // The halo radius is half the text size and the solid dot a quarter, e.g. 27 and 13.5 for
        // size 54.
        float bradius = mTextSize * 0.5f;
        canvas.drawCircle(mPointX, mPointY, bradius, pl);

        pl.setAntiAlias(true);
        int baseColor2 = 0xff00a2e3;
        pl.setColor(baseColor2);
        pl.setTextSize(mTextSize);
        float radius = mTextSize * 0.25f;
        canvas.drawCircle(mPointX, mPointY, radius, pl);

        // Text width is estimated as length times size; the value shifts left by a quarter of it,
        // the day by half of it at 0.8 of the size.
        int tw = (int) (mValue.length() * (mTextSize));
        int w = tw / 4;
        canvas.drawText(mValue, mPointX - w, mPointY - mTextSize * 1.5f, pl);

        float smallTextSize = mTextSize * 0.8f;
        int stw = (int) (mDay.length() * (smallTextSize));
        int sw = stw / 2;
        pl.setTextSize(smallTextSize);
        canvas.drawText(mDay, mPointX - sw, mPointY - smallTextSize * 0.8f, pl);
    }

}
