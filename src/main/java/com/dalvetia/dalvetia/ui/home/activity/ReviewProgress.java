package com.dalvetia.dalvetia.ui.home.activity;

import android.app.Activity;

/**
 * 评价进度
 *
 *
 */
public class ReviewProgress extends Activity{
}
