/*
 * A dialog for choosing between the two sex values "男" and "女". The constructor builds the view
 * and calls setDisplay to mark the current value by showing one of two check images. Tapping
 * either row broadcasts action.changer.userinfo.sex with the chosen value in the sex extra, then
 * closes the dialog.
 */
package com.dalvetia.dalvetia.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvetia.dalvetia.R;

public class CustomAlertDialogSex extends Dialog implements View.OnClickListener {
	Context context;
	private RelativeLayout relativeLayout1, relativeLayout2;
	private ImageView imageView1, imageView2;
	
	public CustomAlertDialogSex(Context context,String str) {
		super(context,R.style.dialog2);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert_dialog_sex_layout, null);
		
		setContentView(view);
		
		relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(this);
		
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		
		setDisplay(str);
	}
	
	/**
	 * Only the exact string "男" shows the first image. Any other value, including "女" or
	 * unexpected text, shows the second. A null sex throws NullPointerException.
	 */
	public void setDisplay(String sex){
		if(sex.equals("男")){
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.GONE);
		}else{
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A click does not update the check images here. The new value reaches the rest of the app
		// only through the broadcast, and the dialog is closed immediately after.
		switch (v.getId()) {
		case R.id.relativeLayout1:
			Intent intent1 = new Intent("action.changer.userinfo.sex");
			intent1.putExtra("sex", "男");
			context.sendBroadcast(intent1);
			
			dismiss();
			break;
		case R.id.relativeLayout2:
			Intent intent2 = new Intent("action.changer.userinfo.sex");
			intent2.putExtra("sex", "女");
			context.sendBroadcast(intent2);
			
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
