/*
 * API data with a text value v and an integer s.
 */
package com.dalvetia.dalvetia.ui.chart;

import com.dalvetia.api.AbsApiData;

public class SensorGroup extends AbsApiData
{
    public String v;

    public int s;
}
