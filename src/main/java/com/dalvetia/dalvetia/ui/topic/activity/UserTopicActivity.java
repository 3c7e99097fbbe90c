/*
 * Empty FragmentActivity subclass with no behaviour of its own.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.support.v4.app.FragmentActivity;

public class UserTopicActivity extends FragmentActivity{

}
