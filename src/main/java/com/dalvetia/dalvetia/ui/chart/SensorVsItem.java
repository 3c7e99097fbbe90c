/*
 * Holds one chart sample: a long t paired with a double v.
 */
package com.dalvetia.dalvetia.ui.chart;

import com.dalvetia.api.AbsApiData;

public class SensorVsItem extends AbsApiData {

	public long t;

	public double v;

	public SensorVsItem() {
	}

	@Override
	public String toString() {
		return "SensorItem [t=" + t + ", v=" + v + "]";
	}
}
