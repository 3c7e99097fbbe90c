package com.dalvetia.dalvetia.ui;

import android.os.Bundle;

import com.dalvetia.dalvetia.R;

/**
 * 传感器模块故障页: opened from the home error button, or with the "name" of a failed sensor from its tile.
 */
public class ModuleErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		setTitle((name == null ? "" : name) + "模块故障");
	}

	@Override
	protected int getContentView() {
		return R.layout.module_error;
	}
}
