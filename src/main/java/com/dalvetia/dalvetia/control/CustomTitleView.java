package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;

/**
 * A title bar: a left image (hidden until shown) and a centred title. Its click listener goes to
 * the left image, so a screen that listens on the title view gets clicks with id leftImageView.
 */
public class CustomTitleView extends RelativeLayout {
	private ImageView leftImageView;
	private TextView titleTextView;

	public CustomTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.color.common_title_bg);
		leftImageView = new ImageView(context);
		leftImageView.setId(R.id.leftImageView);
		leftImageView.setVisibility(GONE);
		LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		left.addRule(CENTER_VERTICAL);
		left.leftMargin = (int) (12 * getResources().getDisplayMetrics().density);
		addView(leftImageView, left);
		titleTextView = new TextView(context);
		titleTextView.setId(R.id.titleTextView);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(18);
		LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.addRule(CENTER_IN_PARENT);
		addView(titleTextView, title);
	}

	public void setLeftImageBg(int resId) {
		leftImageView.setBackgroundResource(resId);
	}

	public void setLeftImageVisibility(int visibility) {
		leftImageView.setVisibility(visibility);
	}

	public void setTitle(int resId) {
		titleTextView.setText(resId);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		leftImageView.setOnClickListener(l);
	}
}
