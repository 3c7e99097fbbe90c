/*
 * Declares an empty Activity subclass with no layout or behavior.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;

public class TopicActivity extends Activity
{
}
