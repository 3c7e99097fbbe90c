/*
 * A plain Dialog whose content is the custom_alert_dialog_layout resource, with no behaviour of
 * its own.
 */
package com.dalvetia.dalvetia.control;

import android.app.Dialog;
import android.content.Context;

import com.dalvetia.dalvetia.R;

public class CustomAlertDialog extends Dialog {
	
	public CustomAlertDialog(Context context) {
		super(context);
		setContentView(R.layout.custom_alert_dialog_layout);
	}
	
}
