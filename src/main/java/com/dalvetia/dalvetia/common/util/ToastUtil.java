/*
 * Shows short toasts from a text string, a string resource id, or one fixed error resource.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvetia.dalvetia.R;

public class ToastUtil {
	public static void toast(Context context, String ecodeValue) {
		// Only this overload skips a null context.
		if (context != null) {
			Toast.makeText(context, ecodeValue, Toast.LENGTH_SHORT).show();
		}

	}

	public static void toast(Context context, int ecodeValue) {

		// The int is treated as a string resource id, not as text.
		Toast.makeText(context, ecodeValue, Toast.LENGTH_SHORT).show();

	}
	public static void toastError(Context context) {

		Toast.makeText(context, R.string.testString12, Toast.LENGTH_SHORT).show();

	}
}
