/*
 * One outdoor reading: ChartView buckets t by hour to place it, and scales v to its height.
 */
package com.dalvetia.dalvetia.ui.chart;

import com.dalvetia.api.AbsApiData;

/**
 * SensorVs item.
 */

public class SensorVs2Item extends AbsApiData
{

    public long t;

    public double v;

    @Override
    public String toString()
    {
        return "SensorItem [t=" + t + ", v=" + v + "]";
    }
}
