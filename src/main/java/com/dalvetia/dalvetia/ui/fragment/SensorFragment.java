/*
 * Shows one sensor of one device: its latest value with a state, advice and a scrollable history
 * chart. onCreateView builds the views inside a pull-to-refresh scroll view and calls initData,
 * which posts a JSON request through the application's shared CacheManager. The dataLoaded
 * callback parses the returned SensorGroup list and, for each group, stores its value in
 * mCurrentValue, formats it with refreshCurrentView and feeds its points to the chart with
 * initSensorGroup. Afterwards ChartView drives the screen through drawFinish and onCurrentValue,
 * and horizontal scrolling goes through onScrollChanged. mScale is set while loading and read when
 * drawing and scrolling, so all three work in the same scaled units.
 */
package com.dalvetia.dalvetia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.Netpath;
import com.android.cache.network.ParamPair;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.RootData;
import com.dalvetia.api.SensorColor;
import com.dalvetia.api.SensorProperties;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshBase;
import com.dalvetia.dalvetia.control.pullrefresh.PullToRefreshScrollView;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.dalvetia.dalvetia.ui.ActivityUtils;
import com.dalvetia.dalvetia.ui.CurrentValueActivity;
import com.dalvetia.dalvetia.ui.chart.CalibrationView;
import com.dalvetia.dalvetia.ui.chart.ChartView;
import com.dalvetia.dalvetia.ui.chart.OnCurrentValueListener;
import com.dalvetia.dalvetia.ui.chart.PointView;
import com.dalvetia.dalvetia.ui.chart.SensorGroup;
import com.dalvetia.dalvetia.ui.chart.SensorVs2Item;
import com.dalvetia.dalvetia.ui.chart.SensorVsItem;
import com.dalvetia.dalvetia.ui.chart.ViewHanlder;
import com.dalvetia.dalvetia.ui.view.ScrollListenerHorizontalScrollView;
import com.dalvetia.dalvetia.utility.SensorUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表
 */
