package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;

/**
 * 评价结果
 *
 *
 */
public class ReviewResults extends Activity{
}
