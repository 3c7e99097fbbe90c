/*
 * Declares one callback that hands an activity result's request code, result code and Intent to
 * its implementer.
 */
package com.dalvetia.dalvetia.ui.topic.fragment;

import android.content.Intent;

/**
 * 用于接收TabActivity调用onActivityResult的事件
 * 
 * @ClassName: OnTabActivityResultListener
 */
public interface OnTabActivityResultListener {

	public void onTabActivityResult(int requestCode, int resultCode, Intent data);

}
