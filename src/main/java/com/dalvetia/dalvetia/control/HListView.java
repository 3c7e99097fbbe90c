package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.util.AttributeSet;

/** The refresh list of the remind details: an XListView under its own listener name. */
public class HListView extends XListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The list's callbacks: pull-down refresh and load-more. */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
