/*
 * Animates a red arc that grows from the bottom of a circle in both directions until it covers the
 * given fraction, counting a TextView up alongside. init sets the size and the target start angle;
 * each onDraw draws the current arc, moves the start back one degree and widens the sweep by two,
 * then requests another frame.
 */
package com.dalvetia.dalvetia.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircleView extends View {
    private RectF mBigOval;
    /**
     * Canvas arc angles start at three o'clock and run clockwise, so 90 is the bottom of the
     * circle.
     */
    private float mStart = 90f;
    private float mSweep;
    private static float SWEEP_INC = 1;
    private float mEndSweep;
    private TextView mTv;
    private float mPer;
    private float mInc;
    private int mPercentage;

    /**
     * Constructor.
     * 
     * @param context
     * @param radius 半径
     * @param tv 中间的text
     * @param percentage 百分比
     */
    public CircleView(Context context,int radius,float percentage,TextView tv) {
        super(context);
        mTv = tv;
        // Count added per frame, 100 / 180 ≈ 0.556, so the text reaches 50 after 90 frames, when
        // the arc spans half the circle.
        mInc = 100f / (100 * 1.8f);
        init(radius,percentage);
    }

    boolean initfinish;

    private void init(int radius, float percentage) {
        // Fractions above 1 leave initfinish false, so nothing is drawn and no layout params are
        // set.
        if (percentage > 1) {
            return;
        }
        int per = (int) (100*percentage);
        mPercentage = per;
        int diameter = radius*2;
        this.setLayoutParams(new LinearLayout.LayoutParams(diameter,
                diameter));
        // Target start angle: 25% gives 90 - 45 = 45, a 90-degree arc; 75% gives 270 + 45 = 315,
        // reached after the start wraps past 0 to 359.
        if (percentage <= 0.5f) {
            mEndSweep = 90 - per * 1.8f;
        } else {
            mEndSweep = 270 + (100 - per) * 1.8f;
        }
        mBigOval = new RectF(0, 0, diameter, diameter);
        initfinish = true;
    }

    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
        canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (initfinish) {
            Paint red = new Paint();
            red.setAntiAlias(true);
            red.setColor(Color.RED);
            drawArcs(canvas, mBigOval, false, red);

            boolean finish = false;
            if (mStart >= 0 && mStart <= 90) {
                if (mStart <= mEndSweep && mEndSweep <= 90) {
                    finish = true;
                } else {
                    mStart = mStart - SWEEP_INC;
                }
            } else if (mStart < 0) {
                // Wraps from just below zero to 359 degrees rather than keeping a negative angle.
                mStart = 360 - SWEEP_INC;
            } else if (mStart >= 270 && mStart <= 360) {
                if (mStart > mEndSweep) {
                    mStart = 360 - (360 - mStart + SWEEP_INC);
                } else {
                    finish = true;
                }
            }
            if (!finish) {
                mSweep += (SWEEP_INC * 2.0f);
                mPer += mInc;
                mTv.setText(String.valueOf((int)mPer));

            } else {
                // Once finished, the exact percentage replaces the rounded-down running count.
                mTv.setText(String.valueOf(mPercentage));
            }

            invalidate();
        }
    }
}
