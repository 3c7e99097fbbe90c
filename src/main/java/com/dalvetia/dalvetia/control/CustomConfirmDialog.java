/*
 * A two-button confirmation dialog. The constructor sets the message and both button labels, and
 * each button forwards its click to the matching listener.
 */
package com.dalvetia.dalvetia.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

public class CustomConfirmDialog extends Dialog {
	
	public CustomConfirmDialog(Context context, String message, String leftBtnText, String rightBtnText,
			final View.OnClickListener leftBtnClickLisener, final View.OnClickListener rightBtnClickLisener) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_confirm_dialog_layout, null);
		setContentView(view);
		
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_msg.setText(message);
		
		// The Dialog's own findViewById can find the buttons because setContentView has already
		// run above.
		final Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setText(leftBtnText);
		
		final Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(rightBtnText);
		
		// Either listener may be null, and then that button does nothing. Neither wrapper
		// dismisses the dialog, so the caller's listener must close it.
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(leftBtnClickLisener != null){
					leftBtnClickLisener.onClick(btn_left);
				}
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rightBtnClickLisener != null){
					rightBtnClickLisener.onClick(btn_right);
				}
			}
		});
	}
	
}
