/*
 * Draws a scrolling hourly chart of indoor and outdoor sensor readings as filled areas above a
 * baseline, with hour labels and dashed range lines, and reports the value under a fixed pointer.
 * The constructor sizes the view from the screen width and the column and row counts.
 * setSensorDatas then converts the readings to pixel points on a worker thread and posts message 1
 * to mHandler, which sets mInitFinish and triggers onDraw. Point y values are stored without the
 * top margin mSpitHeight; onDraw, drawInner, drawOutter and onScrollx each add it. onScrollx
 * interpolates between indoor points at a scroll position and pushes the result to PointView and
 * the listener.
 */
package com.dalvetia.dalvetia.ui.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图形View.
 */
@SuppressLint("DrawAllocation")
public class ChartView extends View {
    /**
     * Null until the worker thread finishes; getInnerSensorDatas puts a single list in it, holding
     * every indoor point in column order.
     */
    private List<List<ChartPoint>> mInnerPointList;
    /**
     * One integer per column, parsed from ChartDateUtils.formatHh and drawn as "HH:00" labels;
     * replaced by the indoor result's list once data loads.
     */
    private List<Integer> mXTimers;
    private List<List<ChartPoint>> mOutPointList;
    private List<Float> mHList;
    private int mY;
    private int mW, mH;
    private static final boolean TIME_VISIBLE = true;
    private int mWidth;
    /**
     * Column width and row height in pixels: screen width divided by 8 and by 12, e.g. 135 and 90
     * on a 1080-pixel-wide screen.
     */
    private int mHW_W, mHW_H;
    /**
     * Static, so each constructor call overwrites it for every instance; set to 30% of the row
     * height (27 for a 90-pixel row).
     */
    private static int TEXTSIZE = 40;
    /**
     * Top margin of two rows above the plot; added to stored point y values at draw time.
     */
    private int mSpitHeight;
    /**
     * Stays 0 in this class; getScope and onScrollx declare locals of the same name, which hide
     * this field.
     */
    private int mSpitWidth;
    float pDefStroWidth;
    private List<Integer> mScopeLines;
    private float[] mScope;
    float mLYline, mYLable;
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the view, so
     * message 1 sent from the worker thread is handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Until this flag is set, onDraw skips the baseline and the hour labels.
                    mInitFinish = true;
                    ChartView.this.invalidate();
                    if (mViewHanlder != null) {
                        mViewHanlder.drawFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private int mEndX;
    private PointView mPointView;
    /**
     * Number of extra hour columns added to the requested width; half of it plus one also shifts
     * the indoor time window ahead of now.
     */
    private int mSpitTimer = 8;
    private String mUnit = "";
    private OnCurrentValueListener mCurrentValueListener;


    /**
     * Constructor.
     * 
     * @param context context
     * @param w 图横向格数
     * @param h 图纵向格数
     * @param pointView pointview
     * @param currentValueListener 当前指针值监听
     */
    public ChartView(Context context, int w, int h, PointView pointView,
            OnCurrentValueListener currentValueListener) {
        super(context);
        mCurrentValueListener = currentValueListener;
        mPointView = pointView;
        mXTimers = new ArrayList<Integer>();

        // 根据当前时间往前推算每格对应的小时
        w += mSpitTimer;
        // With w already widened by mSpitTimer, column i gets the time w - i hours before now;
        // with w 32 the first column is 32 hours back and the last one hour back.
        long current = System.currentTimeMillis();
        for (int i = 0; i < w; i++) {
            long time = current - (w - i) * 60 * 60 * 1000;
            mXTimers.add(Integer.parseInt(ChartDateUtils.formatHh(time)));
        }

        mW = w;
        mH = h;

        // Worked sizes for a 1080-pixel screen and h 6: row 90, column 135, top margin 180, text
        // size 27, height 90*6 + 180 + 90 = 810.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        mHW_H = width / 12;
        mHW_W = (width) / 8;
        mSpitHeight = mHW_H * 2;
        mSpitWidth = 0;
        TEXTSIZE = (int) (mHW_H * 0.3f);

        mWidth = mHW_W * w;
        int height = mHW_H * h + mSpitHeight + mHW_H;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, height);
        // The pointer overlay gets this chart's height so its y coordinates line up with the plot.
        pointView.setLayoutWH(mHW_H, height);
        this.setLayoutParams(params);

        mHList = new ArrayList<Float>();
        for (int i = 0; i <= mH; i++) {
            float y = mHW_H * i + mSpitHeight;
            mHList.add(y);
        }

        // Baseline y at the bottom of the plot area; filled areas reach down to it and the hour
        // labels sit half a row below it.
        mY = mHW_H * mH + mSpitHeight;

        mLYline = mHW_H * mH + mSpitHeight;
        mYLable = mLYline + mHW_H * 0.5f;
    }

