/*
 * A progress dialog in the dialog style, built on custom_progress_dialog_layout. One constructor
 * keeps the layout's own text, one sets cust_prog_dial_tv from a String, and one sets it from a
 * string resource id.
 */
package com.dalvetia.dalvetia.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

public class CustomProgressDialog extends Dialog {
	public CustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_progress_dialog_layout);
	}

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.dialog);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_progress_dialog_layout, null);
		setContentView(view);
		
		TextView cust_prog_dial_tv = (TextView) view.findViewById(R.id.cust_prog_dial_tv);
		cust_prog_dial_tv.setText(message);
	}
	
	/**
	 * The resource id is resolved through context's resources when the dialog is built, so an
	 * invalid id throws Resources.NotFoundException here.
	 */
	public CustomProgressDialog(Context context, int strResourceId) {
		super(context, R.style.dialog);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_progress_dialog_layout, null);
		setContentView(view);
		
		TextView cust_prog_dial_tv = (TextView) view.findViewById(R.id.cust_prog_dial_tv);
		cust_prog_dial_tv.setText(context.getResources().getString(strResourceId));
	}
	
}