@SuppressLint("NewApi")
public class SensorFragment extends BaseFragment implements
        CacheManager.Callback, OnCurrentValueListener, ViewHanlder, View.OnClickListener,
        ScrollListenerHorizontalScrollView.ScrollViewListener {

    /**
     * Request id passed to CacheManager.load and matched again in dataLoaded to route the result.
     */
    private static final int CALLBACK_SENSOR_DATA = 1;

    /**
     * Damping divisor for scrolling past the chart edges: a 22 px overshoot is cut to 20 px.
     */
    private static final float OFFSET_RADIO = 1.1f;

    private TextView mTvCurrent;
    private TextView mTvUnit;
    private TextView mTvState;
    private TextView mTvSuggestion;

    private View mAreaLayout;

    private String mDeviceId;
    private String mDeviceSn;
    private String mDtype;

    private CacheManager mCacheManager;
    private ChartView mChartView;
    private CalibrationView mCalibrationView;
    private ScrollListenerHorizontalScrollView mHorizontalScrollView;
    /**
     * Multiplier for chart values, kept at 1 except for sensors 7 and 9, where initSensorGroup
     * raises it to 100. It is also handed to the chart on every scroll, so it stays in step with
     * the stored points.
     */
    private int mScale = 1;

    /**
     * Loaded lazily by refreshCurrentView and then reused for the unit, the decimal length and the
     * colour bands.
     */
    private SensorProperties mSensorProperties;

    private View mTipSuggestView;

    private View mWaitView;

    private int mSensorId;

    /**
     * Latest raw value from the server as text. It can be non-numeric or "<10", and it is null
     * until the first load.
     */
    private String mCurrentValue;

    /**
     * Whether the last request came from a pull-down. Retry reuses it so a retried pull does not
     * bring up the full loading view.
     */
    private boolean mDown;

    private PullToRefreshScrollView mPullScrollView;
    private ScrollView mParentScrollView;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle is expected to hold "sn", "deviceId", "dtype" and "sensorId". dtype
        // must not be null because it is compared below.
        Bundle bundle = getArguments();
        mDeviceSn = bundle.getString("sn");
        mDeviceId = bundle.getString("deviceId");
        mDtype = bundle.getString("dtype");
        mSensorId = bundle.getInt("sensorId");

        mContentView = inflater.inflate(R.layout.sensor_layout, null);

        // The real-time value button is shown only for sensor 5 on devices whose dtype is not "1".
        if (mSensorId == 5 && !mDtype.equals("1")) {
            View btnTime = mContentView.findViewById(R.id.btn_timer_value);
            btnTime.setVisibility(View.VISIBLE);
            btnTime.setOnClickListener(this);
        }

        mAreaLayout = mContentView.findViewById(R.id.area_layout);
        mTipSuggestView = mContentView.findViewById(R.id.tip_suggest);
        DalvetiaApplication dalvetiaApplication = (DalvetiaApplication) getActivity().getApplication();
        mCacheManager = dalvetiaApplication.getCacheManager();

        mHorizontalScrollView = (ScrollListenerHorizontalScrollView) mContentView.findViewById(R.id.scroll_view);
        // The Handler is created on the UI thread here, so the scroll view's posted work runs on
        // that thread.
        mHorizontalScrollView.setHandler(new Handler());
        mWaitView = mContentView.findViewById(R.id.loading);


        mHorizontalScrollView.setOnScrollStateChangedListener(this);

        mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);

        mCalibrationView = new CalibrationView(getActivity(), 1, 5);

        FrameLayout layout = (FrameLayout) mContentView.findViewById(R.id.layout);

        FrameLayout framelayout = (FrameLayout) mContentView.findViewById(R.id.framelayout);

        PointView pointView = new PointView(getActivity());
        // The chart gets the point view and this fragment as its OnCurrentValueListener. It calls
        // back onCurrentValue, and drawFinish through setViewHandler.
        mChartView = new ChartView(getActivity(), 25, 5, pointView, this);
        mChartView.setViewHandler(this);

        LinearLayout calibrationLayout = (LinearLayout) mContentView.findViewById(R.id.layout_calibration);
        calibrationLayout.addView(mCalibrationView);

        layout.addView(mChartView);

        framelayout.addView(pointView);

        // Runs before any data exists, with mCurrentValue still null. It only loads the sensor
        // properties and binds the text views. onCurrentValue depends on those views being bound.
        refreshCurrentView();

        // The inflated content is placed inside the pull-to-refresh view's ScrollView, and that
        // wrapper is what the fragment returns. Pulling down reloads with down set to true.
        mPullScrollView = new PullToRefreshScrollView(getActivity());
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        mParentScrollView = mPullScrollView.getRefreshableView();
        mParentScrollView.setVerticalScrollBarEnabled(false);
        mParentScrollView.setFillViewport(true);

        mParentScrollView.setOnTouchListener(parentScrollViewonTouchListener);

        mParentScrollView.addView(mContentView);

        initData(false);

        return mPullScrollView;
    }

    // Snaps the outer scroll view to the top or bottom once the finger is lifted
    private View.OnTouchListener parentScrollViewonTouchListener = new View.OnTouchListener() {

        // Records which end the outer scroll view was last snapped to, so each release flips
        // between the top and the bottom.
        private boolean isScrollToTop = true;

        private int min_scroll_distance = 40;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ScrollView sv = (ScrollView) v;
            final View childView = sv.getChildAt(0);

            // Scroll offset at which the content's bottom edge meets the viewport's bottom. It is
            // zero or less when the content fits.
            final int maxY = childView.getHeight() - sv.getHeight();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Snaps down when the view rests at the top and the user has dragged it more
                    // than 40 px. Snaps back up only when it rests at the bottom and was moved
                    // more than 40 px up from maxY.
                    if (isScrollToTop && v.getScrollY() > min_scroll_distance) {
                        isScrollToTop = false;
                        // fullScroll is posted so that it runs after the ScrollView has handled
                        // this ACTION_UP itself. That is possible because the listener returns
                        // false and does not consume the event.
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else if (!isScrollToTop
                            && v.getScrollY() < maxY - min_scroll_distance) {
                        isScrollToTop = true;

                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(View.FOCUS_UP);
                            }
                        });
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Ends the pull-to-refresh state and stamps the current time as the last update. It runs after
     * each response, whether or not the response was usable.
     */
    private void dataLoaded() {
        mPullScrollView.onPullDownRefreshComplete();
        mPullScrollView.setLastUpdatedLabel(DateUtil.getNowDateString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Splits mCurrentValue into an integer part, shown in the big text, and a fraction, written in
     * front of the unit. It then sets a rule-based suggestion and looks up the state and tip from
     * the sensor's colour bands. With an empty value it only binds views.
     */
    private void refreshCurrentView() {
        String value = mCurrentValue;
        
        if(mSensorProperties == null){
        	mSensorProperties = SensorUtils.getSensorProperties(getActivity(), mSensorId);
        }

        mTvCurrent = (TextView) mContentView.findViewById(R.id.tv_value);
        mTvUnit = (TextView) mContentView.findViewById(R.id.tv_unit);
        mTvCurrent.setTextSize(60f);
        mTvState = (TextView) mContentView.findViewById(R.id.tv_state);
        TextView tvOutter = (TextView) mContentView.findViewById(R.id.tv_outter);
        TextView tvTimerValue = (TextView) mContentView.findViewById(R.id.btn_timer_value);

        mTvSuggestion = (TextView) mContentView.findViewById(R.id.tv_suggestion);

        TextView tvDescription = (TextView) mContentView.findViewById(R.id.tv_description);

        if (!TextUtils.isEmpty(value)) {
            boolean change = false;

            // "<10" is shown as it stands, but the value becomes 10 so that parsing and the band
            // lookup still work. The change flag keeps the literal text from being overwritten.
            if (value.equals("<10")) {
                mTvCurrent.setText(value);
                value = "10";
                change = true;
            }

            try {
                float fv = Float.parseFloat(value);
                int m = (int) fv;
                float n = fv - m;

                if (!change) {
                    mTvCurrent.setText(String.valueOf(m));
                }

                String unit = mSensorProperties.unit;
                int len;

                // len is 10 raised to the number of decimals: getLen() of 2 gives 100. With 0
                // decimals len is 0, so no fraction is ever shown.
                if (mSensorProperties.getLen() > 0) {
                    len = 10;
                    for (int i = 2; i <= mSensorProperties.getLen(); i++) {
                        len *= 10;
                    }
                } else {
                    len = 0;
                }

                // Example with 2 decimals: "23.456" gives m=23 and nm=round(45.6)=46, shown as 23
                // with ".46"+unit. For "23.996", nm=100 reaches len, so it wraps to 0 and 24 is
                // shown with no fraction.
                int nm = Math.round(len * n);
                if (len > 0 && nm >= len) {
                    nm -= len;
                    if (!change) {
                        mTvCurrent.setText(String.valueOf(m + 1));
                    }
                }
                if (nm > 0) {
                    // Restores leading zeros lost by the integer fraction: "23.04" with 2 decimals
                    // gives nm=4, padded to ".04". The padding is fixed at getLen()-1 zeros, which
                    // fits only when nm has a single digit.
                    if (nm < 10 && mSensorProperties.getLen() > 1) {
                        String nmStr = "";
                        for (int i = 1; i < mSensorProperties.getLen(); i++) {
                            nmStr += "0";
                        }

                        unit = "." + nmStr + nm + unit;
                    } else {
                        unit = "." + nm + unit;
                    }
                }

                mTvUnit.setText(unit);

                String suggestTip = "";

                // Fixed thresholds per sensor id produce a one-line suggestion. For sensor 2 the
                // choice also depends on whether it is night now. Ids without a case leave the tip
                // empty.
                switch (mSensorId) {
                    case 1:
                        if (fv >= 28f) {
                            suggestTip = "• 开启空调冷风";
                        } else if (fv < 18f) {
                            suggestTip = "• 开启空调热风";
                        } else {
                            suggestTip = "• 当前房间温度舒适";
                        }
                        break;
                    case 2:
                        if (SensorUtils.isNight(System.currentTimeMillis())) {
                            if (fv >= 50) {
                                suggestTip = "• 关灯";
                            } else {
                                suggestTip = "• 当前房间光照舒适";
                            }
                        } else {
                            if (fv < 50) {
                                suggestTip = "• 开灯";
                            } else {
                                suggestTip = "• 当前房间光照舒适";
                            }
                        }
                        break;
                    case 3:
                        if (fv >= 65) {
                            suggestTip = "• 开启除湿器";
                        } else if (fv < 40) {
                            suggestTip = "• 开启加湿器";
                        } else {
                            suggestTip = "• 当前房间湿度舒适";
                        }
                        break;
                    case 4:
                        if (fv >= 65) {
                            suggestTip = "• 降低噪音";
                        } else {
                            suggestTip = "• 当前房间无噪音";
                        }
                        break;
                    case 5:
                        if (fv >= 76)
                            suggestTip = "• 开启净化器";
                        else
                            suggestTip = "• 当前房间无颗粒物污染";
                        break;
                    case 7:
                        if (fv >= 0.08)
                            suggestTip = "• 开启净化器";
                        else
                            suggestTip = "• 当前房间无甲醛污染";
                        break;
                    case 8:
                        if (fv >= 50)
                            suggestTip = "• 开启净化器";
                        else
                            suggestTip = "• 当前房间无生活污染";
                        break;
                    case 9:
                        if (fv >= 0.2)
                            suggestTip = "• 开启净化器";
                        else
                            suggestTip = "• 当前房间无家装污染";
                }

                mTvSuggestion.setText(suggestTip);
                mTipSuggestView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mTvCurrent.setText(value);
                mTvCurrent.setTextSize(40f);
                String unit = mSensorProperties.unit;
                mTvUnit.setText("");

                mTvState.setText("");

                if (SensorUtils.isVisibleTip(mSensorId)) {
                    mContentView.findViewById(R.id.tv_tip).setVisibility(View.GONE);
                }

                mTipSuggestView.setVisibility(View.GONE);
            }
        }

        // Picks the first band with low <= value < high. If no band matches, state and tip stay
        // null. Because value may have become "10" above, "<10" falls into the band holding 10.
        // Parse failures here are swallowed, so the state text keeps whatever it had.
        List<SensorColor> colors = mSensorProperties.getArrayData(SensorColor.class);
        if (colors != null && !TextUtils.isEmpty(value)) {
            try {
                float current = Float.parseFloat(value);
                String state = null;
                String tip = null;
                for (SensorColor color : colors) {
                    float low = Float.parseFloat(color.low);
                    float high = Float.parseFloat(color.high);

                    if (current >= low && current < high) {
                        state = color.leveltitle;

                        if (SensorUtils.isTemperature(mSensorId)) {
                            state = "体感" + state;
                        }

                        tip = "• " + color.suggestions;

                        // Some sensors have a separate night suggestion, which replaces the day
                        // one when the current time counts as night.
                        if (SensorUtils.isSpitNight(mSensorId) && SensorUtils.isNight(System.currentTimeMillis())) {
                            tip = "• " + color.suggestions2;
                        }

                        break;
                    }
                }

                mTvState.setText(state);
                tvDescription.setText(tip);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Builds the request body as one form field "json", holding device_id, dtype and a "sensors"
     * array with a single {s, t} entry. It then starts the load, with this fragment as the
     * callback. A JSONException leaves the object partly filled, and the request is still sent.
     */
    private void initData(boolean down) {

        mDown = down;

        String url = "http://api.sensorcloud.example/v2.2/Devices/" + mDeviceId + "/24Datas";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = jsonObject.put("device_id", mDeviceId).put("dtype", mDtype);

            JSONObject itemJson = new JSONObject();

            itemJson = itemJson.put("s", mSensorId).put("t", SensorUtils.getLastTime());

            JSONArray jsonArray = new JSONArray();

            jsonArray.put(itemJson);

            jsonObject.put("sensors", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The full loading view is shown only for the first load and for non-pull retries. A
        // pull-down already shows its own indicator.
        if (!mDown) {
            showProgress(mWaitView, true);
        }

        List<NameValuePair> postValues = new ArrayList<NameValuePair>();

        postValues.add(new ParamPair("json", jsonObject.toString()));

        NetworkPath path = new Netpath(url, postValues, 13);
        CacheParams params = new CacheParams(path);
        mCacheManager.load(CALLBACK_SENSOR_DATA, params, this);
    }

    /**
     * Multiplies each point by mScale in place and tracks the range. It then builds the y-axis
     * labels from 0 up to the maximum and passes the points, labels, good range and unit to the
     * chart. The points are changed in place, so a group must go through here only once.
     */
    private void initSensorGroup(SensorGroup group) {
        // Starting at min=100 and max=0 means that with no points min stays above max, and the
        // axis falls back to 0..100.
        double min = 100;
        double max = 0;
        List<SensorVsItem> vsItem = group.getArrayData(SensorVsItem.class);
        List<SensorVs2Item> vs2Item = new ArrayList<SensorVs2Item>();

        if (mSensorId == 7 || mSensorId == 9) {
            mScale = 100;
        }

        for (SensorVsItem vs : vsItem) {
            vs.v = vs.v * mScale;

            if (vs.v > max) {
                max = vs.v;
            }

            if (vs.v < min) {
                min = vs.v;
            }
        }

        for (SensorVs2Item vs : vs2Item) {
            if (vs.v > max) {
                max = vs.v;
            }

            if (vs.v < min) {
                min = vs.v;
            }
        }

        if (min > max) {
            min = 0;
            max = 100;

            if (min == max) {
                max += 5;
            }
        }

        List<SensorColor> colors = mSensorProperties.getArrayData(SensorColor.class);

        float[] scope = null;

        String[] scopeStr = null;

        // The first colour band with goodspan "1" becomes the highlighted good range. The chart
        // gets it scaled, and the label shows the server's unscaled strings. For example, "0.05"
        // to "0.1" with scale 100 gives a scope of {5, 10} and a label of "0.05~0.1" plus the
        // unit.
        if (colors != null && !colors.isEmpty()) {
            for (SensorColor sc : colors) {
                if (Integer.parseInt(sc.goodspan) == 1) {
                    float low = Float.parseFloat(sc.low);
                    float high = Float.parseFloat(sc.high);
                    scope = new float[]{low * mScale, high * mScale};
                    scopeStr = new String[2];
                    scopeStr[0] = sc.low;
                    scopeStr[1] = sc.high;
                    break;
                }
            }
        }

        if (scope != null) {
            mAreaLayout.setVisibility(View.VISIBLE);
            TextView areaTv = (TextView) mAreaLayout.findViewById(R.id.tv_area);
            areaTv.setText(scopeStr[0] + "~" + scopeStr[1] + mSensorProperties.unit);
        }

        // The axis always starts at 0, whatever the smallest point is, so only the maximum and the
        // step count of 5 shape the labels.
        min = 0;

        double[] arr = mCalibrationView.initYLables(max, min, 5);

        mChartView.setSensorDatas(vsItem, vs2Item, arr, scope, mSensorProperties.unit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels loads registered with this fragment as the callback, so that none report back
        // after the fragment is destroyed.
        if (mCacheManager != null) {
            mCacheManager.cancel(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void dataLoaded(int id, CacheParams params, ICacheInfo result) {

        // prehandleNetworkData decides whether the result can be used. The pull-to-refresh state
        // is ended first in every case, so a failed pull does not keep spinning.
        boolean safe = ActivityUtils.prehandleNetworkData(
                getActivity(), this, id, params, result, false);

        dataLoaded();

        if (!safe) {
            ActivityUtils.showErrorTip(getActivity());

            showProgress(mWaitView, false);
        } else {
            switch (id) {
                case CALLBACK_SENSOR_DATA:

                    mWaitView.setVisibility(View.GONE);

                    RootData rootData = (RootData) result.getData();

                    try {
                        List<SensorGroup> groups = JsonDataFactory.getDataArray(SensorGroup.class, rootData.jsonArray);

                        // Each group replaces the current value and the chart. When the response
                        // has several groups, the last one shown is the one that remains.
                        for (SensorGroup sensorGroup : groups) {
                            mCurrentValue = sensorGroup.v;
                            refreshCurrentView();

                            // The tip view that refreshCurrentView hides for non-numeric values is
                            // shown again for each loaded group.
                            if (SensorUtils.isVisibleTip(mSensorId)) {
                                mContentView.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                            }

                            initSensorGroup(sensorGroup);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

    }

    /**
     * Called by ChartView with the value at the chart's current point. It uses the same
     * integer-plus-fraction formatting and band lookup as refreshCurrentView, without the "<10"
     * case and without the rule-based suggestion. An empty value clears the texts and leaves only
     * the bullet as the suggestion.
     */
    @Override
    public void onCurrentValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            mTvCurrent.setTextSize(60f);
            float fv = Float.parseFloat(value);
            int m = (int) fv;
            float n = fv - m;
            mTvCurrent.setText(String.valueOf(m));

            String unit = mSensorProperties.unit;
            int len;

            if (mSensorProperties.getLen() > 0) {
                len = 10;
                for (int i = 2; i <= mSensorProperties.getLen(); i++) {
                    len *= 10;
                }
            } else {
                len = 0;
            }

            // With 1 decimal, 19.97 gives nm=round(9.7)=10, which wraps to 0, so 20 is shown with
            // just the unit.
            int nm = Math.round(len * n);
            if (len > 0 && nm >= len) {
                nm -= len;
                mTvCurrent.setText(String.valueOf(m + 1));
            }

            if (nm > 0) {
                if (nm < 10 && mSensorProperties.getLen() > 1) {
                    String nmStr = "";
                    for (int i = 1; i < mSensorProperties.getLen(); i++) {
                        nmStr += "0";
                    }

                    unit = "." + nmStr + nm + unit;
                } else {
                    unit = "." + nm + unit;
                }
            }

            mTvUnit.setText(unit);

            List<SensorColor> colors = mSensorProperties.getArrayData(SensorColor.class);
            if (colors != null && !TextUtils.isEmpty(value)) {
                float current = Float.parseFloat(value);
                String state = null;
                String tip = null;

                for (SensorColor color : colors) {
                    float low = Float.parseFloat(color.low);
                    float high = Float.parseFloat(color.high);

                    if (current >= low && current < high) {
                        state = color.leveltitle;

                        if (SensorUtils.isTemperature(mSensorId)) {
                            state = "体感" + state;
                        }

                        tip = "• " + color.suggestions;

                        if (SensorUtils.isSpitNight(mSensorId) && SensorUtils.isNight(System.currentTimeMillis())) {
                            tip = "• " + color.suggestions2;
                        }

                        break;
                    }
                }

                mTvState.setText(state);
                ((TextView) mContentView.findViewById(R.id.tv_description)).setText(tip);
            }

        } else {
            mTvState.setText("");
            mTvCurrent.setText("");
            mTvUnit.setText("");
            mTvSuggestion.setText("• ");
        }
    }

    public static final boolean debug = false;

    @Override
    public void drawFinish() {
        int[] scope = mChartView.getScope();
        mChartView.onScrollx(scope[1], mScale);
        mHorizontalScrollView.scrollTo(scope[1], 0);
        mHorizontalScrollView.setScope(scope);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:

                // Repeats the last request with the same pull flag, so a failed pull-down is
                // retried without the full loading view.
                initData(mDown);

                break;
            case R.id.btn_timer_value:
                AVAnalytics.onEvent(getActivity(), "颗粒物实时值");

                Intent intent = new Intent(getActivity(), CurrentValueActivity.class);

                // The device serial is passed under the key "mac". The status bar height is taken
                // from the top of the window's visible frame and passed so the next screen can
                // allow for it.
                intent.putExtra("mac", mDeviceSn);

                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;

                intent.putExtra("statusBarHeight", statusBarHeight);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onScrollChanged(
            ScrollListenerHorizontalScrollView.ScrollType scrollType) {
        // scope[0] and scope[1] are the smallest and largest allowed scroll offsets. The chart is
        // always told an offset inside that range, even while the view overshoots.
        int left = mHorizontalScrollView.getScrollX();
        int[] scrollRange = mChartView.getScope();

        boolean outOfScope = false;

        // Past either edge of the chart the scroll is damped and clamped back to the edge
        if (left <= scrollRange[0]) {
            // With a scope of {0, 500} and a scroll of 522, the overshoot of 22 is divided by 1.1
            // to 20. The view moves to 520 while the chart stays at 500. Each call brings an
            // overshoot closer to the edge.
            outOfScope = true;
            float fleft = scrollRange[0] - left;
            fleft /= OFFSET_RADIO;
            mHorizontalScrollView.scrollTo((int) (scrollRange[0] - fleft), 0);
            left = scrollRange[0];
        } else if (left >= scrollRange[1]) {
            outOfScope = true;
            float fright = left - scrollRange[1];
            fright /= OFFSET_RADIO;
            mHorizontalScrollView.scrollTo((int) (scrollRange[1] + fright), 0);
            left = scrollRange[1];
        }

        mChartView.onScrollx(left, mScale);

        // Once scrolling has come to rest outside the range, the view snaps exactly onto the edge.
        if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE && outOfScope) {
            mHorizontalScrollView.scrollTo(left, 0);
        }
    }

}
