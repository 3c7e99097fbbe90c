/*
 * Callback interface declaring a single no-argument drawFinish method.
 */
package com.dalvetia.dalvetia.ui.chart;

public interface ViewHanlder {

    public void drawFinish();
}
