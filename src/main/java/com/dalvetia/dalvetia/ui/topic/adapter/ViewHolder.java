/*
 * Holds references to one TextView and one ImageView, visible only within this package.
 */
package com.dalvetia.dalvetia.ui.topic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView textView;
	ImageView iv_dh;
}
