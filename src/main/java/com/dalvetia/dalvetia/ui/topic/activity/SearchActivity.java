/*
 * Runs a keyword search over topics: the text typed in ev_seek is sent page by page when the
 * keyboard's search key is pressed, and the parsed Experience rows are shown in a ZListView
 * through SearchAdapter. serch holds the current query; the text, focus and keyboard listeners
 * refresh it and toggle the image, cancel button and no-results text, and getFavorites reads it to
 * build the request. The activity is its own HttpListener, so one set of callbacks handles every
 * reply, stops load more and cancels the progress dialog shown for a new search. Tapping a result
 * opens TopicDetailActivity.
 */
package com.dalvetia.dalvetia.ui.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.control.ZListView;
import com.dalvetia.dalvetia.model.Experience;
import com.dalvetia.dalvetia.ui.topic.adapter.SearchAdapter;
import com.dalvetia.dalvetia.ui.topic.fragment.KeyboardLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends Activity implements ZListView.IXListViewListener,
		HttpListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	private SearchAdapter experienceAdapter;

	Button iv_cancel;

	private HttpTask httpTask;

	TextView btn_accomplish;

	private ZListView xListView;

	/**
	 * Remembered from getFavorites so onLoadFinish knows whether the page replaces the results or
	 * follows them.
	 */
	private boolean isRefresh = true;

	/**
	 * Overwritten by several listeners and read by getFavorites when a request is built.
	 */
	String serch = "";

	/**
	 * Holds only the most recently parsed page, not every page shown.
	 */
	List<Experience> messageModelList = null;

	int pageindex = 1;

	String url = "http://api.service.example/v2.0/Conversation/Search";

	EditText ev_seek;
	
	TextView tv_no;
	
	ImageView image;
	
	/**
	 * 等待页面
	 */
	private CustomProgressDialog customProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		experienceAdapter = new SearchAdapter(getApplicationContext());
		xListView = (ZListView) findViewById(R.id.xlv_search_list);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(experienceAdapter);
		iv_cancel = (Button) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);
		btn_accomplish = (TextView) findViewById(R.id.btn_accomplish);
		btn_accomplish.setOnClickListener(this);
		ev_seek = (EditText) findViewById(R.id.ev_seek_search);// 输入框
		tv_no = (TextView) findViewById(R.id.tv_no);
		image = (ImageView) findViewById(R.id.image);
		
		// 获取根布局
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		// 键盘状态变化
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener()
		{
			@Override
			public void onKeyBoardStateChange(int state)
			{
				switch (state)
				{
				// State -3 hides the no-results text when the field is empty, but only once a
				// search has succeeded.
				case -3:
					serch = ev_seek.getText().toString();
    		    	if (serch.length() > 0)
    		    	{
    		    		
    		    	}
    		    	else
    		    	{
    		    		if (isHui)
						{
							tv_no.setVisibility(View.GONE);
						}
    		    	}
					break;
				// State -2 only hides the image.
				case -2:

					image.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		
		/**
		 * 焦点
		 */
		ev_seek.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			// Gaining focus shows the image only if the field has text; losing focus always hides
			// it.
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					serch = ev_seek.getText().toString();
			    	if (serch.length() > 0)
			    	{
			    		image.setVisibility(View.VISIBLE);
			    	}
				}
				else
				{
					image.setVisibility(View.GONE);
				}
			}
		});
		
		/**
		 * 内容输入
		 */
		ev_seek.addTextChangedListener(new TextWatcher()
		{
			// The cancel button follows the field, shown with text and hidden when empty; the
			// image is shown for text but not hidden here when the field empties.
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				serch = ev_seek.getText().toString();
		    	if (serch.length() > 0)
		    	{
		    		image.setVisibility(View.VISIBLE);
		    		iv_cancel.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	{
		    		iv_cancel.setVisibility(View.GONE);
		    	}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			public void afterTextChanged(Editable s)
			{

			}
			
		});
    	ev_seek.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the IME search action starts a search; other actions fall through to return
				// false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					serch = ev_seek.getText().toString();
					// All whitespace is removed, not just the ends: "cat food" is searched as
					// "catfood".
					serch = serch.replaceAll("\\s", "");
					// A query containing '&' is refused with a toast and no request is sent.
					String regEx = "[&]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(serch);
					boolean rs = m.find();
					// An empty query, including one that was only spaces, gets a toast instead.
					if (serch.length() > 0)
					{
						if (!rs)
						{
							image.setVisibility(View.GONE);
							// A new search always starts at page 1 with refresh set, so its
							// results replace the old ones.
							pageindex = 1;
							// The dialog is dismissed in onLoadFinish, onLoadFailed, noNet and noData.
							customProgressDialog = new CustomProgressDialog(
									SearchActivity.this,
									R.string.get_data_from_net_tip);
							customProgressDialog.show();
							getFavorites(true);
						}
						else
						{
							ToastUtil.toast(SearchActivity.this, "2131231116&2131231123");
						}
					}
					else
					{
						ToastUtil.toast(SearchActivity.this, R.string.testString46);
					}
				}
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 取消返回
		case R.id.iv_cancel:
			// With text, the cancel button clears the field and hides the results; with an empty
			// field it moves focus into it.
			serch = ev_seek.getText().toString();
			if (serch.length() > 0)
			{
				System.out.println("清空。。。。");
				
				ev_seek.setText(null);
				xListView.setVisibility(View.GONE);
			}
			else
			{
				ev_seek.setFocusable(true);
				
				ev_seek.setFocusableInTouchMode(true);
				
				ev_seek.requestFocus();
			}
			break;
		// 完成返回
		case R.id.btn_accomplish:
			Intent in1 = new Intent(SearchActivity.this,
					PersonalCenterActivity.class);
			startActivity(in1);
			// Must follow startActivity to set its up/down animation, and finish() closes the
			// search so Back does not return to it.
			SearchActivity.this.overridePendingTransition(
					R.drawable.in_from_up, R.drawable.out_to_down);
			finish();
			break;
		}

	}

	/**
	 * 
	 * 
	 * 获取搜索列表
	 */
	private void getFavorites(boolean isRefresh)
	{
		this.isRefresh = isRefresh;
		httpTask = new HttpTask(getApplicationContext(), this);
		String query = null;
		try
		{
			// Java always supports UTF-8, so the catch is not expected to run; encoding turns
			// characters such as '+' into %2B so the title survives in the query.
			query = URLEncoder.encode(serch, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		httpTask.execute(new HttpParam(url + "?title=" + query + "&pageindex="
				+ pageindex, false));

		System.out
				.println(url + "?title=" + serch + "。。。。搜索了哦");
	}

	/**
	 * Set after the first successful parse; lets the keyboard listener hide the no-results text.
	 */
	boolean isHui =false;
	
	@Override
	public void onLoadFinish(HttpTask task, HttpResult result)
	{
		System.out.println(result.getData() + "。。。。搜索到的值");
		resetListView();
		if (result != null)
		{
			if (!StringUtil.isEmpty(result.getData()))
			{
				try
				{
					// A parsed reply hides the image and no-results text and shows the list again,
					// which the cancel button may have hidden.
					image.setVisibility(View.GONE);
					tv_no.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					messageModelList = JSON.parseArray(result.getData(),
							Experience.class);// 解析数据
					experienceAdapter.setData(messageModelList, isRefresh);
					xListView
							.setPullLoadEnable(ArrayUtil.isEmpty(
									messageModelList, 20) ? false : true);// 判断是否还可以加载
					// Advanced only on success, so a failed page is asked for again on the next
					// load more.
					pageindex++;
       				isHui = true;
				}
				catch (Exception e)
				{
					ToastUtil.toastError(getApplicationContext());
				}

			}
			
		}
		// Checked even when parsing failed: on a refresh, data shorter than three characters, such
		// as an empty JSON array [], shows the no-results text.
		if (isRefresh && result.getData().length() <3)
		{
			tv_no.setVisibility(View.VISIBLE);
		}
		// Set back to null so the next search shows a fresh dialog and later callbacks skip the
		// cancel.
		if (customProgressDialog != null)
		{
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void onTokenExpireOrForbidden(HttpTask task, HttpResult result)
	{

	}

	private void resetListView()
	{
		xListView.stopLoadMore();
	}

	@Override
	public void onLoadFailed(HttpTask task, HttpResult result)
	{
		resetListView();
		if (customProgressDialog != null)
		{
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
		// Unlike noNet and noData, a failed load also tells the user.
		ToastUtil.toast(SearchActivity.this, R.string.testString47);
	}

	/**
	 * 加载listview的必要方法
	 */
	@Override
	public void onRefresh()
	{
		pageindex = 1;
		getFavorites(true);
	}

	@Override
	public void onLoadMore()
	{
		// Asks for the page the last successful reply advanced pageindex to, with the same serch.
		getFavorites(false);
	}

	@Override
	public void noNet(HttpTask task)
	{
        resetListView();
		if (customProgressDialog != null)
		{
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void noData(HttpTask task, HttpResult result)
	{
        resetListView();
		if (customProgressDialog != null)
		{
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The list has no header, so position is the row's index among all the pages shown.
		Experience row = (Experience) parent.getItemAtPosition(position);
		String gui = row.getGuid();
		String tit = row.getTitle();
		String tim = row.getCreatedate();
		String nam = row.getNickname();
		String sex = row.getSex();

		// Same extras MainActivity2 sends, except "logo".
		Intent intent = new Intent();

		System.out.println(tit + "......");

		intent.setClass(SearchActivity.this, TopicDetailActivity.class);
		intent.putExtra("guid", gui);
		intent.putExtra("title", tit);
		intent.putExtra("time", tim);
		intent.putExtra("name", nam);
		intent.putExtra("sex", sex);
		startActivity(intent);
		experienceAdapter.notifyDataSetInvalidated();
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	/**
	 * Starts intent with flg as the request code; a null intent is ignored.
	 */
	public void sentIntent(Intent intent, int flg)
	{
		if (null != intent)
		{
			startActivityForResult(intent, flg);
		}
	}
}
