/*
 * API data holding a sensor code, a device date string and its data as text.
 */
package com.dalvetia.dalvetia.ui.chart;

import com.dalvetia.api.AbsApiData;

public class SensorData extends AbsApiData {
    public String sensorCode;
    public String strDeviceDate;
    public String data;
}
