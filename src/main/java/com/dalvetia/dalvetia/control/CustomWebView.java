/*
 * A WebView subclass that forwards only the inflation constructor, so it can be declared in layout
 * XML like a plain WebView.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView
{
    public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
