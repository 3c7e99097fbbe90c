/*
 * A tab activity whose only shown behaviour is finishing when the btn_return_message view is
 * clicked.
 */
package com.dalvetia.dalvetia.ui.message.activity;

import android.app.TabActivity;
import android.view.View;

import com.dalvetia.dalvetia.R;

public class MessageCenterActivity extends TabActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return_message:
			finish();
			break;
		default:
			break;
		}
	}
}
