/*
 * Converts sp to px by passing the call unchanged to Utils.sp2px.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;

import com.dalvetia.dalvetia.utility.Utils;

public class MeasureUtil {

	/** sp转px，同Utils.sp2px */
	public static int sp2px(Context context, float spValue) {
		return Utils.sp2px(context, spValue);
	}
}