    private boolean mInitFinish;

    private ViewHanlder mViewHanlder;


    public void setViewHandler(ViewHanlder viewHanlder) {
        this.mViewHanlder = viewHanlder;
    }

    /**
     * 设置需要显示的数据源.
     * 
     * @param innerDatas 室内
     * @param outDatas 室外
     * @param arr 数值换算参数
     * @param scope 范围线
     * @param unit 单位
     */
    public void setSensorDatas(final List<SensorVsItem> innerDatas,
            final List<SensorVs2Item> outDatas, final double[] arr, final float[] scope,
            final String unit) {
        // With no indoor data nothing changes and no draw-finish callback fires.
        if (innerDatas == null || innerDatas.isEmpty()) {
            return;
        }

        mUnit = unit;
        // Set before the thread starts because getInnerSensorDatas reads mScope to place the range
        // lines.
        mScope = scope;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ViewHolder innerHolder = getInnerSensorDatas(innerDatas, arr);
                // The outdoor result's timers are dropped; only the indoor timers reach mXTimers.
                ViewHolder outterHolder = getOutSensorDatas(outDatas, arr);
                mInnerPointList = innerHolder.innerList;
                mOutPointList = outterHolder.outterList;

                mXTimers = innerHolder.timers;
                // Message 1 hands control back to the handler's thread, which marks loading done
                // and redraws.
                mHandler.sendEmptyMessage(1);
            }
        });
        thread.start();
    }

    /**
     * Maps indoor readings onto the mW hour columns and, as a side effect, recomputes the
     * range-line y values; returns a ViewHolder with innerList and timers.
     */
    public ViewHolder getInnerSensorDatas(List<SensorVsItem> innerDatas, double[] arr) {
        List<List<ChartPoint>> innerPointList = null;

        List<Integer> scopeLines = new ArrayList<Integer>();
        int hmax = mHW_H * mH;
        if (mScope != null) {
            for (float scope : mScope) {
                // Range value to y: for arr {50, 0} and scope 24, sh = 2400/50 + 100/50 = 50, so y
                // = hmax*0.5 + mSpitHeight; a value exactly equal to arr[1] gives sh 0, the bottom
                // of the plot.
                double v = scope - arr[1];
                double sh;
                if (v == 0) {
                    sh = 0;
                } else {
                    sh = (100 * v) / (arr[0]) + (100 / (arr[0]));
                }
                int y = (int) ((hmax) * (100 - sh) / 100);
                y = y + mSpitHeight;
                scopeLines.add(y);
            }
        }
        // Stored as a field, so onDraw's dashed lines follow the most recent call.
        mScopeLines = scopeLines;

        List<Integer> timers = null;

        if (!innerDatas.isEmpty()) {
            innerPointList = new ArrayList<List<ChartPoint>>();

            // 提供将时间作为key的map
            Map<String, List<SensorVsItem>> tmpMap = new HashMap<String, List<SensorVsItem>>();
            // Readings are bucketed by the formatDdHh string of their timestamp, so each bucket
            // matches the column built from the same formatter below.
            for (SensorVsItem vs : innerDatas) {
                String date = ChartDateUtils.formatDdHh(vs.t);
                List<SensorVsItem> vsItems = tmpMap.get(date);
                if (vsItems == null) {
                    vsItems = new ArrayList<SensorVsItem>();
                    tmpMap.put(date, vsItems);
                }
                vsItems.add(vs);
            }

            // 根据当前时间往前推算每格对应的小时
            long current = System.currentTimeMillis() + ((mSpitTimer / 2) + 1) * 60 * 60 * 1000;
            // current is now plus five hours (mSpitTimer / 2 + 1), so the mW columns run from mW -
            // 5 hours before now up to four hours ahead.
            timers = new ArrayList<Integer>();
            int j = 0;
            List<ChartPoint> mList = new ArrayList<ChartPoint>();
            // This single list receives every indoor point, in column order and, within a column,
            // in input order.
            innerPointList.add(mList);
            for (int i = 0; i < mW; i++) {
                long time = current - (mW - i) * 60 * 60 * 1000;
                timers.add(Integer.parseInt(ChartDateUtils.formatHh(time)));

                String date = ChartDateUtils.formatDdHh(time);
                List<SensorVsItem> vsItems = tmpMap.get(date);
                if (vsItems != null) {
                    // j always equals i, so columns without readings still advance x.
                    int xw = j * mHW_W;
                    for (SensorVsItem vs : vsItems) {
                        int minute = Integer.parseInt(ChartDateUtils.formatmm(vs.t));
                        // The minute sets the offset inside the column, e.g. column 3, minute 30,
                        // width 135: 405 + 2.25*30 = 472.
                        int x = (int) (xw + ((float) mHW_W) / 60 * minute);

                        double v = vs.v - arr[1];
                        double d;
                        if (v == 0) {
                            d = 0;
                        } else {
                            d = (100 * v) / (arr[0]) + (100 / (arr[0]));
                        }
                        // y is stored without mSpitHeight; the draw and scroll code adds it.
                        Point p = new Point(x, (int) (hmax * (100 - d) / 100));
                        ChartPoint chartPoint = new ChartPoint(vs.v, j, p, vs.t);
                        mList.add(chartPoint);
                    }
                }
                j++;
            }
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.innerList = innerPointList;
        viewHolder.timers = timers;
        return viewHolder;
    }

    /**
     * 计算区域中点的当前百分比.
     * 
     * @param cpsList
     */
    private void calculatePercentage(List<List<ChartPoint>> cpsList) {
        int plimit = mHW_W * 4;
        float px = 100f / plimit;
        float f = 0.4f;
        for (List<ChartPoint> list : cpsList) {
            ChartPoint cp = list.get(0);
            ChartPoint ep = list.get(list.size() - 1);
            int startX = cp.point.x + (plimit);
            int endX = ep.point.x - (plimit);
            mEndX = endX;
            for (ChartPoint cpt : list) {
                Point p = cpt.point;
                String bcolor = "00a2e3";
                int a;
                if (p.x <= startX) {
                    float upx = (p.x) * px;
                    a = (int) (255 * upx / 100 * f);
                } else if (p.x >= endX) {
                    float upx = (ep.point.x - (p.x)) * px;
                    a = (int) (255 * upx / 100 * f);
                } else {
                    float upx = 100;
                    a = (int) (255 * upx / 100 * f);
                }

                String fcolor = Integer.toHexString(a);
                if (fcolor.length() < 2) {
                    fcolor = "0" + fcolor;
                }
                String color = "#" + fcolor + bcolor;
                try {
                    cpt.percentColor = Color.parseColor(color);
                } catch (Exception e) {}

            }
        }
    }

    /**
     * Same mapping as getInnerSensorDatas for outdoor readings, without range lines; with an empty
     * list both fields of the result stay null and onDraw skips the outdoor fill.
     */
    public ViewHolder getOutSensorDatas(List<SensorVs2Item> outDatas, double[] arr) {
        List<List<ChartPoint>> outterPointList = null;
        List<Integer> timers = null;
        if (!outDatas.isEmpty()) {
            int hmax = mHW_H * mH;
            outterPointList = new ArrayList<List<ChartPoint>>();

            // 提供将时间作为key的map
            Map<String, List<SensorVs2Item>> tmpMap = new HashMap<String, List<SensorVs2Item>>();
            for (SensorVs2Item vs : outDatas) {
                String date = ChartDateUtils.formatDdHh(vs.t);
                List<SensorVs2Item> vsItems = tmpMap.get(date);
                if (vsItems == null) {
                    vsItems = new ArrayList<SensorVs2Item>();
                    tmpMap.put(date, vsItems);
                }
                vsItems.add(vs);
            }

            // 根据当前时间往前推算每格对应的小时
            long current = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
            // current is now plus two hours, so these columns end one hour ahead of now and a
            // reading lands three columns further right than an indoor reading of the same hour.
            timers = new ArrayList<Integer>();
            int j = 0;
            List<ChartPoint> mList = new ArrayList<ChartPoint>();
            outterPointList.add(mList);
            for (int i = 0; i < mW; i++) {
                long time = current - (mW - i) * 60 * 60 * 1000;
                timers.add(Integer.parseInt(ChartDateUtils.formatHh(time)));

                String date = ChartDateUtils.formatDdHh(time);
                List<SensorVs2Item> vsItems = tmpMap.get(date);
                if (vsItems != null) {
                    int xw = j * mHW_W;
                    for (SensorVs2Item vs : vsItems) {
                        int minute = Integer.parseInt(ChartDateUtils.formatmm(vs.t));
                        int x = (int) (xw + ((float) mHW_W) / 60 * minute);

                        double v = vs.v - arr[1];
                        double d;
                        if (v == 0) {
                            d = 0;
                        } else {
                            d = (100 * v) / (arr[0]) + (100 / (arr[0]));
                        }
                        mList.add(new ChartPoint(vs.v, j,
                                new Point(x, (int) (hmax * (100 - d) / 100)), vs.t));
                    }
                }
                j++;
            }
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.outterList = outterPointList;
        viewHolder.timers = timers;
        return viewHolder;
    }

    /**
     * Returns the x of the first and last indoor points, each shifted left by four columns (half
     * of mSpitTimer columns), e.g. 472 - 540 = -68; both stay 0 without indoor points.
     */
    public int[] getScope() {
        int[] scope = new int[2];
        int mSpitWidth = mSpitTimer * mHW_W;
        if (mInnerPointList != null && !mInnerPointList.isEmpty()) {
            List<ChartPoint> list = mInnerPointList.get(0);
            if (list == null || list.isEmpty()) {
                return scope;
            }
            ChartPoint cp = list.get(0);
            ChartPoint ep = list.get(list.size() - 1);
            scope[0] = cp.point.x - mSpitWidth / 2;
            scope[1] = ep.point.x - mSpitWidth / 2;
        }
        return scope;
    }

    /**
     * Returns the raw value of the last indoor point, the last reading of the latest filled
     * column.
     */
    public double getLastValue() {
        // -10000 is returned while no indoor point is available.
        double v = -10000;
        if (mInnerPointList != null && !mInnerPointList.get(0).isEmpty()) {
            List<ChartPoint> list = mInnerPointList.get(0);
            ChartPoint cp = list.get(list.size() - 1);
            v = cp.v;
        }
        return v;

    }

    /**
     * Finds the indoor segment under scroll position x, interpolates its time, y and value, and
     * sends them to PointView and the listener; scale divides the value.
     */
    public void onScrollx(int x, int scale) {
        if (mInnerPointList == null || mInnerPointList.isEmpty()) {
            return;
        }

        int mSpitWidth = mSpitTimer * mHW_W;
        // The target is x plus twelve columns, matched against point x plus eight columns, so it
        // meets the point at x plus four columns, about half the screen width where PointView's
        // fixed x sits; with 135-pixel columns x 0 gives 1620.
        int i = x + mSpitWidth + (mSpitWidth / 2);

        boolean init = false;
        long time = 0;
        float y = 0;
        double v = 0;
        for (List<ChartPoint> list : mInnerPointList) {
            for (int j = 0; j < list.size(); j++) {
                // The first point matches only on exact x equality; every later point matches when
                // the target lies within the segment ending at it, both ends included.
                if (j == 0) {
                    ChartPoint cp = list.get(j);
                    Point e = cp.point;
                    if (i == e.x + mSpitWidth) {
                        y = e.y + mSpitHeight;
                        v = cp.v;
                        time = cp.time;
                        init = true;
                        break;
                    }
                } else {
                    ChartPoint scp = list.get(j - 1);
                    ChartPoint ecp = list.get(j);
                    Point s = scp.point;
                    Point e = ecp.point;

                    if (i >= s.x + mSpitWidth && i <= e.x + mSpitWidth) {
                        float x1 = s.x + mSpitWidth;
                        float y1 = s.y + mSpitHeight;
                        float x2 = e.x + mSpitWidth;
                        float y2 = e.y + mSpitHeight;
                        long t1 = scp.time;
                        long t2 = ecp.time;
                        System.out.println("--" + x1 + "--" + t1 + "--" + x2 + "--" + t2 + "--" + i);

                        init = true;
                        // getY is linear, so time, y and value are all read at the same fraction
                        // along the segment.
                        time = (long) getY(x1, t1, x2, t2, i);
                        y = (float) getY(x1, y1, x2, y2, i);
                        v = getY(x1, scp.v, x2, ecp.v, i);
                        break;
                    }
                }
            }
        }

        String timeStr = "";
        String today = "";
        // time 0 means no segment matched, leaving both strings empty.
        if (time != 0) {
            timeStr = ChartDateUtils.formatHhMM(time);
            today = ChartDateUtils.dateFormat(time);
        }
        v = v / scale;
        // Ten times the scaled value, divided back by 10f for the label; with scale 1 and value
        // 23.5 the label is "23.5".
        float b = (float) (10 * v);
        float textSize = mHW_H * 0.6f;
        String current = String.valueOf(b / 10f);
        // With no match the listener gets an empty string and PointView gets y 0, which makes it
        // skip drawing.
        if (!init) {
            current = "";
        }
        if (mCurrentValueListener != null) {
            mCurrentValueListener.onCurrentValue(current);
        }
        mPointView.refreshPoint(y, timeStr, textSize, today);
    }

    /**
     * (x-x1)/(x2-x1)=(y-y1)/(y2-y1) --> y =
     * ((x-x1)*(y2-y1))/(x2-x1)+y1 --> y = (x-x1)*k+y1
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x
     * @return point
     */
    public double getY(double x1, double y1, double x2, double y2, float x) {
        // Slope from the two points, then y at x; e.g. (0, 10) and (100, 30) at x 25 give k 0.2
        // and y 15.
        double k = (y1 - y2) / (x1 - x2);
        double y = (x - x1) * (k) + y1;
        return y;
    }

    public void clearLineData() {
        invalidate();
    }

    /**
     * Draws in order baseline, hour labels, indoor fill, outdoor fill, range lines, so later
     * layers paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        pDefStroWidth = paint.getStrokeWidth();
        paint.setAlpha(50);
        paint.setStrokeWidth(pDefStroWidth);

        Paint textPaint = new Paint();
        textPaint.setTextSize(TEXTSIZE);
        textPaint.setColor(Color.BLACK);

        if (mInitFinish) {
            Paint linePaint = new Paint();
            linePaint.setColor(0xff00a2e3);
            linePaint.setStrokeWidth(2);
            canvas.drawLine(0, mY, mWidth, mY, linePaint);
        }

        if (mInitFinish) {
            // mW includes the extra columns, and both the constructor and the indoor loader build
            // mXTimers with mW entries.
            for (int i = 0; i < mW; i++) {
                int t = mXTimers.get(i);
                String text = "" + t;
                if (t < 10) {
                    text = "0" + t;
                }
                text = text + ":00";
                // Label width is estimated as characters times text size, and a quarter of it
                // shifts the label left of the column line: "05:00" at size 27 shifts 33 pixels.
                int tw = (text.length() * TEXTSIZE);
                int w = tw / 4;
                canvas.drawText(text, mHW_W * i - w + mSpitWidth, mYLable, textPaint);
            }
        }

        if (mInnerPointList != null) {
            drawInner(canvas);
        }

        if (mOutPointList != null) {
            drawOutter(canvas);
        }

        if (mScopeLines != null) {
            for (int scope : mScopeLines) {
                // Lines at or below the baseline are skipped, which includes a scope value equal
                // to arr[1] since it maps to the baseline.
                if (scope >= mLYline) {
                    continue;
                }
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(0x4B00A2E3);
                p.setStrokeWidth(2);

                // Dashes are 20 pixels on and 10 off, with phase 1.
                PathEffect effects = new DashPathEffect(new float[] { 20, 10 }, 1);
                p.setPathEffect(effects);
                Path pl = new Path();
                pl.moveTo(0, scope);
                pl.lineTo(mWidth, scope);
                canvas.drawPath(pl, p);
            }
        }
    }

    /**
     * Fills a quadrilateral from each pair of consecutive indoor points down to the baseline mY;
     * the first point of a list is drawn as a dot.
     */
    private void drawInner(Canvas canvas) {
        Paint pl = new Paint();
        int baseColor = 0x00a2e3;
        // OR-ing puts alpha 0x3c over the RGB 0x00a2e3.
        pl.setColor(0x3c000000 | baseColor);
        pl.setAntiAlias(true);

        for (List<ChartPoint> list : mInnerPointList) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    ChartPoint cp = list.get(i);
                    Point e = cp.point;
                    canvas.drawPoint(e.x + mSpitWidth, e.y + mSpitHeight, pl);
                } else {
                    // 画两个点间之间的区域
                    ChartPoint scp = list.get(i - 1);
                    ChartPoint ecp = list.get(i);
                    Point s = scp.point;
                    Point e = ecp.point;
                    float sy = 0;
                    float ey = 0;
                    sy = s.y + mSpitHeight;
                    ey = e.y + mSpitHeight;

                    Path path = new Path();
                    path.moveTo(s.x + mSpitWidth, sy);
                    path.lineTo(e.x + mSpitWidth, ey);
                    path.lineTo(e.x + mSpitWidth, mY);
                    path.lineTo(s.x + mSpitWidth, mY);
                    path.close();
                    canvas.drawPath(path, pl);
                }

            }
        }
    }

    /**
     * test.
     * 
     * @param canvas
     */
    private void drawTest(Canvas canvas) {
        Paint p = new Paint();
        LinearGradient lg = new LinearGradient(0 + mSpitWidth, 0, 100 + mSpitWidth, 0, 0xa2e3,
                0x3c00a2e3, Shader.TileMode.MIRROR);
        p.setShader(lg);
        Path path = new Path();
        path.moveTo(0 + mSpitWidth, 0);
        path.lineTo(100 + mSpitWidth, 0);
        path.lineTo(100 + mSpitWidth, 100);
        path.lineTo(0 + mSpitWidth, 100);
        path.close();
        canvas.drawPath(path, p);
    }

    /**
     * Same fill as drawInner for outdoor points, with alpha 0x1E, lighter than the indoor fill.
     */
    private void drawOutter(Canvas canvas) {
        Paint pl = new Paint();
        int baseColor = 0x1E00A2E3;
        pl.setColor(baseColor);
        pl.setAntiAlias(true);
        for (List<ChartPoint> list : mOutPointList) {
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    // 画两个点间之间的区域
                    Point s = list.get(i - 1).point;
                    Point e = list.get(i).point;

                    Path path = new Path();
                    path.moveTo(s.x + mSpitWidth, s.y + mSpitHeight);
                    path.lineTo(e.x + mSpitWidth, e.y + mSpitHeight);
                    path.lineTo(e.x + mSpitWidth, mY);
                    path.lineTo(s.x + mSpitWidth, mY);
                    path.close();
                    canvas.drawPath(path, pl);
                } else {
                    Point e = list.get(i).point;
                    canvas.drawPoint(e.x + mSpitWidth, e.y + mSpitHeight, pl);
                }

            }
        }
    }

    /**
     * Carries one loader's result: getInnerSensorDatas fills innerList and getOutSensorDatas fills
     * outterList, each also setting timers and leaving the other list null.
     */
    public class ViewHolder {
        public List<List<ChartPoint>> innerList;
        public List<List<ChartPoint>> outterList;
        public List<Integer> timers;
    }
}
