package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;

/**
 * 评价确定
 *
 *
 */
public class ReviewDetermine extends Activity{
}
