/*
 * Draws a narrow vertical axis strip: a faint line near its right edge and one text label per row
 * to its left. The constructor derives every size from a unit HW of one twelfth of the screen
 * width and sets its own LinearLayout params, then init precomputes row positions and default
 * percentage labels. initYLables swaps in a numeric scale and revert restores percentages, both
 * triggering a redraw. HW and TEXTSIZE are static, so each new instance rewrites them for all
 * instances.
 */
package com.dalvetia.dalvetia.ui.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class CalibrationView extends View {

    private List<Float> mHList;

    private List<String> mYLables;

    private int mSpitWidth;

    private int mSpitHeight;

    private static int TEXTSIZE = 40;

    private static int HW = 130;

    float mYLable;

    float mLYline;

    int mW;

    int mH;

    public CalibrationView(Context context, int w, int h) {
        super(context);
        mW = w;
        mH = h;
        int width = context.getResources().getDisplayMetrics().widthPixels;

        // Example: a 1080 px wide screen gives HW 90, mSpitHeight 180, mSpitWidth 108 and TEXTSIZE
        // 27; with h of 10 the view is 90*11+180 = 1170 px tall.
        HW = width / 12;

        mSpitHeight = HW * 2;
        mSpitWidth = (int) (HW * 1.2F);
        TEXTSIZE = (int) (HW * 0.3F);
        LinearLayout.LayoutParams mLayoutparams = new LinearLayout.LayoutParams(mSpitWidth, HW * (h + 1) + mSpitHeight);
        setLayoutParams(mLayoutparams);
        init();
    }

    private void init() {
        mHList = new ArrayList<Float>();
        for (int i = 0; i <= mH; i++) {
            float y = HW * i + mSpitHeight;
            mHList.add(y);
        }

        mLYline = HW * mH + mSpitHeight;
        mYLable = mLYline + HW * 0.5F;

        mYLables = new ArrayList<String>();
        // Default labels run 100%, 90%, and so on downward; onDraw reads exactly mH entries, so
        // every loop that rebuilds the labels must add mH of them.
        for (int i = 0; i < mH; i++) {
            int j = 10 - i;
            mYLables.add(j * 10 + "%");
        }
    }

    /**
     * 重绘Y轴的数据
     * 
     * @param max
     *            最大值
     * @param min
     *            最小值
     * @param step
     *            值区间取整的倍数
     * @return 区间大小和最小值
     */
    public double[] initYLables(double max, double min, int step) {
        int minm = (int) min;
        int maxm = (int) max;
        // 把值区间扩大到step的倍数
        maxm = maxm - minm + 1;
        int dv = maxm % step;
        if (dv != 0) {
            maxm += step - dv;
        }

        // 每一份为多少的值
        int spc = maxm / 5;
        // 最小值
        minm = (int) min;
        mYLables.clear();
        for (int i = 0; i < mH; i++) {
            int mi = (int) min;
            int j = mi == 0 ? 5 - i : 5 - 1 - i;
            mYLables.add(String.valueOf(j * spc + minm));
        }
        invalidate();
        return new double[] { maxm, minm };
    }

    public void revert() {
        mYLables.clear();
        for (int i = 0; i < mH; i++) {

            int j = 10 - i;
            mYLables.add(j * 10 + "%");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* 设置Y坐标轴的线样式对象 */
        Paint maxpaint = new Paint();
        maxpaint.setColor(Color.BLACK);
        maxpaint.setAntiAlias(true);
        maxpaint.setAlpha(50);
        maxpaint.setStrokeWidth(5);
        // The line sits 2 px inside the right edge and starts 20 px above the first row; alpha 50
        // of 255 keeps it faint.
        canvas.drawLine(mSpitWidth - 2, mSpitHeight - 20, mSpitWidth - 2, mLYline, maxpaint);
        Paint tt = new Paint();
        tt.setTextSize(TEXTSIZE);
        tt.setColor(Color.BLACK);
        for (int i = 0; i < mH; i++) {
            // The baseline drops half the text size so each label sits roughly centred on its row,
            // and width is estimated at half the text size per character so the text ends one
            // TEXTSIZE left of the axis.
            int y = mSpitHeight + HW * i + TEXTSIZE / 2;
            String text = mYLables.get(i);
            int tl = text.length() * (TEXTSIZE / 2);
            canvas.drawText(text, mSpitWidth - tl - TEXTSIZE, y, tt);
        }
    }

}
