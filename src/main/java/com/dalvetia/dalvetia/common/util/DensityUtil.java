/*
 * Converts dp to px by passing the call unchanged to Utils.convertDipOrPx.
 */
package com.dalvetia.dalvetia.common.util;

import android.content.Context;

import com.dalvetia.dalvetia.utility.Utils;

public class DensityUtil {

	/** dp转px，同Utils.convertDipOrPx */
	public static int dip2px(Context context, float dpValue) {
		return Utils.convertDipOrPx(context, dpValue);
	}
}
