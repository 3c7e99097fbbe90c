/*
 * Shows four full-screen guide images in a swipeable ViewPager, with a row of dots marking the
 * current page. onCreate inflates one page per drawable in pics, shows a close button only on the
 * page with the last drawable, and hands the pages to GuideAdapter. onPageSelected then moves the
 * highlighted dot. The intent's "flag" extra decides the close button's label and whether closing
 * opens the main screen first.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.setting.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题：GuideActivity.java
 * <p>
 * 功能：开机引导页面
 */

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    // 开机引导图片数据存储
    private static final int[] pics = {R.drawable.myinfo_guide_one, R.drawable.myinfo_guide_two, R.drawable.myinfo_guide_three, R.drawable.myinfo_guide_fourth};
    public static final int FLAG_FROM_ABOUT = 1; // 从关于页面跳转
    public static final int FLAG_FROM_REG = 2; // 从注册页面跳转
    public static final int FLAG_FROM_APP_UPDATED = 3; // 从app更新后跳转
    // 引导页适配器
    private GuideAdapter adapter;
    // 布局文件实例引用
    private ViewPager guideViewPager;
    // 小圆点 父容器引用
    private LinearLayout dots_container;
    // 保存当前引导页面 索引值
    private int currentItem = 0;
    // 保存先前引导页 索引值
    private int oldItem = 0;
    // 页面列表
    private List<View> views = new ArrayList<View>();
    // 小圆点列表
    private List<View> dots;
    // 页面跳转标识
    private int fromFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "flag" extra falls back to FLAG_FROM_ABOUT.
        fromFlag = getIntent().getIntExtra("flag", FLAG_FROM_ABOUT);
        setContentView(R.layout.myinfo_guide);
        guideViewPager = (ViewPager) findViewById(R.id.guideViewPager);
        // 初始化
        dots_container = (LinearLayout) findViewById(R.id.dots_container);
        dots = new ArrayList<View>();
        // One dot for each entry in pics; onPageSelected indexes this list by page position, so
        // the two must stay the same length.
        dots.add(findViewById(R.id.v_dot0));
        dots.add(findViewById(R.id.v_dot1));
        dots.add(findViewById(R.id.v_dot2));
        dots.add(findViewById(R.id.v_dot3));
        // 加载视图
        for (int i = 0; i < pics.length; i++) {
            RelativeLayout page = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.myinfo_guide_item, null);
            // 为每个页面添加页面内容
            ImageView guideImageView = (ImageView) page
                    .findViewById(R.id.guideImageView);
            guideImageView.setImageResource(pics[i]);
            // Only the page showing the last guide drawable gets a visible close button.
            if (pics[i] == R.drawable.myinfo_guide_fourth) {
                Button closeButton = (Button) page
                        .findViewById(R.id.closeButton);
                closeButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //若是由注册界面跳转，进入主界面
                                if (fromFlag == FLAG_FROM_REG) {
                                    Intent in = new Intent(GuideActivity.this, MainActivity.class);
                                    in.putExtra("intentId", "1");
                                    in.putExtra("goal", "HomeActivity");
                                    startActivity(in);
                                }
                                // Every flag ends the guide here; only FLAG_FROM_REG opens
                                // MainActivity before that.
                                GuideActivity.this.finish();
                            }
                        });
                closeButton.setVisibility(View.VISIBLE);

                // FLAG_FROM_ABOUT gets one label, and every other flag, including
                // FLAG_FROM_APP_UPDATED, gets the other.
                if (fromFlag == FLAG_FROM_ABOUT) // 从关于界面跳转
                    closeButton.setText(R.string.testString58);
                else // 从其他界面跳转
                    closeButton
                            .setText(R.string.testString59);
            }
            views.add(page);
        }
        adapter = new GuideAdapter(views);
        guideViewPager.setAdapter(adapter);
        // 设置页面切换监听
        guideViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPageSelected(int arg0) {
        currentItem = arg0;
        // Clears the previous page's dot before highlighting the new one; oldItem starts at 0,
        // which matches the first page.
        dots.get(oldItem).setBackgroundResource(R.drawable.dot_normal);
        dots.get(arg0).setBackgroundResource(R.drawable.dot_focused);
        oldItem = arg0;
        // 最后一页隐藏小圆点
        if (arg0 == 3) {
            // Index 3 is the fourth and last page, where the close button takes the place of the
            // dots.
            dots_container.setVisibility(View.GONE);
        } else {
            dots_container.setVisibility(View.VISIBLE);
        }
    }
}
