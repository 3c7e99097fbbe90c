/*
 * Receives the formatted value under ChartView's pointer, or an empty string when none.
 */
package com.dalvetia.dalvetia.ui.chart;

public interface OnCurrentValueListener {
    void onCurrentValue(String string);
}
