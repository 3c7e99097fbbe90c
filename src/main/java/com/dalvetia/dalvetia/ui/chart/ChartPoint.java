/*
 * Holds one chart sample: value v, index h, on-screen point and timestamp; the constructor leaves
 * y and percentColor at their defaults.
 */
package com.dalvetia.dalvetia.ui.chart;

import android.graphics.Point;

public class ChartPoint {
    public Point point;
    public int h;
    public double v;
    public long time;
    public float y;
    public int percentColor;

    public ChartPoint(double v, int h, Point point, long time) {
        this.v = v;
        this.h = h;
        this.point = point;
        this.time = time;
    }

}
